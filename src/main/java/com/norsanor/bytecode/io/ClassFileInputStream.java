package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.CONSTANT_Double_Info;
import com.norsanor.bytecode.cff.CONSTANT_InternalAddCount_Info;
import com.norsanor.bytecode.cff.CONSTANT_Long_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.Method_Info;

import java.io.DataInput;
import java.io.IOException;

/**
 * Represents a CLASS FILE Inputstream. <br>
 * <br>
 * The implementation stores the contents of a class file in a ClassFile
 * object.
 */

public class ClassFileInputStream{

	/** denotes if the debug mode status is on */
	private static final boolean DEBUG = false;

	/** stores the bytearray, parsed and served inputstream */
	private DataInput din;

	public ClassFileInputStream(DataInput din){
		this.din = din;
	}

	/** read a ClassFile from the input stream */
	public ClassFile readClassFile() throws IOException{
		ClassFile cf = null;

		// read magic number
		int magicNumber = din.readInt();
		// Any other first four bytes reject the stream before a ClassFile is created.
		if(magicNumber != 0xCAFEBABE)
			throw new IOException("Class file format not supported.");

		cf = new ClassFile();

		// minor_version (u2)
		cf.setMinorVersion(din.readUnsignedShort());

		// major_version (u2)
		cf.setMajorVersion(din.readUnsignedShort());

		// constant_pool_count (u2)
		int constant_pool_count = din.readUnsignedShort();

		// constant_pool (cp_info)
		Segment_CpInfo cpInfoSegment = new Segment_CpInfo();
		// Placeholder at position 0, because constant-pool indices start at 1.
		cf.addCpInfo(new CONSTANT_InternalAddCount_Info());
		for(int i = 1; i < constant_pool_count; i++){
			Cp_Info cpInfo = (Cp_Info) cpInfoSegment.read(din, cf);
			cf.addCpInfo(cpInfo);
			// skip index refs for double/long entries
			if(cpInfo.getTag() == CONSTANT_Long_Info.CP_INFO__TAG || cpInfo.getTag() == CONSTANT_Double_Info.CP_INFO__TAG) {
				// Tags 5 (Long) and 6 (Double) take two constant-pool indices, so the next index
				// is skipped. E.g. count 4 with a Long at 1 reads entries 1 and 3.
				i++;
			}
		}

		// access_flags (u2)
		cf.setAccessFlagsMask(din.readUnsignedShort());

		// this_class (u2)
		cf.setThisClass(din.readUnsignedShort());

		// super_class (u2)
		cf.setSuperClass(din.readUnsignedShort());

		// interface (u2)
		int interface_count = din.readUnsignedShort();
		for(int i = 0; i < interface_count; i++){
			int interface_info = din.readUnsignedShort();
			cf.addInterfaceInfo(new Integer(interface_info));
		}

		// fields (field_info)
		int fields_count = din.readUnsignedShort();
		Segment_FieldInfo fieldInfoSegment = new Segment_FieldInfo();
		for(int i = 0; i < fields_count; i++){
			// The segments receive this stream so that nested Code attributes can check
			// isDecodeInstructionBlock.
			cf.addFieldInfo((Field_Info) fieldInfoSegment.read(this, din, cf));
		}

		// methods (method_info)
		int methods_count = din.readUnsignedShort();
		Segment_MethodInfo methodInfoSegment = new Segment_MethodInfo();
		for(int i = 0; i < methods_count; i++){
			cf.addMethodInfo((Method_Info) methodInfoSegment.read(this, din, cf));
		}

		// attributes (attribute_info)
		int attributes_count = din.readUnsignedShort();
		Segment_AttributeInfo attrInfo = new Segment_AttributeInfo();
		for(int i = 0; i < attributes_count; i++){
			cf.addAttributeInfo((Attribute_Info) attrInfo.read(this, din, cf));
		}

		return cf;
	}
	
    /**
     * @return Returns true if code is decoded into instruction blocks; default is <code>false</code>.
     */
    public boolean isDecodeInstructionBlock(){
        return decodeInstructionBlock;
    }
    
    /**
     * @param decodeInstructionBlock The decodeInstructionBlock to set.
     */
    public void setDecodeInstructionBlock(boolean decodeInstructionBlock){
        // Must be set before readClassFile, because it is checked while each Code attribute is
        // read.
        this.decodeInstructionBlock = decodeInstructionBlock;
    }
    
    private boolean decodeInstructionBlock = false;
}
