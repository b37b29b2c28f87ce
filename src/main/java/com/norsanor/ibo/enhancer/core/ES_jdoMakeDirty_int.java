/*
 * Adds a public final jdoMakeDirty(int) to a base class. When the state manager field is set, it
 * calls StateManager.makeDirty(PersistenceCapable, int) with this and the int argument; otherwise
 * it returns and does nothing. It differs from the String form only in the parameter type and the
 * ILOAD used to push it. Nothing is added when info.isBaseClass() is false.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_jdoMakeDirty_int extends AbstractEnhancerStep
{
    public ES_jdoMakeDirty_int()
    {
    }

    public String supportedJDOVersion()
    {
        return "2.0";
    }

    public void execute(EnhancerInfo info)
        throws Exception
    {
        if(info.isBaseClass())
            internalExecute(info);
    }

    private void internalExecute(EnhancerInfo info)
        throws Exception
    {
        List temp = new ArrayList();
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(8);
        code.setMaxStack(8);
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // IFNONNULL branches past the early RETURN to the instruction set as its target, so a null
        // state manager makes the call a no-op.
        Instruction1_Branch branch1 = Instruction1_Branch.create(Instruction.IFNONNULL);
        temp.add(branch1);
        temp.add(Instruction0.create(Instruction.RETURN));
        Instruction instruction = Instruction0.create(Instruction.ALOAD_0);
        branch1.setTarget(instruction);
        temp.add(instruction);
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        // ILOAD_1 rather than ALOAD_1, because slot 1 holds a primitive int parameter.
        temp.add(Instruction0.create(Instruction.ILOAD_1));
        Cp_Info interfaceMethodInfo = ClassFileUtilities.getInterfaceMethodInfo(info.getClassFile(), "javax.jdo.spi.StateManager", "makeDirty", MethodDescriptor.toMethodDescriptor((new Class[] {
            Constants.CLASS_PersistenceCapable, Integer.TYPE
        }), null));
        // The count 3 is the argument slots: receiver, this and the int, which takes one slot
        // because it is neither long nor double.
        temp.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, interfaceMethodInfo, 3));
        temp.add(Instruction0.create(Instruction.RETURN));
        code.setInstructionBlock(Instruction.toArray(temp));
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoMakeDirty", (new Class[] {
            Integer.TYPE
        }), null, code);
    }
}
