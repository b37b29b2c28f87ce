/*
 * Turns one class file's bytes into enhanced bytes in four stages: parse them into a ClassFile
 * model, wrap that model with its metadata in an EnhancerInfo, run a fixed array of enhancer steps
 * over it, then serialize the model and pass it through ASM. Every step receives the same
 * EnhancerInfo, and through it the same ClassFile, so a change made by one step is visible to
 * every later step. The step array depends on whether the class is persistence-capable and, if so,
 * on the target bytecode version string. The ASM pass rebuilds stack map frames, max stack and max
 * locals for class files of version 50 and later, so the steps can insert code without keeping
 * frames up to date.
 */
package com.norsanor.ibo.enhancer;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.io.ClassFileInputStream;
import com.norsanor.bytecode.io.ClassFileOutputStream;
import com.norsanor.ibo.enhancer.core.ES_clone;
import com.norsanor.ibo.enhancer.core.ES_defaultConstructor;
import com.norsanor.ibo.enhancer.core.ES_fieldDefinitions;
import com.norsanor.ibo.enhancer.core.ES_fieldModifier;
import com.norsanor.ibo.enhancer.core.ES_implementsDetachable;
import com.norsanor.ibo.enhancer.core.ES_implementsPersistenceCapable;
import com.norsanor.ibo.enhancer.core.ES_jdoCopyField;
import com.norsanor.ibo.enhancer.core.ES_jdoCopyFields;
import com.norsanor.ibo.enhancer.core.ES_jdoCopyKeyFieldsFromObjectId;
import com.norsanor.ibo.enhancer.core.ES_jdoCopyKeyFieldsToObjectId;
import com.norsanor.ibo.enhancer.core.ES_jdoGetManagedFieldCount;
import com.norsanor.ibo.enhancer.core.ES_jdoGetObjectId;
import com.norsanor.ibo.enhancer.core.ES_jdoGetPersistenceManager;
import com.norsanor.ibo.enhancer.core.ES_jdoGetSet;
import com.norsanor.ibo.enhancer.core.ES_jdoGetTransactionalObjectId;
import com.norsanor.ibo.enhancer.core.ES_jdoGetVersion;
import com.norsanor.ibo.enhancer.core.ES_jdoIsDeleted;
import com.norsanor.ibo.enhancer.core.ES_jdoIsDetached;
import com.norsanor.ibo.enhancer.core.ES_jdoIsDirty;
import com.norsanor.ibo.enhancer.core.ES_jdoIsNew;
import com.norsanor.ibo.enhancer.core.ES_jdoIsPersistent;
import com.norsanor.ibo.enhancer.core.ES_jdoIsTransactional;
import com.norsanor.ibo.enhancer.core.ES_jdoMakeDirty;
import com.norsanor.ibo.enhancer.core.ES_jdoMakeDirty_int;
import com.norsanor.ibo.enhancer.core.ES_jdoNewInstance;
import com.norsanor.ibo.enhancer.core.ES_jdoNewObjectIdInstance;
import com.norsanor.ibo.enhancer.core.ES_jdoPreSerialize;
import com.norsanor.ibo.enhancer.core.ES_jdoProvideField;
import com.norsanor.ibo.enhancer.core.ES_jdoProvideFields;
import com.norsanor.ibo.enhancer.core.ES_jdoReplaceDetachedState;
import com.norsanor.ibo.enhancer.core.ES_jdoReplaceField;
import com.norsanor.ibo.enhancer.core.ES_jdoReplaceFields;
import com.norsanor.ibo.enhancer.core.ES_jdoReplaceFlags;
import com.norsanor.ibo.enhancer.core.ES_jdoReplaceStateManager;
import com.norsanor.ibo.enhancer.core.ES_objectInitializer;
import com.norsanor.ibo.enhancer.core.ES_persistenceAware;
import com.norsanor.ibo.enhancer.core.ES_preparation;
import com.norsanor.ibo.enhancer.core.ES_writeObject;
import com.norsanor.ibo.enhancer.core.EnhancerStep;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Rewrites a class file's bytecode by running a fixed sequence of enhancer steps on it.
 * Persistence-capable classes get the full step list for the target bytecode version, ending with
 * the persistence-aware step for their own field accesses, and persistence-aware classes get that
 * single step.
 */
public class ClassEnhancer {
  
  private static final boolean DEBUG = false;

