/*
 * Generates jdoProvideFields(int[]), on the base persistent class only. The method loops over the
 * array and calls jdoProvideField on this for each field number, in array order. Local 1 holds the
 * array, local 2 the loop index and local 3 the current field number. An empty array fails the
 * first bounds test and returns at once; a null array makes ARRAYLENGTH throw
 * NullPointerException.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode132;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;

public class ES_jdoProvideFields
        extends AbstractEnhancerStep {

    public String supportedJDOVersion() {
        return "1.0";
    }

    /**
     * Generates the jdoProvideFields method, only on the base persistent class.
     */
    public void execute(EnhancerInfo info) throws Exception {
        if (!info.isBaseClass()) {
            return;
        }

        internalExecute(info);
    }

    /**
     * Implement a jdoProvideFields method on total pc.
     */
    private void internalExecute(EnhancerInfo info) throws Exception {
        // Get the MethodInfo for the jdoProvideField.
        Cp_Info methodInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, (String) null,
                "jdoProvideField", // $NON-NLS-1$
                new Class[]{Integer.TYPE}, null, true);

        // Allocate a new Code_Attribute.
        Code_Attribute methodCode = new Code_Attribute();
        // At most two operands are live at once (index and length, or this and field number), so a
        // stack of 2 suffices.
        methodCode.setMaxLocals(10);
        methodCode.setMaxStack(2);
        ArrayList methodCall = new ArrayList();

        // Index variable = 0.
        methodCall.add(Instruction0.create(Instruction.ICONST_0));
        methodCall.add(Instruction0.create(Instruction.ISTORE_2));
        Instruction SourceInstruction;
        // The loop head is kept in a variable so the closing GOTO can jump back to it.
        SourceInstruction = Instruction0.create(Instruction.ILOAD_2);
        methodCall.add(SourceInstruction);
        methodCall.add(Instruction0.create(Instruction.ALOAD_1));

        methodCall.add(Instruction0.create(Instruction.ARRAYLENGTH));
        Instruction1_Branch exitBranch;
        // if $i < ARRAYLENGTH skip the return.
        // Will set branch later.
        exitBranch = Instruction1_Branch.create(Instruction.IF_ICMPGE);
        // The exit test compares index against length on every pass, before any element is read,
        // so IALOAD never indexes past the end.
        methodCall.add(exitBranch);
        methodCall.add(Instruction0.create(Instruction.ALOAD_1));
        methodCall.add(Instruction0.create(Instruction.ILOAD_2));
        methodCall.add(Instruction0.create(Instruction.IALOAD));
        // Store the field number in local 3.
        methodCall.add(Instruction0.create(Instruction.ISTORE_3));
        methodCall.add(Instruction0.create(Instruction.ALOAD_0));
        methodCall.add(Instruction0.create(Instruction.ILOAD_3));
        // INVOKEVIRTUAL dispatches to the most derived jdoProvideField, which handles its own
        // fields and passes lower numbers to its superclass, so one loop here serves the whole
        // hierarchy.
        methodCall.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, methodInfo));
        // Increment the index variable.
        methodCall.add(Instruction_Opcode132.create(Instruction.IINC, 2, 1));
        Instruction1_Branch branch;
        branch = Instruction1_Branch.create(Instruction.GOTO);
        branch.setTarget(SourceInstruction);
        methodCall.add(branch);
        Instruction Target;
        Target = Instruction0.create(Instruction.RETURN);
        methodCall.add(Target);
        // The exit branch can only be patched once the RETURN exists. The method is added with
        // access flags 17, public and final, so subclasses cannot override it.
        exitBranch.setTarget(Target);
        // Add the instructions.
        methodCode.setInstructionBlock(Instruction.toArray(methodCall));
        // Create the method.
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoProvideFields", // $NON-NLS-1$
                new Class[]{int[].class}, null,
                methodCode);
    }
}
