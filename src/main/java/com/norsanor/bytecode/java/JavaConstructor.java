/*
 * Builds a constructor for the class being generated: a Method_Info named <init> whose descriptor
 * comes from the parameter types, carrying the caller's code attribute. The method is added to the
 * class file, and a NameAndType plus Methodref entry pointing at this class is then put in the
 * constant pool.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;

/**
 * Adds constructor definitions to a class file.
 */
public class JavaConstructor {
	private static final boolean DEBUG = false;

	/**
	 * Adds a constructor with the given code attribute and registers its 
	 * method reference in the constant pool.
	 * 
	 * @param cf 
	 * @param accessFlags
	 * @param parms
	 * @param codeAttribute
	 * @return the added method info
	 */
	public static Method_Info addConstructor(ClassFile cf, int accessFlags, Class[] parms, Code_Attribute codeAttribute) {
		Method_Info methodInfo = new Method_Info();
		methodInfo.setAccessFlags(accessFlags);
		CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info) cf.getCpInfoAt(cf.getThisClass());
		CONSTANT_Utf8_Info className = (CONSTANT_Utf8_Info) cf.getCpInfoAt(classInfo.getNameIndex());
		String usedName = "<init>";
		CONSTANT_Utf8_Info methodName = cf.getUtf8Info(usedName);
		methodInfo.setNameIndex(methodName);
		// A null return type is passed for the constructor's result, as the <init> lookups in
		// InstructionUtilities also do.
		CONSTANT_Utf8_Info methodDescriptor = cf.getUtf8Info(MethodDescriptor.toMethodDescriptor(parms, null));
		methodInfo.setDescriptorIndex(methodDescriptor);
		CONSTANT_Utf8_Info codeInfo = cf.getUtf8Info("Code");
		// The caller's code attribute is changed in place: it is given the "Code" name index
		// before being attached.
		codeAttribute.setNameIndex(codeInfo);
		methodInfo.addAttribute(codeAttribute);
		cf.addMethodInfo(methodInfo);

		CONSTANT_Utf8_Info utfInfo = new CONSTANT_Utf8_Info();
		// The name and descriptor are added to the pool to get the indexes that the NameAndType
		// entry refers to.
		int methodNameIndex = cf.addCpInfo(methodName);
		int methodDescriptorIndex = cf.addCpInfo(methodDescriptor);

		CONSTANT_Methodref_Info cpMethodRefInfo = new CONSTANT_Methodref_Info();
		CONSTANT_NameAndType_Info cpNameAndTypeInfo = new CONSTANT_NameAndType_Info();
		cpNameAndTypeInfo.setNameIndex(methodNameIndex);
		cpNameAndTypeInfo.setDescriptorIndex(methodDescriptorIndex);
		int cpiNameAndType = cf.addCpInfo(cpNameAndTypeInfo);

		// The reference's class is this class's own pool index, so it names the constructor just
		// added.
		cpMethodRefInfo.setClassIndex(cf.getThisClass());
		cpMethodRefInfo.setNameAndTypeIndex(cpiNameAndType);
		cf.addCpInfo(cpMethodRefInfo);

		return methodInfo;
	}
}
