/*
 * An enhancer step for JDO version "1.0" that runs only on base classes and rewrites method
 * bytecode so that an object returned by the superclass's clone() gets its flags field set to 0
 * and its state manager field set to null. It goes through each method of the class file, copies
 * its instruction array into a list, inserts the reset code after each matching call, and stores
 * the rebuilt array back on the method's code attribute. The class file in the EnhancerInfo is
 * changed in place.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction1_Index;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Resets the JDO flags and state manager fields of the copy returned by
 * super.clone() calls.
 */
public class ES_clone extends AbstractEnhancerStep {

  /**
   * Gates the System.out tracing in this step; it is false here.
   */
  private static boolean DEBUG = false;

  /**
   * @see com.norsanor.ibo.enhancer.core.EnhancerStep#supportedJDOVersion()
   */
  public String supportedJDOVersion() {
    return "1.0";
  }

  /**
   * @see com.norsanor.ibo.enhancer.core.EnhancerStep#execute(com.norsanor.ibo.enhancer.EnhancerInfo)
   */
  public void execute(EnhancerInfo info) throws Exception {
    // Classes for which isBaseClass() returns false are left unchanged by this step.
    if (info.isBaseClass()) {
      step_initializeFieldsAfterSuperClone(info);
    }
  }

  /**
   * In every non-jdo method with code, finds invokespecial calls to the direct superclass's
   * clone() and inserts code right after each call. That code casts the result to this class,
   * stores it in a new local, sets its flags field to 0 and its state manager field to null, then
   * loads it again. The stack afterwards again holds one reference, so the following instructions
   * see the same shape.
   */
  private void step_initializeFieldsAfterSuperClone(EnhancerInfo info) throws Exception {
    if (DEBUG) {
      System.out
          .println(new StringBuffer()
              .append("ES_clone.step_initializeFieldsAfterSuperClone(EnhancerInfo): in class=")
              .append(info.getThisClassName()).toString());
    }

    final ClassFile cf = info.getClassFile();
    final Iterator iter = Arrays.asList(cf.getMethodInfoArray()).iterator();
    Method_Info method;

    while (iter.hasNext()) {
      method = (Method_Info) iter.next();

      String methodName = method.getNameIndex().getUtf8String();
      // Don't enhance our own methods.
      if (methodName.startsWith("jdo")) {
        continue;
      }
      Code_Attribute code = method.getCodeAttribute();

      // Empty method => ignore
      if (code == null) {
        if (DEBUG) {
          System.out.println(new StringBuffer().append(
              "Found an empty code block in method: method=").append(methodName).toString());
        }
        continue;
      }

      Instruction[] iBlock = code.getInstructionBlock();
      if (iBlock == null) {
        if (DEBUG) {
          System.out.println(new StringBuffer()
              .append("Found an empty iBlock in method: method=").append(methodName).toString());
        }
        continue;
      }

      boolean quit = false;
      int blockIdx = 0;
      // A mutable copy is needed because the reset code is inserted between existing instructions.
      ArrayList iBlockList = new ArrayList(Arrays.asList(iBlock));

      while (!quit) {
        Instruction instruction = (Instruction) iBlockList.get(blockIdx);

        // A call matches only if its Methodref's class name equals the superclass name and its
        // method name is "clone".
        if (instruction.getOpCode() == Instruction.INVOKESPECIAL.getOpCode()) {
          Instruction1_Cp invoke = (Instruction1_Cp) instruction;
          CONSTANT_Methodref_Info methodInfo = (CONSTANT_Methodref_Info) invoke.getCpInfo();
          CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info) cf.getCpInfoAt(methodInfo
              .getClassIndex());
          CONSTANT_Utf8_Info className = (CONSTANT_Utf8_Info) cf.getCpInfoAt(classInfo
              .getNameIndex());
          if (className.getUtf8String().equals(info.getSuperClassName())) {
            CONSTANT_NameAndType_Info nameTypeInfo = (CONSTANT_NameAndType_Info) cf
                .getCpInfoAt(methodInfo.getNameAndTypeIndex());
            CONSTANT_Utf8_Info methodNameInfo = (CONSTANT_Utf8_Info) cf.getCpInfoAt(nameTypeInfo
                .getNameIndex());
            if ("clone".equals(methodNameInfo.getUtf8String())) {
              // Adjusted as soon as the name is clone, before the descriptor is checked. The clone
              // is kept in the new local, so no local of the method is overwritten.
              int cloneLocal = code.getMaxLocals();
              // Each matched call reserves its own new local, so a method with max locals 3 stores
              // the clone in local 3 and then has max locals 4; a second matching call in the same
              // method would use local 4.
              code.setMaxLocals(code.getMaxLocals() + 1);
              // The inserted code needs at most two stack slots at once (reference plus 0 or
              // null); the maximum is set to 4 whatever the method's previous value was.
              code.setMaxStack(4);

              CONSTANT_Utf8_Info methodTypeInfo = (CONSTANT_Utf8_Info) cf.getCpInfoAt(nameTypeInfo
                  .getDescriptorIndex());

              // Only the no-argument clone returning Object gets the reset code; a clone call with
              // any other descriptor still got the extra local above but no new instructions.
              if (MethodDescriptor.toMethodDescriptor(null,
                  Object.class)
                  .equals(methodTypeInfo.getUtf8String())) {
                if (DEBUG) {
                  System.out
                      .println(new StringBuffer().append(
                          "Found an valid INVOKESPECIAL instruction in method: ").append(methodName)
                          .toString());
                }

                if (((Instruction) iBlockList.get(blockIdx + 1)).getOpCode() != Instruction.ARETURN
                    .getOpCode()) {
                  // Pre-incrementing before each add puts every new instruction right after the
                  // previous one and leaves blockIdx on the final ALOAD, so the scan continues
                  // after the inserted code. The stack is [clone] after CHECKCAST, empty after
                  // ASTORE, and empty again after each PUTFIELD; the final ALOAD restores the
                  // single reference that the original next instruction expects.
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.CHECKCAST, info
                      .getThisClassInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ASTORE, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction0.create(Instruction.ICONST_0));
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.PUTFIELD, info
                      .getFlagsInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction0.create(Instruction.ACONST_NULL));
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.PUTFIELD, info
                      .getStateManagerInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                }
                else {
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.CHECKCAST, info
                      .getThisClassInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ASTORE, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction0.create(Instruction.ICONST_0));
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.PUTFIELD, info
                      .getFlagsInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                  iBlockList.add(++blockIdx, Instruction0.create(Instruction.ACONST_NULL));
                  iBlockList.add(++blockIdx, Instruction1_Cp.create(Instruction.PUTFIELD, info
                      .getStateManagerInfo()));
                  iBlockList.add(++blockIdx, Instruction1_Index.create(Instruction.ALOAD, cloneLocal));
                }
              }
            }
          }
        }
        // The list grows during insertion, so the end test compares against its current size.
        ++blockIdx;

        if (blockIdx == iBlockList.size()) {
          quit = true;
        }
      }
      // The array is rebuilt and set even for methods where nothing was inserted.
      iBlock = new Instruction[iBlockList.size()];
      iBlockList.toArray(iBlock);

      code.setInstructionBlock(iBlock);
    }
  }
}
