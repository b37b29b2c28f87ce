package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Implementation of the Code_attribute <br>
 * 
 */

public class Segment_CodeAttribute implements Segment_Attribute_Handler{

	private final static boolean DEBUG = false;

	public Object read(ClassFileInputStream is, DataInput din, ClassFile classFile)
															throws IOException{

		// attribute_length is read and discarded; write recomputes it from the attribute.
		Code_Attribute retValue = new Code_Attribute();
		// attribute_length (u4): skip
		din.readInt();

		// max_stack (u2)
		retValue.setMaxStack(din.readShort());

		// max_locals (u2)
		retValue.setMaxLocals(din.readShort());

		if(is.isDecodeInstructionBlock()){
			// read code as instruction block
			Segment_InstructionBlock sib = new Segment_InstructionBlock();
			// fromBytecode starts at code_length and must consume it together with the code bytes,
			// just as the else branch does.
			Instruction[] codeBlock = sib.fromBytecode(din, classFile);
			retValue.setInstructionBlock(codeBlock);
		}else{
			// code_length (u4)
			// code (u1)
			int code_length = din.readInt();
			byte[] code = new byte[code_length];
			din.readFully(code);
			retValue.setInstructionArray(code);
		}
		
		// exception_table_length (u2)
		// exception_table
		int exception_table_length = din.readShort();
		for(int i = 0; i < exception_table_length; i++){

			Code_Attribute.Exception_Table_Entry table_entry = retValue.createException_Table_Entry();
			table_entry.setStartPC(din.readUnsignedShort());
			table_entry.setEndPC(din.readUnsignedShort());
			table_entry.setHandlerPC(din.readUnsignedShort());
			table_entry.setCatchType(classFile.getCpInfoAt(din.readUnsignedShort()));
			
			// Decoding runs only in block mode, and only after the start, end and handler PCs are
			// set.
			if(is.isDecodeInstructionBlock()){
				// create InstructionBlock
				table_entry.decode();
			}
			retValue.addExceptionTableEntry(table_entry); 
		}

		// attributes_count (u2)
		// attributes (attribute_info)
		int attributes_count = din.readUnsignedShort();
		Segment_AttributeInfo attrInfo = new Segment_AttributeInfo();
		// Nested attributes get the same stream, so the decode setting applies to them as well.
		for(int i = 0; i < attributes_count; i++){
			retValue.addAttributeInfo(
				(Attribute_Info) attrInfo.read(is, din, classFile));

		}

		return retValue;
	}

	public void write(DataOutput dout, Attribute_Info attribute, ClassFile classFile)
															throws IOException{
		Code_Attribute value = (Code_Attribute)attribute;

		// STEP 1: attribute_name_index is written by Segment_AttributeInfo

		// prepare Instructions from block if necessary
		if(!value.isInstructionArray()){
			Instruction[] iBlock = value.getInstructionBlock();
			// Must run in ascending order, since each switch's padding depends on the lengths of
			// all earlier instructions, including the padding of earlier switches. It must also
			// finish before getLength and getCodeLength are written.
			for(int i = 0;i<iBlock.length;i++){
				iBlock[i].prepare(i, iBlock);	
			}
		}

		// STEP 2: attribute_length
		dout.writeInt(value.getLength());

		// STEP 3: max_stack
		dout.writeShort(value.getMaxStack());

		// STEP 4: max_locals
		dout.writeShort(value.getMaxLocals());
		
		// STEP 5: code_length
		// we set code_length by the actual recalculated possible change in bytecodes
		// therefore we directly use getCodeLength() here
		dout.writeInt(value.getCodeLength());

		// create and write code array
		// code (u1)
		// output can be created without InstructionBlock decoding
		if(value.isInstructionArray()){
			// Raw bytes are written exactly as read, and no padding is recalculated.
			dout.write(value.getInstructionArray());
		}else{
			Segment_InstructionBlock sib = new Segment_InstructionBlock();
			sib.toBytecode(dout, classFile, value.getInstructionBlock());
		}
		
		// STEP 6: exception_table_length (u2)
		// STEP 7: exception_table
		Code_Attribute.Exception_Table_Entry[] exception_table = value.getExceptionTable();
		dout.writeShort(exception_table.length);
		for(int i = 0; i < exception_table.length; i++){
			dout.writeShort(exception_table[i].getStartPC());
			dout.writeShort(exception_table[i].getEndPC());
			dout.writeShort(exception_table[i].getHandlerPC());
			// The catch type is held as a pool entry and is converted back to its index here.
			dout.writeShort(classFile.getCpInfoIndex(exception_table[i].getCatchType()));
		}
		
		// STEP 8: attributes_count (u2)
		// STEP 9: attributes (attribute_info)
		Attribute_Info[] attribute_info = value.getAttributeInfoArray();
		dout.writeShort(attribute_info.length);

		Segment_AttributeInfo attribute_info_segment = new Segment_AttributeInfo();
		for(int i = 0; i < attribute_info.length; i++)
			attribute_info_segment.write(dout, attribute_info[i], classFile);
	}

}
