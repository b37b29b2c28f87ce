/*
 * Adds a public final jdoMakeDirty(String) to a base class. The method passes the field name to
 * StateManager.makeDirty(PersistenceCapable, String) with this as the first argument. When the
 * state manager field is null it returns without effect. A class for which info.isBaseClass() is
 * false gets no method from this step.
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

public class ES_jdoMakeDirty extends AbstractEnhancerStep
{
    public ES_jdoMakeDirty()
    {
    }

    public String supportedJDOVersion()
    {
        return "1.0";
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
        // With no state manager there is nothing to call, so the null case returns at once.
        // IFNONNULL skips that RETURN and lands on the delegation block through the target set
        // below.
        Instruction1_Branch branch1 = Instruction1_Branch.create(Instruction.IFNONNULL);
        temp.add(branch1);
        temp.add(Instruction0.create(Instruction.RETURN));
        Instruction instruction = Instruction0.create(Instruction.ALOAD_0);
        branch1.setTarget(instruction);
        temp.add(instruction);
        temp.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        temp.add(Instruction0.create(Instruction.ALOAD_0));
        // Slot 1 holds the String parameter, because slot 0 is this in the instance method being
        // generated.
        temp.add(Instruction0.create(Instruction.ALOAD_1));
        Cp_Info interfaceMethodInfo = ClassFileUtilities.getInterfaceMethodInfo(info.getClassFile(), "javax.jdo.spi.StateManager", "makeDirty", MethodDescriptor.toMethodDescriptor((new Class[] {
            Constants.CLASS_PersistenceCapable, String.class
        }), null));
        // The count 3 covers the StateManager receiver, this and the String argument, one slot
        // each.
        temp.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, interfaceMethodInfo, 3));
        temp.add(Instruction0.create(Instruction.RETURN));
        code.setInstructionBlock(Instruction.toArray(temp));
        // Flags 17 make it public and final; the single String parameter and null return type give
        // a void jdoMakeDirty(String).
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoMakeDirty", (new Class[] {
            String.class
        }), null, code);
    }
}
