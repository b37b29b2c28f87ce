package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.Attribute_Info;
import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Exceptions_Attribute;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This <code>Segment_x</code> class handles the read/write operations from/to streams of the <code>Exceptions_Attribute</code> structure.
 */
public class Segment_ExceptionsAttribute implements Segment_Attribute_Handler {

    /**
     * DEBUG instruction switch.
     */
    private final static boolean DEBUG = false;

    /**
     * Reads in the supplied <code>DataInput</code> stream one instance of the <code>Exceptions_Attribute</code> structure.
     *
     * @param is        input byte stream from which the structure to be read is taken
     * @param din       stream to read from
     * @param classFile the <code>classFile</code> structure being read
     * @return the read <code>Exceptions_Attribute</code> instance
     * @throws IOException if any error occurs during read
     */
    public Object read(ClassFileInputStream is, DataInput din, ClassFile classFile) throws IOException {

        // Class indexes are resolved through classFile.getCpInfoAt, so the constant pool has to be
        // read into classFile before any attribute is read.
        Exceptions_Attribute retValue = new Exceptions_Attribute();                                     // the value we shall return
        // The 4-byte length is skipped. Only the entry count decides how many bytes are consumed,
        // so a length that disagrees with the count goes unnoticed.
        din.readInt();                                                                                  // length is NOT used

        int number_of_exceptions = din.readUnsignedShort();                                             // read the number of exception classes
        for (int i = 0; i < number_of_exceptions; i++) {                                                // iterate though all the exceptions

            int cpInfoIndex = din.readUnsignedShort();                                                  // read the current exception class index
            // An index to an entry that is not a CONSTANT_Class_Info fails here with
            // ClassCastException.
            retValue.addExceptionClass((CONSTANT_Class_Info) classFile.getCpInfoAt(cpInfoIndex));       // add the exception class to the attribute
        } // next exception

        return retValue;
    }

    /**
     * Writes an instance of the <code>Exceptions_Attribute</code> structure to the supplied <code>DataOutput</code> stream instance.
     *
     * @param dout      output byte stream to which the structure to be written is written to
     * @param attribute the structure to be written
     * @param classFile the <code>classFile</code> structure being written
     * @throws IOException if any error occurs during write
     */
    public void write(DataOutput dout, Attribute_Info attribute, ClassFile classFile) throws IOException {

        Exceptions_Attribute value = (Exceptions_Attribute) attribute;                                  // cast into the correct Attribute_Info instance

        // The stored length is written as is, not derived from the array. For this attribute it
        // has to equal 2 + 2 × entries, e.g. 8 for three classes.
        dout.writeInt(value.getLength());                                                               // write attribute length

        CONSTANT_Class_Info[] exceptionInfo = value.getExceptionClasses();
        dout.writeShort(exceptionInfo.length);                                                          // write the number of exception classes
        for (int i = 0; i < exceptionInfo.length; i++) {                                                // iterate through each exception class

            // Entries are held as pool objects, not numbers, so the index written is whatever
            // classFile reports at write time.
            dout.writeShort(classFile.getCpInfoIndex(exceptionInfo[i]));                                // write out the index of its corresponding cp_info in the constant pool
        } // next exception class
    }
}
