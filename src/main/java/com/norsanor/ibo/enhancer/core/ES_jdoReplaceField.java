/*
 * Generates the bytecode of a public jdoReplaceField(int) method and adds it to the enhanced
 * class. The method subtracts the inherited field count, read from a static field, from the
 * absolute field number. It then dispatches on the resulting relative number through a tableswitch
 * whose targets are per-field transfer blocks from ClassEnhancerUtils, each ending in a branch to
 * the shared return. Values outside the switch range fall to a default block that either hands
 * negative numbers to the superclass or throws JDOFatalInternalException. Branch targets are
 * patched at the end, once the return instruction exists.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode170;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOException;

public class ES_jdoReplaceField extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}

	public void execute(EnhancerInfo info) throws Exception {
		Code_Attribute codeAttribute = new Code_Attribute();
		// Locals are this, the absolute field number in slot 1 and the relative number in slot 2.
		codeAttribute.setMaxLocals(4);
		codeAttribute.setMaxStack(10);
		
		List body = new ArrayList();
		ClassFile classFile = info.getClassFile();
		List starts = new ArrayList();
		List finishes = new ArrayList();

		info.getMethodCallInfo(EnhancerInfo.CONSTRUCTOR_METHOD,
				"javax.jdo.JDOFatalInternalException",
				null,
				(Class[]) null,
				(Class) null,
				true);
		info.getClassInfo("javax.jdo.JDOFatalInternalException", true);

		// local 2 = field number relative to this class
		body.add(Instruction0.create(Instruction.ILOAD_1));
		// Example: with an inherited count of 3 and two own fields, absolute field 4 gives
		// relative 1 and selects the second transfer block, while field 1 gives -2 and field 6
		// gives 3, both landing on the default.
		body.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
		body.add(Instruction0.create(Instruction.ISUB));
		body.add(Instruction0.create(Instruction.ISTORE_2));
		body.add(Instruction0.create(Instruction.ILOAD_2));
		
		Instruction_Opcode170 tableSwitch = null;
		EnhancerInfo.PersistentField[] fields = info.getPersistentFields();
		if(fields.length != 0){
			tableSwitch = Instruction_Opcode170.create(Instruction.TABLESWITCH);
			body.add(tableSwitch);
			// Switch target i is the first instruction of field i's block, so the order of
			// getPersistentFields fixes which relative number reaches which field.
			for(int ii = 0; ii< fields.length; ii++){
				try {
					List instructions = ClassEnhancerUtils.createTransferFieldInstructions(info,
																  	fields[ii].getFieldName(),
																	fields[ii].getFieldType(),
																	false);
					body.addAll(instructions);
					starts.add(instructions.get(0));
					// The last instruction of each block is later cast to Instruction1_Branch and
					// pointed at the return, so every block from the helper has to end in a
					// branch.
					finishes.add(instructions.get(instructions.size() - 1));
				}catch(Exception e){
					throw e;
				}
			}
		}
		

		// A class without mapping metadata aborts the step with JDOException before any method is
		// added.
		ClassMappingMetadata classNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());
		if(classNode == null){
			throw new JDOException("Metadata for class not found: "+info.getThisClass());
		}
		
		Instruction1_Branch gotoFinish = null;
		Instruction defaultLabel;
		if(classNode.getPersistenceCapableSuperclass() != null){
			// negative relative numbers belong to the superclass, the rest are unsupported
			defaultLabel = Instruction0.create(Instruction.ILOAD_2);
			body.add(defaultLabel);

			// IFGE jumps to the throw block for non-negative numbers beyond the own fields;
			// negatives fall through to an invokespecial of the superclass's jdoReplaceField with
			// the original absolute number from slot 1, then GOTO the return.
			Instruction1_Branch callSuper = Instruction1_Branch.create(Instruction.IFGE);
			body.add(callSuper);
			body.add(Instruction0.create(Instruction.ALOAD_0));
			body.add(Instruction0.create(Instruction.ILOAD_1));
			Cp_Info methodInfo = ClassFileUtilities.getMethodInfo(classFile,
														  info.getSuperClassName(),
														  "jdoReplaceField",
														  MethodDescriptor.toMethodDescriptor(new Class[]{Integer.TYPE}, null));
			body.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
			gotoFinish = Instruction1_Branch.create(Instruction.GOTO);
			body.add(gotoFinish);
			
			List instructions = InstructionUtilities.createThrowNewExceptionBlock(classFile, 
																				  "javax.jdo.JDOFatalInternalException",
																				  "Field number not supported");
			body.addAll(instructions);
			callSuper.setTarget((Instruction)instructions.get(0));
			
		}else{
			// Without a persistence-capable superclass every out-of-range number, negative or not,
			// throws.
			List instructions = InstructionUtilities.createThrowNewExceptionBlock(classFile, 
					  "javax.jdo.JDOFatalInternalException",
					  "Field number not supported");
			body.addAll(instructions);
			defaultLabel = (Instruction)instructions.get(0);
		}
		Instruction ret = Instruction0.create(Instruction.RETURN);
		body.add(ret);
		// gotoFinish exists only in the superclass case, and its target can be set only now that
		// the return has been created.
		if(gotoFinish != null)
			gotoFinish.setTarget(ret);
		if(info.getPersistentFields().length != 0){
			Iterator iter = finishes.iterator();
			while(iter.hasNext()){
				Instruction1_Branch goHome = (Instruction1_Branch)iter.next();
				goHome.setTarget(ret);
			}
			if(tableSwitch != null){
				// The switch covers relative numbers 0 to fields.length - 1; any other value goes
				// to defaultLabel.
				tableSwitch.setLowByte(0);
				tableSwitch.setHighByte(fields.length - 1);
				tableSwitch.setDefault(defaultLabel);
				tableSwitch.setJumpTargets(Instruction.toArray(starts));
			}
			starts.clear();
			finishes.clear();
		}
		codeAttribute.setInstructionBlock(Instruction.toArray(body));
		// Access flag 1 makes the method public but, unlike the other replace methods generated
		// here, not final, so subclasses can override it.
		JavaMethod.addMethod(info.getClassFile(),
							 1,
							 "jdoReplaceField",
							 new Class[]{Integer.TYPE},
							 null,
							 codeAttribute);
	}
}
