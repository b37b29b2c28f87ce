/*
 * Adds a public final no-argument boolean method jdoIsDirty to a base class during enhancement.
 * execute picks the body by info.getBytecodeVersion(). For "1.0" the instruction list comes from
 * ClassEnhancerUtils for the state manager method "isDirty". For "2.0" the instructions are
 * assembled here, and any other version raises EnhancerException. Both bodies go through
 * JavaMethod.addMethod on info.getClassFile(), so the step changes the class file held by the
 * EnhancerInfo passed in.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerException;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class ES_jdoIsDirty extends AbstractEnhancerStep
{
    public ES_jdoIsDirty()
    {
    }

    /**
     * Returns the fixed string "2.0"; this is separate from the bytecode version that execute
     * branches on, which may also be "1.0".
     */
    public String supportedJDOVersion()
    {
        return "2.0";
    }

    public void execute(EnhancerInfo info)
        throws Exception
    {
        // Nothing is generated unless info.isBaseClass() is true, so the class file is left as it
        // was.
        if(!info.isBaseClass())
            return;
        if(info.getBytecodeVersion().equals("1.0"))
        {
            internalExecute10(info);
        } else
        if(info.getBytecodeVersion().equals("2.0"))
        {
            internalExecute20(info);
        } else
        {
            // Any version string other than exactly "1.0" or "2.0" stops enhancement here, and no
            // method is added.
            throw new EnhancerException((new StringBuilder()).append("Bytecode version ").append(info.getBytecodeVersion()).append(" not supported for step jdoIsDirty").toString(), null);
        }
    }

    /**
     * The body has three paths. With a state manager it returns StateManager.isDirty(this);
     * without one and not detached it returns false; when detached it inspects the detached state.
     * Locals and stack are both 2 because only this is used and no path holds more than two
     * operands, e.g. state manager plus this before the interface call.
     */
    private void internalExecute20(EnhancerInfo info)
        throws Exception
    {
        List temp = new ArrayList();
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2);
        code.setMaxStack(2);
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // The IFNULL target is not known yet; setTarget patches it once the first instruction of
        // the no-state-manager block exists, so list order must match the emitted code order.
        Instruction1_Branch branch1 = Instruction1_Branch.create(Instruction.IFNULL);
        temp.add(branch1);
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        Cp_Info stateManagerIsDirty = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, "isDirty", (new Class[] {
            Constants.CLASS_PersistenceCapable
        }), Boolean.TYPE, true);
        // The count 2 is the argument slots of the interface call: the StateManager receiver and
        // this as its argument.
        temp.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, stateManagerIsDirty, 2));
        temp.add(Instruction0.create(Instruction.IRETURN));
        Instruction instruction = Instruction0.create(Instruction.ALOAD_0);
        branch1.setTarget(instruction);
        temp.add(instruction);
        Cp_Info jdoIsDetachedInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, (String)null, "jdoIsDetached", null, Boolean.TYPE, true);
        temp.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoIsDetachedInfo));
        // jdoIsDetached returns a boolean as an int, so a non-zero result jumps to the detached
        // block and zero falls through to return 0.
        Instruction1_Branch branch3 = Instruction1_Branch.create(Instruction.IFNE);
        temp.add(branch3);
        temp.add(Instruction0.create(Instruction.ICONST_0));
        temp.add(Instruction0.create(Instruction.IRETURN));
        // detached: dirty if the modified-fields BitSet in detached state slot 3 is non-empty
        Instruction instruction1 = Instruction0.create(Instruction.ALOAD_0);
        branch3.setTarget(instruction1);
        temp.add(instruction1);
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        temp.add(Instruction0.create(Instruction.ICONST_3));
        temp.add(Instruction0.create(Instruction.AALOAD));
        Cp_Info javaUtilBitSetClassInfo = info.getClassInfo("java.util.BitSet", true);
        temp.add(Instruction1_Cp.create(Instruction.CHECKCAST, javaUtilBitSetClassInfo));
        // BitSet.length() is the index of the highest set bit plus one, so it is 0 only when no
        // bit is set. With bit 4 set it gives 5 and the method returns 1; an empty set gives 0 and
        // IFLE jumps to return 0.
        Cp_Info bitSetLengthInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, BitSet.class, "length", null, Integer.TYPE, true);
        temp.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, bitSetLengthInfo));
        Instruction1_Branch branch6 = Instruction1_Branch.create(Instruction.IFLE);
        temp.add(branch6);
        temp.add(Instruction0.create(Instruction.ICONST_1));
        temp.add(Instruction0.create(Instruction.IRETURN));
        Instruction instruction3 = Instruction0.create(Instruction.ICONST_0);
        branch6.setTarget(instruction3);
        temp.add(instruction3);
        temp.add(Instruction0.create(Instruction.IRETURN));
        code.setInstructionBlock(Instruction.toArray(temp));
        // Access flags 17 are ACC_PUBLIC | ACC_FINAL (0x0001 | 0x0010), so the generated method is
        // public and cannot be overridden.
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoIsDirty", null, Boolean.TYPE, code);
    }

    /**
     * For bytecode version "1.0" the body comes wholly from the ClassEnhancerUtils helper keyed by
     * "isDirty"; only frame sizes and the signature are set here.
     */
    private void internalExecute10(EnhancerInfo info)
        throws Exception
    {
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2);
        code.setMaxStack(2);
        List temp = ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions(info, "isDirty", Boolean.TYPE);
        code.setInstructionBlock(Instruction.toArray(temp));
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoIsDirty", null, Boolean.TYPE, code);
    }
}
