/*
 * Adds to a base class a public final synchronized jdoReplaceStateManager(StateManager) method. If
 * a state manager is already set, the generated code calls its replacingStateManager(this,
 * newManager) and stores the result. Otherwise it checks the JDOPermission "setStateManager"
 * against the installed security manager, if any, then stores the argument directly and sets the
 * flags field to 1. Both paths join at one return, whose position is patched into the forward
 * branches once it exists.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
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

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoReplaceStateManager extends AbstractEnhancerStep {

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
		ClassFile classFile = info.getClassFile();

		// an existing state manager decides about its replacement
		body.add(Instruction0.create(Instruction.ALOAD_0));
		// The field is loaded once for the null test and again below as the call receiver, because
		// IFNULL consumes the first copy.
		body.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
		Instruction1_Branch test = Instruction1_Branch.create(Instruction.IFNULL);
		body.add(test);
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction0.create(Instruction.ALOAD_1));
		Cp_Info methodInfo = ClassFileUtilities.getInterfaceMethodInfo(info.getClassFile(),
														   "javax.jdo.spi.StateManager",
														   "replacingStateManager",
														   MethodDescriptor.toMethodDescriptor(new Class[]{Constants.CLASS_PersistenceCapable, Constants.CLASS_StateManager}, Constants.CLASS_StateManager));
		// The count 3 covers the receiver and two reference arguments; the result is stored into
		// the this loaded first.
		body.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, methodInfo, 3));
		body.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getStateManagerInfo()));
		// This GOTO skips the security check and the direct assignment once the existing manager
		// has answered.
		Instruction1_Branch testSkip = Instruction1_Branch.create(Instruction.GOTO);
		body.add(testSkip);
		

		// otherwise check the JDOPermission "setStateManager" before setting it directly
		methodInfo = info.getMethodCallInfo(EnhancerInfo.STATIC_METHOD,
				System.class,
				"getSecurityManager",
				(Class[])null,
				SecurityManager.class,
				true);
		
		Instruction start = Instruction1_Cp.create(Instruction.INVOKESTATIC, methodInfo);
		body.add(start);
		test.setTarget(start);

		// The security manager is kept in local 2 so it can be both tested for null and used as
		// the checkPermission receiver.
		body.add(Instruction0.create(Instruction.ASTORE_2));
		body.add(Instruction0.create(Instruction.ALOAD_2));
		Instruction1_Branch test2 = Instruction1_Branch.create(Instruction.IFNULL);
		body.add(test2);
		
		body.add(Instruction0.create(Instruction.ALOAD_2));
		Cp_Info permissionInfo = ClassFileUtilities.getClassInfo(classFile, "javax.jdo.spi.JDOPermission");
		body.add(Instruction1_Cp.create(Instruction.NEW, permissionInfo));
		body.add(Instruction0.create(Instruction.DUP));
		body.add(Instruction1_Cp.create(Instruction.LDC_W, ClassFileUtilities.getStringInfo(classFile, "setStateManager")));
		methodInfo = info.getMethodCallInfo(EnhancerInfo.CONSTRUCTOR_METHOD,
				Constants.CLASS_JDOPermission,
				null,
				new Class[]{String.class},
				(Class)null,
				true);
		body.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
		
		methodInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD,
				SecurityManager.class,
				"checkPermission",
				new Class[]{Permission.class},
				(Class)null,
				true);

		// checkPermission throws SecurityException when the permission is denied, so the
		// assignment below runs only if it is granted or no security manager is installed.
		body.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, methodInfo));
		Instruction aload0 = Instruction0.create(Instruction.ALOAD_0);
		body.add(aload0);
		test2.setTarget(aload0);

		body.add(Instruction0.create(Instruction.ALOAD_1));
		body.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getStateManagerInfo()));
		body.add(Instruction0.create(Instruction.ALOAD_0));
		body.add(Instruction0.create(Instruction.ICONST_1));
		// The flags are set to 1 only on this path; a replacement chosen by an existing manager
		// leaves them unchanged.
		body.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getFlagsInfo()));

		Instruction ret = Instruction0.create(Instruction.RETURN);
		body.add(ret);
		testSkip.setTarget(ret);
		
		codeAttribute.setInstructionBlock(Instruction.toArray(body));
		// Access flags 49 are public, final and synchronized.
		JavaMethod.addMethod(info.getClassFile(),
							 49,
							 "jdoReplaceStateManager",
							 new Class[]{Constants.CLASS_StateManager},
							 null,
							 codeAttribute);
	}
}
