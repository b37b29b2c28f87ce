/*
 * Defines the contract for per-attribute readers and writers. Each is called after the name index
 * has been handled, so it reads or writes attribute_length and the body.
 */
package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.ClassFile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Segment_Attribute_Handler{
	public Object read(ClassFileInputStream is, DataInput din, ClassFile classFile)
															throws IOException;

	public void write(DataOutput dout, Attribute_Info attribute, ClassFile classFile)
															throws IOException;
}
