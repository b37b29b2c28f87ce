package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Method_Info;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class reads/writes <code>Method_Info</code> instances from/to specified streams.
 */
public class Segment_MethodInfo {

    /**
     * DEBUG instruction switch.
     */
    private final static boolean DEBUG = false;

    /**
     * Reads a <code>Method_Info</code> structure from the supplied input stream.
     *
     * @param is        binary class file input stream
     * @param din       data input byte stream reading the structures
     * @param classFile the <code>classFile</code> structure being read
     * @return the read <code>Method_Info</code> structure
     * @throws IOException if any error occurs during read
     */
    public Object read(ClassFileInputStream is, DataInput din, ClassFile classFile) throws IOException {

        // Name and descriptor are resolved to pool objects here and turned back into indexes on
        // write, so the constant pool has to be in classFile first. An entry that is not a
        // CONSTANT_Utf8_Info fails the cast with ClassCastException.
        Method_Info retValue = new Method_Info();                                                       // the Method_Info to be returned

        retValue.setAccessFlags(din.readUnsignedShort());                                               // process access flags

        retValue.setNameIndex(                                                                          // process name index
                (CONSTANT_Utf8_Info) classFile.getCpInfoAt(din.readUnsignedShort()));

        retValue.setDescriptorIndex(                                                                    // process descriptor index
                (CONSTANT_Utf8_Info) classFile.getCpInfoAt(din.readUnsignedShort()));

        // Attributes are read back to back from the same stream, so the next method starts right
        // after the last attribute read here.
        int attributes_count = din.readUnsignedShort();                                                 // read the number of attributes

        Segment_AttributeInfo attrInfo = new Segment_AttributeInfo();                                   // read each Attribute_Info
        for (int i = 0; i < attributes_count; i++) {

            retValue.addAttribute((Attribute_Info) attrInfo.read(is, din, classFile));
        }

        return retValue;
    }

    /**
     * Writes a <code>Method_Info</code> structure to the specified output stream.
     *
     * @param dout          data output byte stream to write the structure to
     * @param methodInfoObj <code>Method_Info</code> instance to be written
     * @param classFile     the <code>classFile</code> structure being written
     * @throws IOException if any error occurs during write
     */
    public void write(DataOutput dout, Object methodInfoObj, ClassFile classFile) throws IOException {

        Method_Info value = (Method_Info) methodInfoObj;                                                 // cast supplied Object into a Method_Info instance

        // Write order mirrors read order: access flags, name, descriptor, attribute count, then
        // the attributes.
        dout.writeShort(value.getAccessFlags());

        dout.writeShort(classFile.getCpInfoIndex(value.getNameIndex()));

        dout.writeShort(classFile.getCpInfoIndex(value.getDescriptorIndex()));

        Attribute_Info[] attribute_info = value.getAttributeInfoArray();                                // write out the Attribute_Info array
        // writeShort keeps the low 16 bits, so a count above 65535 would not match the attributes
        // written after it. For example, 65536 goes out as 0.
        dout.writeShort(attribute_info.length);                                                         // write number of Attribute_Info instances

        Segment_AttributeInfo attribute_info_segment = new Segment_AttributeInfo();                     // write out each Attribute_Info instance
        for (int i = 0; i < attribute_info.length; i++) {

            attribute_info_segment.write(dout, attribute_info[i], classFile);
        }
    }
}
