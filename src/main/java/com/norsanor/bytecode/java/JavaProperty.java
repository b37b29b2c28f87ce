/*
 * Generates a JavaBeans-style property: a private field plus a public setter and getter whose
 * bytecode writes or reads that field on this. addProperty creates the field first because both
 * accessors are built around the Fieldref it returns.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Method_Info;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

public class JavaProperty {
	public static void addProperty(ClassFile cf, String propertyName, Class propertyType)
	{
		// 2 = private
		CONSTANT_Fieldref_Info fieldInfo =
			JavaField.addField(cf, 2, Introspector.decapitalize(propertyName), propertyType);
		addSetPropertyMethod(cf, propertyName, propertyType, fieldInfo);
		addGetPropertyMethod(cf, propertyName, propertyType, fieldInfo);

	}
	public static Method_Info addSetPropertyMethod(ClassFile cf, String propertyName, Class propertyType, CONSTANT_Fieldref_Info fieldInfo)
	{
		Code_Attribute codeAttribute = new Code_Attribute();
		// A long or double argument takes two slots.
		int size = propertyType == long.class || propertyType == double.class ? 3 : 2;
		codeAttribute.setMaxLocals(size);
		codeAttribute.setMaxStack(size);
		List al = new ArrayList();

		// Pushes this and then the argument. putfield pops both, which is why max stack is their size.
		al.add(Instruction0.create(Instruction.ALOAD_0));
		// Slot 1 holds the single argument, loaded with the instruction chosen for its type.
		al.add(InstructionUtilities.createTypedLOAD(propertyType, 1));

		al.add(Instruction1_Cp.create(Instruction.PUTFIELD, fieldInfo));

		// A plain RETURN, as the setter returns nothing.
		al.add(Instruction0.create(Instruction.RETURN));

		codeAttribute.setInstructionBlock(Instruction.toArray(al));

		// 1 = public
		return JavaMethod.addMethod(cf, 1, "set" +  propertyName, new Class[] { propertyType}, null, codeAttribute);
	}

	public static Method_Info addGetPropertyMethod(ClassFile cf, String propertyName, Class propertyType, CONSTANT_Fieldref_Info fieldInfo)
	{
		Code_Attribute codeAttribute = new Code_Attribute();
		codeAttribute.setMaxLocals(1);
		// Only this is a local; the stack needs two slots because getfield on a long or double
		// replaces the one-slot reference with a two-slot value.
		codeAttribute.setMaxStack(2);
		List al = new ArrayList();

		al.add(Instruction0.create(Instruction.ALOAD_0));

		al.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));

		al.add(InstructionUtilities.createTypedRETURN(propertyType));

		codeAttribute.setInstructionBlock(Instruction.toArray(al));

		// 1 = public
		return JavaMethod.addMethod(cf, 1, "get" +  propertyName, null, propertyType, codeAttribute);
	}
}
