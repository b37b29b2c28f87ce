/*
 * Finds or creates the constant-pool and field-table entries that describe a field of a class file
 * under construction. A Fieldref is either found by scanning the pool or built bottom-up: Utf8
 * entries for name and descriptor, then a NameAndType entry holding their indices, then the
 * Fieldref holding the NameAndType and Class indices. Field_Info records keep the Utf8 entry
 * objects themselves, whereas pool entries keep numeric indices taken from the ClassFile.
 * findField only reads; the other two methods add entries.
 */
package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.FieldDescriptor;
import com.norsanor.bytecode.cff.Field_Info;

public class JavaField {
	private static final boolean DEBUG = false;

	public static CONSTANT_Fieldref_Info getOrCreateFieldInfo(
		ClassFile cf,
		String className,
		String fieldName,
		Class fieldType)
	{
		CONSTANT_Fieldref_Info retValue = null;

		Cp_Info[] info = cf.getCpInfoArray();	//Find it in the constant pool.

		for(int i=0; i < info.length; i++)
		{
			// instanceof is false for null, so empty pool slots are skipped.
			if(info[i] instanceof CONSTANT_Fieldref_Info)
			{
				CONSTANT_Fieldref_Info fieldInfo = (CONSTANT_Fieldref_Info) info[i];
				// These casts assume each Fieldref points at a Class and a NameAndType entry, and
				// those at Utf8 entries; a pool shaped otherwise throws ClassCastException.
				CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info) cf.getCpInfoAt(fieldInfo.getClassIndex());
				CONSTANT_NameAndType_Info nameInfo = (CONSTANT_NameAndType_Info) cf.getCpInfoAt(fieldInfo.getNameAndTypeIndex());
				CONSTANT_Utf8_Info classNameInfo = (CONSTANT_Utf8_Info) cf.getCpInfoAt(classInfo.getNameIndex());
				CONSTANT_Utf8_Info fieldNameInfo = (CONSTANT_Utf8_Info) cf.getCpInfoAt(nameInfo.getNameIndex());
				CONSTANT_Utf8_Info fieldDescriptorInfo = (CONSTANT_Utf8_Info) cf.getCpInfoAt(nameInfo.getDescriptorIndex());

				// A match needs the exact stored class name and field name; fieldType plays no
				// part in the search and only shapes the descriptor of a newly built entry.
				if(classNameInfo.getUtf8String().equals(className))
					if(fieldNameInfo.getUtf8String().equals(fieldName))
					{
						retValue = fieldInfo;
						break;
					}
			}
		}

		if(retValue == null)
		{
			CONSTANT_Utf8_Info fieldNameInfo = cf.getUtf8Info(fieldName);
			CONSTANT_Utf8_Info fieldDescriptorInfo = cf.getUtf8Info(FieldDescriptor.toFieldDescriptor(fieldType));

			CONSTANT_Class_Info classInfo = ClassFileUtilities.getClassInfo(cf, className);

			CONSTANT_NameAndType_Info nameInfo = new CONSTANT_NameAndType_Info();

			nameInfo.setDescriptorIndex(cf.getCpInfoIndex(fieldDescriptorInfo));
			nameInfo.setNameIndex(cf.getCpInfoIndex(fieldNameInfo));
			// The NameAndType entry is added before its index is asked for when the Fieldref is
			// filled in, so getCpInfoIndex can find it.
			cf.addCpInfo(nameInfo);

			retValue = new CONSTANT_Fieldref_Info();
			retValue.setNameAndTypeIndex(cf.getCpInfoIndex(nameInfo));
			retValue.setClassIndex(cf.getCpInfoIndex(classInfo));
			cf.addCpInfo(retValue);

		}

		return retValue;
	}

	public static Field_Info findField(
		ClassFile cf,
		String name,
		Class type)
	{
		Field_Info retValue = null;

		String paramCode = FieldDescriptor.toFieldDescriptor(type);

		Field_Info[] info = cf.getFieldInfoArray();

		for(int i=0; i<info.length;i++)
		{
			CONSTANT_Utf8_Info fieldNameInfo = info[i].getNameIndex();
			CONSTANT_Utf8_Info fieldParamInfo = info[i].getDescriptorIndex();

			if(fieldNameInfo.getUtf8String().equals(name) && fieldParamInfo.getUtf8String().equals(paramCode))
			{
				retValue = info[i];
				break;
			}
		}
		return retValue;
	}
	/**
	 * Declares a new field on the class being built and returns a Fieldref naming it on that
	 * class; this method does no lookup, so repeated calls add further field and pool entries.
	 */
	public static CONSTANT_Fieldref_Info addField(ClassFile cf, int accessFlags, String fieldName, Class fieldType)
	{
		CONSTANT_Utf8_Info cpInfo = cf.getUtf8Info(fieldName);
		int cpiName = cf.getCpInfoIndex(cpInfo);
		CONSTANT_Utf8_Info cpDescriptor = cf.getUtf8Info(FieldDescriptor.toFieldDescriptor(fieldType));
		int cpiDescriptor = cf.getCpInfoIndex(cpDescriptor);

		Field_Info fieldInfo = new Field_Info();
		fieldInfo.setAccessFlags(accessFlags);
		fieldInfo.setNameIndex(cpInfo);
		fieldInfo.setDescriptorIndex(cpDescriptor);

		cf.addFieldInfo(fieldInfo);

		CONSTANT_NameAndType_Info nameandtypeInfo =
			new CONSTANT_NameAndType_Info();
		nameandtypeInfo.setNameIndex(cpiName);
		nameandtypeInfo.setDescriptorIndex(cpiDescriptor);

		int cpiNameAndType = cf.addCpInfo(nameandtypeInfo);

		CONSTANT_Fieldref_Info fieldrefInfo = new CONSTANT_Fieldref_Info();

		fieldrefInfo.setClassIndex(cf.getThisClass());
		fieldrefInfo.setNameAndTypeIndex(cpiNameAndType);

		cf.addCpInfo(fieldrefInfo);

		return fieldrefInfo;
	}
}