  /**
   * Takes the raw class bytes and returns the enhanced bytes. The class loader is used in two
   * places: EnhancerInfo loads this class through it to fetch metadata from mp, and ASM loads
   * classes through it while merging types for frames. params supplies the target bytecode
   * version, and isPersistenceCapable picks the step list and whether persistent fields are
   * resolved up front. Failures from parsing, a metadata lookup or any step propagate as
   * exceptions, and no bytes are returned.
   */
  public byte[] enhanceClass(Parameters params, byte[] classContent, boolean isPersistenceCapable, ClassLoader cpl, boolean decodeInstructionBlock, RuntimeMetadataProvider mp) throws Exception {
    // read the class file contained in the input byte array
    ByteArrayInputStream bin = new ByteArrayInputStream(classContent);
    DataInput din = new DataInputStream(bin);
    ClassFileInputStream cfin = new ClassFileInputStream(din);
    cfin.setDecodeInstructionBlock(true); 
    ClassFile classFile = cfin.readClassFile();
    
    // enhance the bytecode
    EnhancerInfo einfo = new EnhancerInfo(mp, classFile, isPersistenceCapable, cpl);
    // The steps change classFile in place, so the object serialized below already carries all of
    // their edits.
    enhancerCore(params, einfo);
    
    // serialize back the result class file in a byte array
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutput dout = new DataOutputStream(bout);
    ClassFileOutputStream cfout = new ClassFileOutputStream(dout);
    cfout.writeClassFile(classFile); 
    
    return computeFrames(bout.toByteArray(), cpl);
  }

