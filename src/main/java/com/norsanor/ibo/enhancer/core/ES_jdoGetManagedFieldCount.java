/*
 * Generates a jdoGetManagedFieldCount method returning the inherited field count plus the number
 * of persistent fields this class declares.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_jdoGetManagedFieldCount extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}

	public void execute(EnhancerInfo info) throws Exception {
		Code_Attribute method = new Code_Attribute();
		method.setMaxLocals(2);
		// The method takes no parameters, and two stack slots hold both ints before IADD.
		method.setMaxStack(2);
		
		List instructions = new ArrayList();
	
		instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
		// Key and non-key fields all count; with 4 inherited fields and 3 declared ones the method
		// returns 7.
		InstructionUtilities.addSetIndexingInstructions(instructions, info.getPersistentFields().length); 
		instructions.add(Instruction0.create(Instruction.IADD));
		
		// return = IRETURN
		instructions.add(Instruction0.create(Instruction.IRETURN));
		
		method.setInstructionBlock(Instruction.toArray(instructions));
		// protected static
		JavaMethod.addMethod(info.getClassFile(), 12, "jdoGetManagedFieldCount", 
				null, Integer.TYPE, method);

	}
}
