/*
 * Adds to a base class a public final, argument-less jdoReplaceFlags method that asks the current
 * state manager for new flags and stores them in the flags field. When no state manager is set,
 * the generated method returns without touching the flags. Non-base classes get no method.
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
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_jdoReplaceFlags extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}

	public void execute(EnhancerInfo info) throws Exception {
		if(info.isBaseClass())
			internalExecute(info);
	}
	
	private void internalExecute(EnhancerInfo info) throws Exception {
		Code_Attribute codeAttribute = new Code_Attribute();
		codeAttribute.setMaxLocals(8);
		codeAttribute.setMaxStack(8);
		
		List body = new ArrayList();

		// Resolves StateManager.replacingFlags(PersistenceCapable) returning byte, the value
		// written to the flags field.
		Cp_Info replacingFlagsInfo = info.getMethodCallInfo(
				EnhancerInfo.INTERFACE_METHOD,
				Constants.CLASS_StateManager,
				"replacingFlags",
				new Class[]{Constants.CLASS_PersistenceCapable},
				Byte.TYPE,
				true);

		// if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
		Instruction1_Branch test = Instruction1_Branch.create(Instruction.IFNULL);
		body.add(test);
		body.add(Instruction0.create(Instruction.ALOAD_0));
		// Stack order is this, state manager, this: the first this stays below as PUTFIELD's
		// object, and the other two are the interface call's receiver and argument.
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
		body.add(Instruction0.create(Instruction.ALOAD_0));
		// The count 2 is the receiver plus the single reference argument.
		body.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, replacingFlagsInfo, 2));
		body.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getFlagsInfo()));

		Instruction ret = Instruction0.create(Instruction.RETURN);
		body.add(ret);
		// IFNULL skips the call and the store, going straight to the return.
		test.setTarget(ret);
		
		codeAttribute.setInstructionBlock(Instruction.toArray(body));
		JavaMethod.addMethod(info.getClassFile(),
							 17,
							 "jdoReplaceFlags",
							 null,
							 null,
							 codeAttribute);
	}
}
