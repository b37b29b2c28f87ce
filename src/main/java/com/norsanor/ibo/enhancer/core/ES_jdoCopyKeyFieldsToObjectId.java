/*
 * Adds two jdoCopyKeyFieldsToObjectId methods to the enhanced class, each writing primary-key
 * values into an object id instance. The form taking an ObjectIdFieldSupplier fetches each key
 * value from the supplier by its absolute field number, and the one-argument form reads the values
 * from this instance's own fields. For application identity both first delegate to the
 * persistence-capable superclass with the same arguments, cast the object id argument to the
 * object id class, and assign its key fields in declaration order. Other identity types get a
 * method that just returns.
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

public class ES_jdoCopyKeyFieldsToObjectId extends AbstractEnhancerStep {

	public String supportedJDOVersion() {
		return "1.0";
	}

	public void execute(EnhancerInfo info) throws Exception {
		// Nothing is generated unless isBaseClassOrDeclareOID holds.
		if(info.isBaseClassOrDeclareOID()) {
			// copy with callbacks
			copyKeyFieldsViaSupplier(info);
		
			// copy direct
			copyKeyFieldsDirect(info);
		} 
	}

	private void copyKeyFieldsViaSupplier(EnhancerInfo info) throws Exception {
		Code_Attribute method = new Code_Attribute();
		method.setMaxLocals(8);
		method.setMaxStack(8);
		
		ClassFile classFile = info.getClassFile();
		
		List instructions = new ArrayList();
	
		// jdoCopyKeyFieldsToObjectId(fs,oic)
		//
		// if classnode has persistent-capable-superclass defined 
		// super.jdoCopyKeyFieldsToObjectId(fs,oic)
		//
		// for each object id field 
		//   ((classcast) oic).oid = fs.fetchXXXField(fieldnr);                          

		ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();

		// Only application identity copies keys; otherwise the emitted body is the lone RETURN.
		if (classNode.getIdentityType() == JDOIdentityType.APPLICATION) {

			if(classNode.getPersistenceCapableSuperclass() != null) {
				// push this, fs and oic
				instructions.add(Instruction0.create(Instruction.ALOAD_0));
				instructions.add(Instruction0.create(Instruction.ALOAD_1));
				// The superclass version gets the same supplier and object id, so inherited key
				// fields are filled before this class's.
				instructions.add(Instruction0.create(Instruction.ALOAD_2));
				instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL,
						ClassFileUtilities.getMethodInfo(info.getClassFile(), classNode.getPersistenceCapableSuperclass(),
						"jdoCopyKeyFieldsToObjectId",
						MethodDescriptor.toMethodDescriptor(new Class[] {PersistenceCapable.ObjectIdFieldSupplier.class,
						                                                 Object.class},
						                                                 null)
						)));
			}

			// push ALOAD_2
			// push checkcast	
			// store ASTORE_3

			instructions.add(Instruction0.create(Instruction.ALOAD_2));
			
            // The cast and every PUTFIELD target are resolved against this class, so a missing one
            // stops enhancement.
            String objectIdClass = classNode.getObjectIdClass();
            if (objectIdClass == null) {
                throw new JDOException("Object id class is missing");
            }
            // Class references in the constant pool need the internal slash form, so a.b.Key
            // becomes a/b/Key.
            objectIdClass = objectIdClass.replace('.', '/');
			instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
					ClassFileUtilities.getClassInfo(classFile, objectIdClass)));
			// Local 3 holds the cast object id for every copy built by createFieldCopyCode.
			instructions.add(Instruction0.create(Instruction.ASTORE_3));

			EnhancerInfo.PersistentField pf[] = info.getPersistentFields();
			// The index counts all persistent fields, keys or not, so a key's field number matches
			// its position among all persistent fields.
			for (int i = 0; i < pf.length; i++) {
				// for each field if primary key store to OID
				if (pf[i].isPrimaryKey()) {
					instructions.addAll(createFieldCopyCode(classFile, i,
							pf[i].getFieldName(), pf[i].getFieldType(), objectIdClass, info));
				}
			}
		}

		// return = RETURN
		instructions.add(Instruction0.create(Instruction.RETURN));
		
		method.setInstructionBlock(Instruction.toArray(instructions));
		// Access flag 1 makes this overload public; the null return type pairs with the void
		// RETURN.
		JavaMethod.addMethod(info.getClassFile(), 1, "jdoCopyKeyFieldsToObjectId",
				new Class[] { PersistenceCapable.ObjectIdFieldSupplier.class,
                          Object.class}, null, method);
	}

	/**
	 * Emits oid.fieldName = supplier.fetchXField(inheritedCount + idx); the object id is pushed
	 * first because PUTFIELD needs the target object beneath the value.
	 */
	private List createFieldCopyCode(ClassFile classFile, int idx,
			String fieldName, Class fieldType, String objectIdClass,
			EnhancerInfo info) throws Exception {
		List instructions = new ArrayList();

		// Copy field to OID object
		//

		// load object id
		instructions.add(Instruction0.create(Instruction.ALOAD_3));
		
		// load fieldsupplier
		instructions.add(Instruction0.create(Instruction.ALOAD_1));

		// calculate argument index for field
		instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
		InstructionUtilities.addSetIndexingInstructions(instructions, idx);
		// With 2 inherited fields and idx 0 the supplier is asked for field 2.
		instructions.add(Instruction0.create(Instruction.IADD));
		
		String methodName = ClassEnhancerUtils.createTypedMethodName("fetch", fieldType);
		Class returnType = ClassEnhancerUtils.createTypedReturnType(fieldType);
		
		Cp_Info m = ClassFileUtilities.getInterfaceMethodInfo(classFile,
				"javax.jdo.spi.PersistenceCapable$ObjectIdFieldSupplier",
				methodName,
				MethodDescriptor.toMethodDescriptor(new Class[] {
						int.class
				}, returnType));

		// The count of 2 covers the receiver and the int index; the returned value is not an
		// argument, so long and double need no extra slot here.
		instructions.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, m, 2));

		// object values must be cast to the field type
		if(returnType == Object.class) {
			// The verifier would reject storing a plain Object into a field of a narrower
			// reference type, so the value is cast to the field's class first.
			instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
					ClassFileUtilities.getClassInfo(classFile, fieldType)));
		}
		
		// The target field is looked up by the persistent field's name and type, so the object id
		// class needs a matching field or linking fails.
		Cp_Info f = JavaField.getOrCreateFieldInfo(classFile, objectIdClass, fieldName, fieldType);
		instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, f));


		return instructions;
	}

	/**
	 * Generates jdoCopyKeyFieldsToObjectId(Object), which sets ((IdClass) oic).f = this.f for each
	 * key field.
	 */
	private void copyKeyFieldsDirect(EnhancerInfo info) throws Exception {
		Code_Attribute method = new Code_Attribute();
		method.setMaxLocals(8);
		method.setMaxStack(8);

        ClassFile classFile = info.getClassFile();
		
		List instructions = new ArrayList();
	
		// jdoCopyKeyFieldsToObjectId(oic)
		//
		// if classnode has persistent-capable-superclass defined 
		// super.jdoCopyKeyFieldsToObjectId(oic)
		//
		// for each object id field 
		//   ((classcast) oic).oid = this.oid;                          
		ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();

		if (classNode.getIdentityType() == JDOIdentityType.APPLICATION) {

			if(classNode.getPersistenceCapableSuperclass() != null) {
				// push this and oic
				instructions.add(Instruction0.create(Instruction.ALOAD_0));
				instructions.add(Instruction0.create(Instruction.ALOAD_1));
				instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL,
						ClassFileUtilities.getMethodInfo(info.getClassFile(), classNode.getPersistenceCapableSuperclass(),
						"jdoCopyKeyFieldsToObjectId",
						MethodDescriptor.toMethodDescriptor(new Class[] {Object.class},
						                                                 null)
						)));
			}

			// push ALOAD_1
			// push checkcast	
			// store ASTORE_2

			instructions.add(Instruction0.create(Instruction.ALOAD_1));
			String objectIdClass = classNode.getObjectIdClass().replace('.', '/');
			instructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
					ClassFileUtilities.getClassInfo(classFile, objectIdClass)));
			// With this and oic as the only locals, slot 2 is free for the cast object id.
			instructions.add(Instruction0.create(Instruction.ASTORE_2));

			EnhancerInfo.PersistentField pf[] = info.getPersistentFields();
			for (int i = 0; i < pf.length; i++) {
				// for each field if primary key store to OID
				
				String fieldName = pf[i].getFieldName();

				// The object id is loaded before this, so after GETFIELD the stack holds target
				// then value, the order PUTFIELD requires.
				if (pf[i].isPrimaryKey()) {
					// push cast oid
					instructions.add(Instruction0.create(Instruction.ALOAD_2));

					// push this
					instructions.add(Instruction0.create(Instruction.ALOAD_0));
					Cp_Info f = pf[i].getFieldRefInfo();
					instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, f));
					
					Cp_Info f2 = JavaField.getOrCreateFieldInfo(classFile, objectIdClass, fieldName, pf[i].getFieldType());
					instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, f2));
				}
			}
		}

		// return = RETURN
		instructions.add(Instruction0.create(Instruction.RETURN));
		
		method.setInstructionBlock(Instruction.toArray(instructions));
		// Unlike the protected direct form in the FromObjectId step, access flag 1 makes this
		// overload public.
		JavaMethod.addMethod(info.getClassFile(), 1, "jdoCopyKeyFieldsToObjectId",
				new Class[] { Object.class}, null, method);
	}
}
