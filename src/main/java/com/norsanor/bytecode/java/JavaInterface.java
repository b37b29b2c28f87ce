/*
 * Declares that a generated class implements an interface by adding a Utf8 name entry and a Class
 * entry to the constant pool, then recording the Class entry's index in the interface list.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;

/**
 * A collection of static utility methods for the Java language.
 */
public class JavaInterface {
	private static final boolean DEBUG= false;

	public static void addInterface(ClassFile classFile, Class interfaceClass)
	{
		if(!interfaceClass.isInterface())
			throw new RuntimeException(""+interfaceClass+" is not an interface.");

		CONSTANT_Utf8_Info cpInfo = new CONSTANT_Utf8_Info();
		String s = interfaceClass.getName();
		// Class files use slashes, so java.io.Serializable is stored as java/io/Serializable.
		cpInfo.setUtf8String(s.replace('.','/'));
		int cpiName = classFile.addCpInfo(cpInfo);

		CONSTANT_Class_Info cpClassInfo = new CONSTANT_Class_Info();
		cpClassInfo.setNameIndex(cpiName);
		int cpiClass = classFile.addCpInfo(cpClassInfo);
		Integer interface_entry = new Integer(cpiClass);

		classFile.addInterfaceInfo(interface_entry);
	}
}
