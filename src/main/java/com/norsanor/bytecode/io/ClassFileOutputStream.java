/*
 * Serializes a ClassFile to a DataOutput in class-file order: magic, versions, constant pool,
 * access flags, this and super class indexes, interfaces, fields, methods and attributes. Each
 * table is written as a u2 count followed by its entries. The entries are passed to the Segment_*
 * writers, which turn object references back into pool indexes through the same ClassFile.
 */
package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.Method_Info;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Represents a .CLASS FILEOutputStream. <br>
 * contents of a .CLASS FILE Object. <br>
 * 
 */

public class ClassFileOutputStream{

	public ClassFileOutputStream(DataOutput out){
		dout = out;
	}

	public void writeClassFile(ClassFile cf) throws IOException{
		// magic number
		dout.writeInt(0xCAFEBABE);

		// minor_version (u2)
		dout.writeShort(cf.getMinorVersion());

		// major_version (u2)
		dout.writeShort(cf.getMajorVersion());

		// constant_pool_count (u2) and constant_pool (cp_info)
		Cp_Info[] constantPool = cf.getCpInfoArray();
		// The full array length is written as the count, but slot 0 is skipped by the loop,
		// because pool indexes start at 1.
		dout.writeShort(constantPool.length);
		Segment_CpInfo cpInfoSegment = new Segment_CpInfo();
		for(int i = 1; i < constantPool.length; i++){
			cpInfoSegment.write(dout, constantPool[i], cf);
		}

		// access_flags (u2)
		dout.writeShort(cf.getAccessFlagsMask());

		// this_class (u2)
		dout.writeShort(cf.getThisClass());

		// super_class (u2)
		dout.writeShort(cf.getSuperClass());

		// interfaces
		Integer[] interface_info = cf.getInterfaceInfoArray();
		// writeShort keeps only the low 16 bits of each count and index.
		dout.writeShort(interface_info.length);
		for(int i = 0; i < interface_info.length; i++){
			dout.writeShort(interface_info[i].intValue());
		}

		// fields (field_info)
		Field_Info[] field_info = cf.getFieldInfoArray();
		dout.writeShort(field_info.length);
		Segment_FieldInfo field_info_segment = new Segment_FieldInfo();
		for(int i = 0; i < field_info.length; i++){
			field_info_segment.write(dout, field_info[i], cf);
		}

		// methods (method_info)
		Method_Info[] method_info = cf.getMethodInfoArray();
		dout.writeShort(method_info.length);
		Segment_MethodInfo method_info_segment = new Segment_MethodInfo();
		for(int i = 0; i < method_info.length; i++){
			method_info_segment.write(dout, method_info[i], cf);
		}

		// attributes (attribute_info)
		Attribute_Info[] attribute_info = cf.getAttributeInfoArray();
		dout.writeShort(attribute_info.length);

		Segment_AttributeInfo attribute_info_segment = new Segment_AttributeInfo();
		for(int i = 0; i < attribute_info.length; i++){
			attribute_info_segment.write(dout, attribute_info[i], cf);
		}

	}

	/**
	 * This is the destination set in the constructor, and every write goes straight to it.
	 */
	private DataOutput dout;
}
