package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Double_Info;
import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_Float_Info;
import com.norsanor.bytecode.cff.CONSTANT_Integer_Info;
import com.norsanor.bytecode.cff.CONSTANT_InterfaceMethodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_InternalAddCount_Info;
import com.norsanor.bytecode.cff.CONSTANT_Long_Info;
import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_String_Info;
import com.norsanor.bytecode.cff.CONSTANT_Unknown_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Read/writes <code>Cp_Info</code> structures from/to streams.
 */
public class Segment_CpInfo {

    /**
     * DEBUG instruction switch.
     */
    private final static boolean DEBUG = false;

    /**
     * Reads one instance of a <code>Cp_Info</code> structure from the supplied <code>DataInput</code> instance.
     *
     * @param din       stream to read the structure from
     * @param classFile instance of the <code>classFile</code> structure being read
     * @return the read <code>Cp_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    public Object read(DataInput din, ClassFile classFile) throws IOException {

        // Every supported tag assigns retValue and every other tag throws, so a normal return is
        // never null. Index fields are kept as plain numbers here, unlike the Field_Info and
        // Method_Info readers, which resolve their indexes to pool entries.
        Cp_Info retValue = null;                                                                        // the value to be returned
        // readUnsignedByte yields 0 to 255 and throws EOFException at end of stream. The tag
        // decides how many bytes follow, so it has to be consumed before any payload.
        int cpInfoTag = din.readUnsignedByte();                                                         // read the tag identifying the particular instance of Cp_Info

        // determine, according to the read tag
        // platforms correct implementation

        switch (cpInfoTag) {

            case CONSTANT_Utf8_Info.CP_INFO__TAG: {                                                     // CONSTANT_Utf8

                retValue = read__CONSTANT_Utf8_Info(din);
                break;
            }

            case CONSTANT_Integer_Info.CP_INFO__TAG: {                                                  // CONSTANT_Integer

                retValue = read__CONSTANT_Integer_Info(din);
                break;
            }

            case CONSTANT_Float_Info.CP_INFO__TAG: {                                                    // CONSTANT_Float

                retValue = read__CONSTANT_Float_Info(din);
                break;
            }

            case CONSTANT_Long_Info.CP_INFO__TAG: {                                                     // CONSTANT_Long

                retValue = read__CONSTANT_Long_Info(din);
                break;
            }

            case CONSTANT_Double_Info.CP_INFO__TAG: {                                                   // CONSTANT_Double

                retValue = read__CONSTANT_Double_Info(din);
                break;
            }

            case CONSTANT_Class_Info.CP_INFO__TAG: {                                                    // CONSTANT_Class

                retValue = read__CONSTANT_Class_Info(din);
                break;
            }

            case CONSTANT_String_Info.CP_INFO__TAG: {                                                   // CONSTANT_String

                retValue = read__CONSTANT_String_Info(din);
                break;
            }

            case CONSTANT_Fieldref_Info.CP_INFO__TAG: {                                                 // CONSTANT_Fieldref

                retValue = read__CONSTANT_Fieldref_Info(din);
                break;
            }

            case CONSTANT_Methodref_Info.CP_INFO__TAG: {                                                // CONSTANT_Methodref

                retValue = read__CONSTANT_Methodref_Info(din);
                break;
            }

            case CONSTANT_InterfaceMethodref_Info.CP_INFO__TAG: {                                       // CONSTANT_InterfaceMethodref

                retValue = read__CONSTANT_InterfaceMethodref_Info(din);
                break;
            }

            case CONSTANT_NameAndType_Info.CP_INFO__TAG: {                                              // CONSTANT_NameAndType

                retValue = read__CONSTANT_NameAndType_Info(din);
                break;
            }

            case 15:                                                                                    // CONSTANT_MethodHandle
            case 16:                                                                                    // CONSTANT_MethodType
            case 17:                                                                                    // CONSTANT_Dynamic
            case 18:                                                                                    // CONSTANT_InvokeDynamic
            case 19:                                                                                    // CONSTANT_Module
            case 20: {                                                                                  // CONSTANT_Package

                CONSTANT_Unknown_Info unknown = new CONSTANT_Unknown_Info(cpInfoTag);
                byte[] info = new byte[CONSTANT_Unknown_Info.getInfoLength(cpInfoTag)];
                din.readFully(info);
                unknown.setInfo(info);
                retValue = unknown;
                break;
            }

            // Tag 2, 13, 14 and every tag above 20 end here with the stream one byte past the tag.
            default: {

                throw new IOException("Cp_Info tag not supported: " + cpInfoTag);
            }
        }

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_NameAndType_Info</code> structure from the supplied <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_NameAndType_Info</code> structure instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_NameAndType_Info read__CONSTANT_NameAndType_Info(DataInput din) throws IOException {

        CONSTANT_NameAndType_Info retValue = new CONSTANT_NameAndType_Info();
        // Name index comes before descriptor index, as in the stream layout; each is an unsigned
        // 2-byte value, 0 to 65535, so the whole entry is 5 bytes with its tag.
        retValue.setNameIndex(din.readUnsignedShort());
        retValue.setDescriptorIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Utf8_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Utf8_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Utf8_Info read__CONSTANT_Utf8_Info(DataInput din) throws IOException {

        CONSTANT_Utf8_Info retValue = new CONSTANT_Utf8_Info();
        // readUTF matches this entry's class file layout: an unsigned 2-byte byte count, then
        // modified UTF-8 bytes. For example, "Hi" is stored as 00 02 48 69. Malformed bytes raise
        // UTFDataFormatException.
        retValue.setUtf8String(din.readUTF());
        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_String_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_String_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_String_Info read__CONSTANT_String_Info(DataInput din) throws IOException {

        CONSTANT_String_Info retValue = new CONSTANT_String_Info();
        // A single 2-byte index, so a String entry takes 3 bytes including the tag.
        retValue.setStringIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Fieldref_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Fieldref_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Fieldref_Info read__CONSTANT_Fieldref_Info(DataInput din) throws IOException {

        CONSTANT_Fieldref_Info retValue = new CONSTANT_Fieldref_Info();
        // Class index first, then name-and-type index. Methodref and InterfaceMethodref use this
        // same two-field layout and differ only in the tag byte.
        retValue.setClassIndex(din.readUnsignedShort());
        retValue.setNameAndTypeIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_InterfaceMethodref_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_InterfaceMethodref_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_InterfaceMethodref_Info read__CONSTANT_InterfaceMethodref_Info(DataInput din) throws IOException {

        CONSTANT_InterfaceMethodref_Info retValue = new CONSTANT_InterfaceMethodref_Info();
        retValue.setClassIndex(din.readUnsignedShort());
        retValue.setNameAndTypeIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Methodref_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Methodref_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Methodref_Info read__CONSTANT_Methodref_Info(DataInput din) throws IOException {

        CONSTANT_Methodref_Info retValue = new CONSTANT_Methodref_Info();
        retValue.setClassIndex(din.readUnsignedShort());
        retValue.setNameAndTypeIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Float_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Float_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Float_Info read__CONSTANT_Float_Info(DataInput din) throws IOException {

        CONSTANT_Float_Info retValue = new CONSTANT_Float_Info();
        // The float is kept as its raw 32 bits and never converted, so any NaN bit pattern is
        // written back unchanged.
        retValue.setBytes(din.readInt());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Integer_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Integer_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Integer_Info read__CONSTANT_Integer_Info(DataInput din) throws IOException {

        CONSTANT_Integer_Info retValue = new CONSTANT_Integer_Info();
        // Stored as the signed 32-bit value readInt returns, -2^31 to 2^31-1.
        retValue.setBytes(din.readInt());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Double_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Double_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Double_Info read__CONSTANT_Double_Info(DataInput din) throws IOException {

        CONSTANT_Double_Info retValue = new CONSTANT_Double_Info();
        // High word first, then low, both big-endian; the 8 bytes make a 9-byte entry with the
        // tag. Swapping these two reads would swap the halves of every double.
        retValue.setHighBytes(din.readInt());
        retValue.setLowBytes(din.readInt());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Long_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Long_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Long_Info read__CONSTANT_Long_Info(DataInput din) throws IOException {

        CONSTANT_Long_Info retValue = new CONSTANT_Long_Info();
        // Same high-then-low order as Double. For example, the long 1 arrives as high 0 and low 1,
        // and 2^32 arrives as high 1 and low 0.
        retValue.setHighBytes(din.readInt());
        retValue.setLowBytes(din.readInt());

        return retValue;
    }

    /**
     * Reads one instance of a <code>CONSTANT_Class_Info</code> structure from the suppleid <code>DataInput</code> instance.
     *
     * @param din stream to read the structure from
     * @return the read <code>CONSTANT_Class_Info</code> instance
     * @throws IOException if any error occurs during read
     */
    private CONSTANT_Class_Info read__CONSTANT_Class_Info(DataInput din) throws IOException {

        CONSTANT_Class_Info retValue = new CONSTANT_Class_Info();
        // The Class entry holds only a name index, 3 bytes in all with the tag.
        retValue.setNameIndex(din.readUnsignedShort());

        return retValue;
    }

