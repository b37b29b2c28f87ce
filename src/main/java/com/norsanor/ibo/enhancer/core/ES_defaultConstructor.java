/*
 * An enhancer step for JDO version "1.0" that gives the class a protected constructor whose body
 * only calls the superclass's no-argument constructor on this. The constructor is added only when
 * ClassFileUtilities.findConstructor with a null descriptor argument finds nothing. The body is
 * built as a list of instructions, converted to an array, wrapped in a new Code attribute, and
 * added to the class file with JavaMethod.addMethod.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_defaultConstructor extends AbstractEnhancerStep {

  public String supportedJDOVersion() {
    return "1.0";
  }

  public void execute(EnhancerInfo info) throws Exception {
    ClassFile cf = info.getClassFile();

    // When a constructor is found, the class file is left untouched.
    Method_Info hasConstructor = ClassFileUtilities.findConstructor(cf, null);

    if (hasConstructor != null) {
      return;
    }

    Code_Attribute codeAttribute = new Code_Attribute();

    // The body uses only local 0 (this) and one stack slot, so these limits are enough for it.
    codeAttribute.setMaxLocals(10);
    codeAttribute.setMaxStack(2);

    // The result is a constant-pool reference to the superclass's "<init>" with a descriptor built
    // from no parameter types and no return type, which INVOKESPECIAL uses below.
    Cp_Info superConstructor = ClassFileUtilities.getMethodInfo(cf,
        info.getSuperClassName(),
        "<init>",
        MethodDescriptor.toMethodDescriptor(null, null));

    List instructions = new ArrayList();

    // A constructor must invoke a superclass constructor on this before returning, which the
    // sequence ALOAD_0, INVOKESPECIAL, RETURN does.
    instructions.add(Instruction0.create(Instruction.ALOAD_0));
    instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, superConstructor));
    instructions.add(Instruction0.create(Instruction.RETURN));

    codeAttribute.setInstructionBlock(Instruction.toArray(instructions));

    // access flags 4: protected
    JavaMethod.addMethod(info.getClassFile(),
        4,
        "<init>",
        null,
        null,
        codeAttribute);
  }
}