  /**
   * Class files of version 50 and later are verified with StackMapTable frames. The generated
   * methods have none and code insertion makes the existing ones stale, so the frames, max stack
   * and max locals are computed anew. Local variable entries whose offsets no longer fall on an
   * instruction after the insertion are dropped. Older class files are verified without frames
   * and are returned as they are.
   */
  private static byte[] computeFrames(byte[] classContent, final ClassLoader cpl) {
    ClassReader reader = new ClassReader(classContent);
    // major_version follows magic and minor_version
    if (reader.readUnsignedShort(6) < 50) {
      // For example, a major version of 49 (0x0031) returns here unchanged, and 52 (0x0034)
      // continues on to frame computation.
      return classContent;
    }
    // With COMPUTE_FRAMES, ASM finds the common superclass of two types by loading them through
    // getClassLoader. Returning cpl here lets it see the application classes being enhanced, which
    // the default loader of ASM itself might not reach. This mode also makes ASM compute max stack
    // and max locals.
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
      protected ClassLoader getClassLoader() {
        return cpl;
      }
    };
    // The writer is not built from the reader, so no constant pool or method bytes are copied
    // over; every method is rebuilt from the visitor events. SKIP_FRAMES keeps the stale frames
    // from being passed on, since the writer computes them again.
    reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
      public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
        // This wrapper forwards every method event unchanged except local variable entries, which
        // are filtered below.
        return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
          public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end, int index) {
            try {
              // In ASM, getOffset throws IllegalStateException while a label has not been placed
              // in the code written so far. An entry whose range starts or ends inside an
              // instruction is therefore returned early and never written.
              start.getOffset();
              end.getOffset();
            }
            catch (IllegalStateException e) {
              return;
            }
            super.visitLocalVariable(name, descriptor, signature, start, end, index);
          }
        };
      }
    }, ClassReader.SKIP_FRAMES);
    // These are the final bytes handed back by enhanceClass.
    return writer.toByteArray();
  }

  /**
   * Picks the step array and runs it. A persistence-capable class needs a target version of
   * exactly "1.0" or "2.0", compared with equals, so a string such as "2" or "2.0.0" ends in
   * EnhancerException. A persistence-aware class accepts any version string.
   */
  private void enhancerCore(Parameters params, EnhancerInfo einfo) throws Exception {

    // The version is stored before any step runs, so every step can read it through
    // getBytecodeVersion.
    einfo.setBytecodeVersion(params.getTargetBytecodeVersion());

    EnhancerStep[] steps;
    
    // retrieve the steps associated with this class
    if(einfo.isPersistenceCapable()) {
      String targetVersion = params.getTargetBytecodeVersion();
      if(targetVersion.equals("1.0")) {
        steps = stepsCapable_v1_0;
      }
      else if(targetVersion.equals("2.0")) {
        steps = stepsCapable_v2_0;
      }
      else {
        throw new EnhancerException("Target bytecoce version not supported: version="+targetVersion, null);
      }
    }
    else {
      // No version check is made on this path; the single persistence-aware step runs whatever the
      // target is.
      steps = stepsAware;
    }
    
    // execute the steps in sequence
    for(int i=0; i<steps.length; i++) {
      // Steps run strictly in array order. An exception stops the loop, leaving classFile partly
      // changed, and enhanceClass then returns nothing.
      steps[i].execute(einfo);
    }
    
  }

  ////////////////////////////////////////////////////////////////////////
  // 
  // Definition of EnhancerSteps
  //
  
  // for classes declared as persistence-capable
  private static final EnhancerStep[] stepsCapable_v2_0 = {
      new ES_preparation(), 
      new ES_defaultConstructor(),
      new ES_implementsPersistenceCapable(), 
      new ES_implementsDetachable(), 
      new ES_fieldDefinitions(), 
      new ES_jdoIsDetached(), 
      new ES_jdoCopyField(), 
      new ES_jdoCopyFields(), 
      new ES_jdoNewInstance(), 
      new ES_jdoNewObjectIdInstance(), 
      new ES_objectInitializer(), 
      new ES_jdoReplaceStateManager(), 
      new ES_jdoIsDeleted(), 
      new ES_jdoIsDirty(), 
      new ES_jdoGetVersion(),  
      new ES_jdoIsNew(), 
      new ES_jdoIsPersistent(), 
      new ES_jdoIsTransactional(), 
      new ES_jdoGetPersistenceManager(),
      new ES_jdoReplaceFlags(), 
      new ES_jdoPreSerialize(), 
      new ES_writeObject(), 
      new ES_jdoGetManagedFieldCount(), 
      new ES_jdoProvideField(), 
      new ES_jdoReplaceField(), 
      new ES_jdoProvideFields(), 
      new ES_jdoReplaceFields(), 
      new ES_jdoGetObjectId(), 
      new ES_jdoGetTransactionalObjectId(), 
      new ES_jdoMakeDirty(), 
      new ES_jdoMakeDirty_int(), 
      new ES_jdoReplaceDetachedState(), 
      new ES_jdoCopyKeyFieldsToObjectId(), 
      new ES_jdoCopyKeyFieldsFromObjectId(), 
      new ES_jdoGetSet(),
      new ES_fieldModifier(),
      new ES_clone(),
      new ES_persistenceAware()
  };
  
  /**
   * The step arrays are static, so each step object is shared by every enhancement in the process.
   * Both capable lists begin with preparation, default constructor and interface steps and end
   * with ES_persistenceAware, after ES_fieldModifier and ES_clone. The 2.0 list holds five steps
   * that this list lacks: ES_implementsDetachable, ES_jdoIsDetached, ES_jdoGetVersion,
   * ES_jdoMakeDirty_int and ES_jdoReplaceDetachedState. The aware list holds ES_persistenceAware
   * alone.
   */
  private static final EnhancerStep[] stepsCapable_v1_0 = {
      new ES_preparation(), 
      new ES_defaultConstructor(),
      new ES_implementsPersistenceCapable(), 
      new ES_fieldDefinitions(), 
      new ES_jdoCopyField(), 
      new ES_jdoCopyFields(), 
      new ES_jdoNewInstance(), 
      new ES_jdoNewObjectIdInstance(), 
      new ES_objectInitializer(), 
      new ES_jdoReplaceStateManager(), 
      new ES_jdoIsDeleted(), 
      new ES_jdoIsDirty(), 
      new ES_jdoIsNew(), 
      new ES_jdoIsPersistent(), 
      new ES_jdoIsTransactional(), 
      new ES_jdoGetPersistenceManager(),
      new ES_jdoReplaceFlags(), 
      new ES_jdoPreSerialize(), 
      new ES_writeObject(), 
      new ES_jdoGetManagedFieldCount(), 
      new ES_jdoProvideField(), 
      new ES_jdoReplaceField(), 
      new ES_jdoProvideFields(), 
      new ES_jdoReplaceFields(), 
      new ES_jdoGetObjectId(), 
      new ES_jdoGetTransactionalObjectId(), 
      new ES_jdoMakeDirty(), 
      new ES_jdoCopyKeyFieldsToObjectId(), 
      new ES_jdoCopyKeyFieldsFromObjectId(), 
      new ES_jdoGetSet(),
      new ES_fieldModifier(),
      new ES_clone(),
      new ES_persistenceAware()
  };
  
  // for classes declared as persistence aware only
  private static final EnhancerStep[] stepsAware = {
      new ES_persistenceAware()
  };
  
}