    /**
     * Writes an instance of <code>Cp_Info</code> class cpInfoObj into the supplied stream instance, according to correct
     * platform notation.
     *
     * @param dout      stream to write cpInfoObj to
     * @param cpInfoObj <code>Cp_Info</code> class instance to write
     * @param classFile the <code>classFile</code> structure being written
     * @throws IOException if any error occurs during write
     */
    public void write(DataOutput dout, Object cpInfoObj, ClassFile classFile) throws IOException {

        // if we are trying to write an "empty" cp_info instance - return without doing anything
        // empty cp_info instances don't physically exist within the class file

        Cp_Info cpInfo = (Cp_Info) cpInfoObj;
        // An object that is not a Cp_Info fails the cast above with ClassCastException before
        // anything is written.
        int cpInfoTag = cpInfo.getTag();
        // read never yields tag -1, since readUnsignedByte returns 0 to 255 and unsupported tags
        // throw. Such an entry leaves no bytes at all, not even a tag.
        if (cpInfoTag == CONSTANT_InternalAddCount_Info.CP_INFO__TAG) {
            return;
        }

        // first we write the tag, which identifies the subsequent data

        dout.writeByte(cpInfoTag);

        // then, according to the tag value, we perform the rest of the write operation
        // (reconstruct the rest of the specific structure data)

        switch (cpInfoTag) {

            // Each helper casts to the class that matches the tag. An entry whose getTag disagrees
            // with its class fails with ClassCastException after the tag byte has already been
            // written.
            case CONSTANT_Utf8_Info.CP_INFO__TAG: {                                                     // CONSTANT_Utf8

                write__CONSTANT_Utf8_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Integer_Info.CP_INFO__TAG: {                                                  // CONSTANT_Integer

                write__CONSTANT_Integer_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Float_Info.CP_INFO__TAG: {                                                    // CONSTANT_Float

                write__CONSTANT_Float_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Long_Info.CP_INFO__TAG: {                                                     // CONSTANT_Long

                write__CONSTANT_Long_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Double_Info.CP_INFO__TAG: {                                                   // CONSTANT_Double

                write__CONSTANT_Double_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Class_Info.CP_INFO__TAG: {                                                    // CONSTANT_Class

                write__CONSTANT_Class_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_String_Info.CP_INFO__TAG: {                                                   // CONSTANT_String

                write__CONSTANT_String_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Fieldref_Info.CP_INFO__TAG: {                                                 // CONSTANT_Fieldref

                write__CONSTANT_Fieldref_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_Methodref_Info.CP_INFO__TAG: {                                                // CONSTANT_Methodref

                write__CONSTANT_Methodref_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_InterfaceMethodref_Info.CP_INFO__TAG: {                                       // CONSTANT_InterfaceMethodref

                write__CONSTANT_InterfaceMethodref_Info(dout, cpInfo);
                break;
            }

            case CONSTANT_NameAndType_Info.CP_INFO__TAG: {                                              // CONSTANT_NameAndType

                write__CONSTANT_NameAndType_Info(dout, cpInfo);
                break;
            }

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20: {                                                                                  // kept as raw bytes

                dout.write(((CONSTANT_Unknown_Info) cpInfo).getInfo());
                break;
            }

            default: {

                // The tag byte has already been written when this is thrown, so the stream holds
                // one byte of an entry that never completes.
                throw new IOException("Cp_Info tag not supported: " + cpInfoTag);
            }
        }
    }

    /**
     * Writes an instance of the <code>CONSTANT_NameAndType_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_NameAndType_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_NameAndType_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_NameAndType_Info value = (CONSTANT_NameAndType_Info) cpInfoObj;
        // writeShort keeps the low 16 bits, so an index from 0 to 65535 reads back unchanged
        // through readUnsignedShort. For example, 40000 goes out as 9C 40. A larger value keeps
        // only its low 16 bits.
        dout.writeShort(value.getNameIndex());
        dout.writeShort(value.getDescriptorIndex());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Utf8_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Utf8_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Utf8_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Utf8_Info value = (CONSTANT_Utf8_Info) cpInfoObj;
        // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes. It
        // writes U+0000 as the two bytes C0 80, so the output has no zero bytes, as this entry
        // layout requires.
        dout.writeUTF(value.getUtf8String());
    }

    /**
     * Writes an instance of the <code>CONSTANT_String_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_String_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_String_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_String_Info value = (CONSTANT_String_Info) cpInfoObj;
        dout.writeShort(value.getStringIndex());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Fieldref_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Fieldref_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Fieldref_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Fieldref_Info value = (CONSTANT_Fieldref_Info) cpInfoObj;
        dout.writeShort(value.getClassIndex());
        dout.writeShort(value.getNameAndTypeIndex());
    }

    /**
     * Writes an instance of the <code>CONSTANT_InterfaceMethodref_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_InterfaceMethodref_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_InterfaceMethodref_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_InterfaceMethodref_Info value = (CONSTANT_InterfaceMethodref_Info) cpInfoObj;
        dout.writeShort(value.getClassIndex());
        dout.writeShort(value.getNameAndTypeIndex());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Methodref_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Methodref_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Methodref_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Methodref_Info value = (CONSTANT_Methodref_Info) cpInfoObj;
        dout.writeShort(value.getClassIndex());
        dout.writeShort(value.getNameAndTypeIndex());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Float_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Float_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Float_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Float_Info value = (CONSTANT_Float_Info) cpInfoObj;
        // Writes the raw bits kept by read, so a float round-trips bit for bit.
        dout.writeInt(value.getBytes());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Integer_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Integer_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Integer_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Integer_Info value = (CONSTANT_Integer_Info) cpInfoObj;
        dout.writeInt(value.getBytes());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Double_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Double_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Double_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Double_Info value = (CONSTANT_Double_Info) cpInfoObj;
        // High word first, matching read. Changing the order on only one side corrupts every
        // double constant.
        dout.writeInt(value.getHighBytes());
        dout.writeInt(value.getLowBytes());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Long_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Long_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Long_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Long_Info value = (CONSTANT_Long_Info) cpInfoObj;
        dout.writeInt(value.getHighBytes());
        // Same high-then-low order as read__CONSTANT_Long_Info.
        dout.writeInt(value.getLowBytes());
    }

    /**
     * Writes an instance of the <code>CONSTANT_Class_Info</code> to the stream instance supplied.
     *
     * @param dout stream to write the structure to
     * @param cpInfoObj instance of <code>CONSTANT_Class_Info</code> to be written
     * @throws IOException if any error occurs during write
     */
    private void write__CONSTANT_Class_Info(DataOutput dout, Cp_Info cpInfoObj) throws IOException {

        CONSTANT_Class_Info value = (CONSTANT_Class_Info) cpInfoObj;
        dout.writeShort(value.getNameIndex());
    }
}
