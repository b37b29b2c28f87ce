/*
 * Adds to a base class a public final jdoReplaceFields(int[]) method that walks the given array
 * and calls jdoReplaceField for each entry in order. The call uses invokevirtual, so each number
 * reaches the most-derived override of jdoReplaceField. Classes that are not base classes get no
 * method from this step.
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
import java.util.List;

public class ES_jdoReplaceFields extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}

	public void execute(EnhancerInfo info) throws Exception {
		if(info.isBaseClass())
			internalExecute(info);
	}
	
	private void internalExecute(EnhancerInfo info) throws Exception {
		Cp_Info replaceFieldInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD,
				(String)null,
				"jdoReplaceField",
				new Class[]{Integer.TYPE},
				(Class)null,
				true);
		Code_Attribute codeAttribute = new Code_Attribute();
		codeAttribute.setMaxLocals(10);
		codeAttribute.setMaxStack(2);
		
		List body = new ArrayList();

		// for (int i = 0; i < fieldNumbers.length; i++) jdoReplaceField(fieldNumbers[i]);
		body.add(Instruction0.create(Instruction.ICONST_0));
		// Local 2 holds the loop index and local 3 the current field number.
		body.add(Instruction0.create(Instruction.ISTORE_2));
		Instruction loopTest = Instruction0.create(Instruction.ILOAD_2);
		body.add(loopTest);
		body.add(Instruction0.create(Instruction.ALOAD_1));
		body.add(Instruction0.create(Instruction.ARRAYLENGTH));
		// IF_ICMPGE leaves the loop once index >= fieldNumbers.length, so an empty array returns
		// at once; a null array fails at ARRAYLENGTH with NullPointerException.
		Instruction1_Branch callSuper = Instruction1_Branch.create(Instruction.IF_ICMPGE);
		body.add(callSuper);
		body.add(Instruction0.create(Instruction.ALOAD_1));
		body.add(Instruction0.create(Instruction.ILOAD_2));
		body.add(Instruction0.create(Instruction.IALOAD));
		body.add(Instruction0.create(Instruction.ISTORE_3));
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction0.create(Instruction.ILOAD_3));
		body.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, replaceFieldInfo));
		// IINC adds 1 to local 2 in place, with no stack use.
		body.add(Instruction_Opcode132.create(Instruction.IINC, 2, 1));
		Instruction1_Branch callTest = Instruction1_Branch.create(Instruction.GOTO);
		body.add(callTest);
		callTest.setTarget(loopTest);
		
		Instruction ret = Instruction0.create(Instruction.RETURN);
		body.add(ret);
		callSuper.setTarget(ret);
		
		codeAttribute.setInstructionBlock(Instruction.toArray(body));
		// Access flags 17 are public and final.
		JavaMethod.addMethod(info.getClassFile(),
							 17,
							 "jdoReplaceFields",
							 new Class[]{int[].class},
							 null,
							 codeAttribute);
	}
}
