/*
 * Reads and writes attribute_info structures by dispatching on the attribute's name. Names with a
 * registered handler are passed to it, and any other attribute is kept as raw bytes in an
 * Unknown_Attribute so that it can be written back unchanged. The name is resolved through the
 * constant pool on read and turned back into an index on write.
 */
package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Unknown_Attribute;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Segment_AttributeInfo{
	private final static boolean DEBUG = false;

	// map for attribute handlers, keyed by attribute name
	private static Map attributeHandler;
	
	public Segment_AttributeInfo(){
		// The handler map is static and is filled by the first constructor call, so all instances
		// share the same handlers.
		if(attributeHandler==null){
			attributeHandler = new HashMap();
			attributeHandler.put("Code", new Segment_CodeAttribute());
			attributeHandler.put("Exceptions", new Segment_ExceptionsAttribute());
		}
	}

	public Object read(ClassFileInputStream is, DataInput din, ClassFile classFile)
															throws IOException{
		CONSTANT_Utf8_Info tagID = (CONSTANT_Utf8_Info) classFile.getCpInfoAt(din.readUnsignedShort());
		Attribute_Info retValue;

		Segment_Attribute_Handler handler = (Segment_Attribute_Handler) attributeHandler.get(tagID.getUtf8String());
		if(handler != null){
			retValue = (Attribute_Info) handler.read(is, din, classFile);
		} else{
			// no handler: keep the raw attribute bytes
			retValue = new Unknown_Attribute();
			// Handlers read attribute_length themselves. Here the u4 length sizes the array that
			// readFully fills.
			int attribute_length = din.readInt();
			byte[] info = new byte[attribute_length];
			din.readFully(info);
			((Unknown_Attribute) retValue).setInfo(info);
		}
		retValue.setNameIndex(tagID);

		return retValue;
	}

	public void write(DataOutput dout, Attribute_Info value, ClassFile classFile) throws IOException{
		// STEP 1: attribute_name_index (u2)
		dout.writeShort(classFile.getCpInfoIndex(value.getNameIndex()));

		// STEP 2: handler for attribute data
		Segment_Attribute_Handler handler = (Segment_Attribute_Handler) attributeHandler.get(value.getNameIndex().getUtf8String());
		if(handler != null){
			handler.write(dout, value, classFile);
		} else{
			// Any attribute whose name has no handler must be an Unknown_Attribute, or this cast
			// fails.
			Unknown_Attribute unknownValue = (Unknown_Attribute) value;

			// attribute_length (u4)
			dout.writeInt(unknownValue.getInfo().length);
			// info (info)
			dout.write(unknownValue.getInfo());
		}
	}

}
