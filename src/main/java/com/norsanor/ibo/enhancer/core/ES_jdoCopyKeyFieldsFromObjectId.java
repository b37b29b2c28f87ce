/*
 * Adds two jdoCopyKeyFieldsFromObjectId methods to the class being enhanced by building their
 * bytecode as instruction lists and attaching them to the class file held by EnhancerInfo. The
 * public two-argument form hands each primary-key value of the object id to an
 * ObjectIdFieldConsumer. The protected one-argument form assigns those values straight into this
 * instance's fields. For application identity both first call the persistence-capable superclass's
 * version, then cast the object id argument to the configured object id class and process key
 * fields in declaration order; for any other identity type the body is a bare RETURN.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaField;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

public class ES_jdoCopyKeyFieldsFromObjectId extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}
	
	public void execute(EnhancerInfo info) throws Exception {
		// Both methods are generated only when isBaseClassOrDeclareOID holds; otherwise this step
		// leaves the class file untouched.
		if(info.isBaseClassOrDeclareOID()) {
			// copy with callbacks
			copyKeyFieldsViaConsumer(info);
			
			// copy direct
			copyKeyFieldsDirect(info);
		}
	}
	
	private void copyKeyFieldsViaConsumer(EnhancerInfo info) throws Exception {
		Code_Attribute method = new Code_Attribute();
		// These fixed bounds exceed what the body needs: four locals (this, fc, oic, the cast
		// object id) and at most four stack slots, reached while a long or double key sits above
		// the consumer and index.
		method.setMaxLocals(8);
		method.setMaxStack(8);
		
		ClassFile classFile = info.getClassFile();
		
		List instructions = new ArrayList();
	
		// jdoCopyKeyFieldsFromObjectId(fc,oic)
		//
		// if classnode has persistent-capable-superclass defined 
		// super.jdoCopyKeyFieldsFromObjectId(fc,oic)

		ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();

		// Without application identity there are no key fields to copy, so the generated method
		// holds only the trailing RETURN.
		if (classNode.getIdentityType() == JDOIdentityType.APPLICATION) {

			if(classNode.getPersistenceCapableSuperclass() != null) {
				// push this, fc and oic
				instructions.add(Instruction0.create(Instruction.ALOAD_0));
				// Slots 1 and 2 hold the consumer and the object id, so the superclass call
				// receives the caller's own arguments and handles the inherited key fields before
				// this class's.
				instructions.add(Instruction0.create(Instruction.ALOAD_1));
				instructions.add(Instruction0.create(Instruction.ALOAD_2));
				instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL,
						ClassFileUtilities.getMethodInfo(info.getClassFile(), classNode.getPersistenceCapableSuperclass(),
						"jdoCopyKeyFieldsFromObjectId",
						MethodDescriptor.toMethodDescriptor(new Class[] {PersistenceCapable.ObjectIdFieldConsumer.class,
						                                                 Object.class},
						                                                 null)
						)));
			}

			// push ALOAD_2
			// push checkcast	
			// store ASTORE_3

			instructions.add(Instruction0.create(Instruction.ALOAD_2));
			
            // The cast and every field reference below are resolved against this class, so
            // enhancement stops if none is configured.
            String objectIdClass = classNode.getObjectIdClass();
            if (objectIdClass == null) {
                throw new JDOException("Object id class is missing");
            }
            // Constant-pool class entries use the internal slash form, so a.b.Key becomes a/b/Key.
            objectIdClass = objectIdClass.replace('.', '/');
			instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
					ClassFileUtilities.getClassInfo(classFile, objectIdClass)));
			// Slot 3 is the first local free after this, fc and oic; every field copy reloads the
			// cast object id from it.
			instructions.add(Instruction0.create(Instruction.ASTORE_3));

			EnhancerInfo.PersistentField pf[] = info.getPersistentFields();
			// The index counts every persistent field, not just keys, so with fields name and id
			// only id produces code, and it uses index 1.
			for (int i = 0; i < pf.length; i++) {
				// for each field if primary key store from OID
				if (pf[i].isPrimaryKey()) {
					instructions.addAll(createFieldCopyCode(classFile, i,
							pf[i].getFieldName(), pf[i].getFieldType(), objectIdClass, info));
				}
			}
		}

		// return = RETURN
		instructions.add(Instruction0.create(Instruction.RETURN));
		
		method.setInstructionBlock(Instruction.toArray(instructions));
		// Access flag 1 makes this overload public, and the null return type matches the void
		// RETURN emitted above.
		JavaMethod.addMethod(info.getClassFile(), 1, "jdoCopyKeyFieldsFromObjectId",
				new Class[] { PersistenceCapable.ObjectIdFieldConsumer.class,
                      Object.class}, null, method);
		
	}

	/**
	 * Emits consumer.storeXField(inheritedCount + idx, oid.fieldName) for one key field, expecting
	 * the consumer in local 1 and the cast object id in local 3.
	 */
	private List createFieldCopyCode(ClassFile classFile, int idx,
			String fieldName, Class fieldType, String objectIdClass,
			EnhancerInfo info) throws Exception {
		List instructions = new ArrayList();

		// Copy field from OID object
		//

		// load object id consumer
		instructions.add(Instruction0.create(Instruction.ALOAD_1));

		// calculate argument index for field
		instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
		// Adding idx to the inherited field count gives the absolute field number; with 3
		// inherited fields and idx 2 the consumer receives 5.
		InstructionUtilities.addSetIndexingInstructions(instructions, idx);
		instructions.add(Instruction0.create(Instruction.IADD));
		
		// load object id
		instructions.add(Instruction0.create(Instruction.ALOAD_3));
		
		// fetch field from oid class
		Cp_Info f = JavaField.getOrCreateFieldInfo(classFile, objectIdClass, fieldName, fieldType);
		instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, f));
		
		// Both the method name and its value parameter type follow the field type, giving a
		// descriptor of (int, value type) returning void.
		String methodName = ClassEnhancerUtils.createTypedMethodName("store", fieldType);
		Class creturnType = ClassEnhancerUtils.createTypedReturnType(fieldType);
		
		Cp_Info m = ClassFileUtilities.getInterfaceMethodInfo(classFile,
				"javax.jdo.spi.PersistenceCapable$ObjectIdFieldConsumer",
				methodName,
				MethodDescriptor.toMethodDescriptor(new Class[] {
						int.class, creturnType
				}, null));

		// long and double values take two argument slots
		int numArgs = 3;
		if (fieldType == long.class || fieldType == double.class)
			numArgs++;
		
		// INVOKEINTERFACE counts argument slots including the receiver: consumer, int index and
		// value give 3, and a long or double value takes one more for 4.
		instructions.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, m, numArgs));

		return instructions;
	}
	
	/**
	 * Generates the protected jdoCopyKeyFieldsFromObjectId(Object), which sets this.f = ((IdClass)
	 * oic).f for each key field.
	 */
	private void copyKeyFieldsDirect(EnhancerInfo info) throws Exception {
		Code_Attribute method = new Code_Attribute();
		method.setMaxLocals(8);
		method.setMaxStack(8);
		
		ClassFile classFile = info.getClassFile();
		
		List instructions = new ArrayList();
	
		// jdoCopyKeyFieldsFromObjectId(oic)
		//
		// if classnode has persistent-capable-superclass defined 
		// super.jdoCopyKeyFieldsFromObjectId(oic)
		//
		// checkcast the argument to the object id class
		// for each object id field 
		//   this.oid = ((classcast) oic).oid;                     

		ClassMappingMetadata classNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());
		// Metadata here comes from the mapping provider for this class; if none exists enhancement
		// stops with a JDOException naming the class.
		if(classNode == null) {
			throw new JDOException("Metadata for class not found: " + info.getThisClass());
		}

		if (classNode.getIdentityType() == JDOIdentityType.APPLICATION) {

			if(classNode.getPersistenceCapableSuperclass() != null) {
				// push this and oic
				instructions.add(Instruction0.create(Instruction.ALOAD_0));
				instructions.add(Instruction0.create(Instruction.ALOAD_1));
				instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL,
						ClassFileUtilities.getMethodInfo(info.getClassFile(), classNode.getPersistenceCapableSuperclass(),
						"jdoCopyKeyFieldsFromObjectId",
						MethodDescriptor.toMethodDescriptor(new Class[] {Object.class },
						                                                 null)
						)));
			}

			// push ALOAD_1
			// push checkcast	
			instructions.add(Instruction0.create(Instruction.ALOAD_1));

			String objectIdClass = classNode.getObjectIdClass().replace('.', '/');
			instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
					ClassFileUtilities.getClassInfo(classFile, objectIdClass)));
			// With only this and oic as parameters, slot 2 is the first free local for the cast
			// object id.
			instructions.add(Instruction0.create(Instruction.ASTORE_2));

			EnhancerInfo.PersistentField pf[] = info.getPersistentFields();
			for (int i = 0; i < pf.length; i++) {
				String fieldName = pf[i].getFieldName();
				// No field numbers are involved here, so non-key fields are simply skipped and key
				// fields are copied in declaration order.
				if (pf[i].isPrimaryKey()) {
					// push this
					instructions.add(Instruction0.create(Instruction.ALOAD_0));

					// push cast oid
					instructions.add(Instruction0.create(Instruction.ALOAD_2));
					
					Cp_Info f = JavaField.getOrCreateFieldInfo(classFile, objectIdClass, fieldName, pf[i].getFieldType());
					instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, f));

					// This reference comes from the persistent field and names this class's field,
					// while the source reference names the object id class.
					Cp_Info f2 = pf[i].getFieldRefInfo();
					instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, f2));
				}
			}
		}

		// return = RETURN
		instructions.add(Instruction0.create(Instruction.RETURN));
		
		method.setInstructionBlock(Instruction.toArray(instructions));
		// Access flag 4 makes this overload protected, unlike the public consumer form.
		JavaMethod.addMethod(info.getClassFile(), 4, "jdoCopyKeyFieldsFromObjectId",
				new Class[] { Object.class}, null, method);
	}
}
