/*
 * Generates a public jdoCopyFields(Object other, int[] fieldNumbers) method that copies the listed
 * fields from other into this, calling jdoCopyField once per number. Before copying, the generated
 * code requires this to have a state manager and other to share that very same state manager,
 * throwing IllegalArgumentException otherwise, and it casts other to this class. The method uses
 * the state-manager reference held in info and calls the jdoCopyField method produced by the
 * copy-field step.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction1_Index;
import com.norsanor.bytecode.cff.Instruction_Opcode132;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_jdoCopyFields extends AbstractEnhancerStep {

    //-----------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "1.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{

        Code_Attribute codeAttribute = new Code_Attribute();
        // The locals used are this (0), other as Object (1), the int array (2), other after the
        // cast (3) and the loop counter (4).
        codeAttribute.setMaxLocals(10);
        codeAttribute.setMaxStack(4);

        List instructions = new ArrayList();
        Cp_Info thisClass = info.getThisClassInfo();

        CONSTANT_Fieldref_Info field_jdoStateManager = info.getStateManagerInfo();

        //if (this.jdoStateManager == null)
        instructions.add(Instruction0.create(Instruction.ALOAD_0));

        instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, field_jdoStateManager));

    		Instruction1_Branch ifnonnull_17;
        // IFNONNULL skips the throw block when a state manager is set; its target is attached once
        // the instruction after the block exists.
        instructions.add(ifnonnull_17 = Instruction1_Branch.create(Instruction.IFNONNULL));

		List expList = InstructionUtilities.createThrowNewExceptionBlock(
                    info.getClassFile(),
                    "java.lang.IllegalArgumentException",
                    "this.jdoStateManager == null");

        instructions.addAll(expList);

    		Instruction target_17;
        instructions.add(target_17 = Instruction0.create(Instruction.ALOAD_1));
        ifnonnull_17.setTarget(target_17);

        //ThisClass other = (ThisClass)obj;
        instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST, thisClass));

        // CHECKCAST throws ClassCastException if other is not an instance of this class. The cast
        // result is kept in slot 3 for the comparison and for every copy call.
        instructions.add(Instruction0.create(Instruction.ASTORE_3));

        //if (this.jdoStateManager != other.jdoStateManager)
        instructions.add(Instruction0.create(Instruction.ALOAD_3));

        instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, field_jdoStateManager));

        instructions.add(Instruction0.create(Instruction.ALOAD_0));

        instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, field_jdoStateManager));

		Instruction1_Branch if_acmpeq_43;

        // IF_ACMPEQ compares references, so two distinct state-manager objects fail the check even
        // if they are equal by equals.
        instructions.add(if_acmpeq_43 = Instruction1_Branch.create(Instruction.IF_ACMPEQ));

        expList = InstructionUtilities.createThrowNewExceptionBlock(
                    info.getClassFile(),
                    "java.lang.IllegalArgumentException",
                    "this.jdoStateManager != other.jdoStateManager");
        instructions.addAll(expList);

        //for (int i = 0; i < inFields.length; i++)
		Instruction target_43;
        instructions.add(target_43 = Instruction0.create(Instruction.ICONST_0));

        if_acmpeq_43.setTarget(target_43);

        // The counter starts at 0 in slot 4, and the array length is reread on each pass. An empty
        // array returns at once, and a null array throws NullPointerException at ARRAYLENGTH.
        instructions.add(Instruction1_Index.create(Instruction.ISTORE, 4));

		Instruction loopStart;
        instructions.add(loopStart = Instruction1_Index.create(Instruction.ILOAD, 4));
        instructions.add(Instruction0.create(Instruction.ALOAD_2));
        instructions.add(Instruction0.create(Instruction.ARRAYLENGTH));

		Instruction1_Branch if_icmpge_68;

        // IF_ICMPGE leaves the loop once the counter is at least the array length, jumping to the
        // final RETURN.
        instructions.add(if_icmpge_68 = Instruction1_Branch.create(Instruction.IF_ICMPGE));

        //this.jdoCopyField(other, inFields[i]);
		instructions.add(Instruction0.create(Instruction.ALOAD_0));
        instructions.add(Instruction0.create(Instruction.ALOAD_3));

        instructions.add(Instruction0.create(Instruction.ALOAD_2));
        instructions.add(Instruction1_Index.create(Instruction.ILOAD, 4));
        instructions.add(Instruction0.create(Instruction.IALOAD));

		// The call target is this class's jdoCopyField(ThisClass, int), invoked with this, other
		// and fieldNumbers[i]; numbers this class does not declare are passed upward by that
		// method.
		Cp_Info jdoCopyFieldInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD,(String)null,
		                                                       "jdoCopyField",
                                                               new Class[]{info.getThisClass(), Integer.TYPE},
                                                               null,/*Exceptions*/
                                                               true);

			instructions.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoCopyFieldInfo));

			// IINC adds 1 to slot 4, and the GOTO then returns to the bound check at loopStart.
			instructions.add(Instruction_Opcode132.create(Instruction.IINC, 4, 1));

		Instruction1_Branch goto_46;
			instructions.add(goto_46 = Instruction1_Branch.create(Instruction.GOTO));
			goto_46.setTarget(loopStart);

		Instruction target_68;
			instructions.add(target_68 = Instruction0.create(Instruction.RETURN));

			if_icmpge_68.setTarget(target_68);

        // Access flag 1 makes the method public. Its first parameter is declared as Object, which
        // is why the generated body needs the cast to this class.
        codeAttribute.setInstructionBlock(Instruction.toArray(instructions));

        //public jdoCopyFields(Object, int[])
        JavaMethod.addMethod(info.getClassFile(), 1,
                                                   "jdoCopyFields",
                                                   new Class[]{Object.class,
		 int[].class},
                                                   null,/*Exceptions*/
                                                   codeAttribute
                                                   );

    }
}
