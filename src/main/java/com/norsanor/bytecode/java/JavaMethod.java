/*
 * Finds methods in a class file being built and adds new ones together with a Methodref that
 * points back at the generating class. A method is identified by its name plus a descriptor built
 * from parameter and return classes; findMethod compares both, and addMethod stores the same Utf8
 * entries in the Method_Info and indexes them from a new NameAndType entry.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;

public class JavaMethod {
	private static final boolean DEBUG = false;

	public static Method_Info findMethod(
		ClassFile cf,
		String name,
		Class[] params,
		Class returnParameter)
	{
		Method_Info retValue = null;

		String paramCode = MethodDescriptor.toMethodDescriptor(params,returnParameter);

		Method_Info[] info = cf.getMethodInfoArray();

		for(int i=0; i<info.length;i++)
		{
			CONSTANT_Utf8_Info methodNameInfo = info[i].getNameIndex();
			CONSTANT_Utf8_Info methodParamInfo = info[i].getDescriptorIndex();

			// Overloads differ only in descriptor, so matching on both picks a single overload; no
			// match leaves the result null.
			if(methodNameInfo.getUtf8String().equals(name) && methodParamInfo.getUtf8String().equals(paramCode))
			{
				retValue = info[i];
				break;
			}
		}
		return retValue;
	}

	public static Method_Info addMethod(ClassFile cf, int accessFlags, String name, Class[] params, Class retValue, Code_Attribute codeAttribute)
	{
		Method_Info methodInfo = new Method_Info();
		methodInfo.setAccessFlags(accessFlags);

		CONSTANT_Utf8_Info methodName = cf.getUtf8Info(name);
		methodInfo.setNameIndex(methodName);

		CONSTANT_Utf8_Info methodDescriptor = cf.getUtf8Info(MethodDescriptor.toMethodDescriptor(params, retValue));
		methodInfo.setDescriptorIndex(methodDescriptor);

		/*	Adding a method to the class requires adding the code to the attribute. */

		CONSTANT_Utf8_Info codeInfo = cf.getUtf8Info("Code");
		// The caller's Code_Attribute is changed in place: it gets the Utf8 entry "Code", the name
		// by which the JVM recognizes a method body.
		codeAttribute.setNameIndex(codeInfo);
		methodInfo.addAttribute(codeAttribute);

		cf.addMethodInfo(methodInfo);

		/*	Now, add cp_info items */

		CONSTANT_Utf8_Info cpInfo = new CONSTANT_Utf8_Info();

		// The numeric indices for the NameAndType come from these addCpInfo calls, while the
		// Method_Info above holds the entry objects themselves.
		int methodNameIndex = cf.addCpInfo(methodName);
		int methodDescriptorIndex = cf.addCpInfo(methodDescriptor);

		CONSTANT_Methodref_Info cpMethodRefInfo = new CONSTANT_Methodref_Info();

		CONSTANT_NameAndType_Info cpNameAndTypeInfo = new CONSTANT_NameAndType_Info();
		cpNameAndTypeInfo.setNameIndex(methodNameIndex);
		cpNameAndTypeInfo.setDescriptorIndex(methodDescriptorIndex);
		int cpiNameAndType = cf.addCpInfo(cpNameAndTypeInfo);

		cpMethodRefInfo.setClassIndex(cf.getThisClass());
		cpMethodRefInfo.setNameAndTypeIndex(cpiNameAndType);

		cf.addCpInfo(cpMethodRefInfo);

		return methodInfo;
	}
}
