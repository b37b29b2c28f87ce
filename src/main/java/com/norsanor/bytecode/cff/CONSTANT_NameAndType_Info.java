package com.norsanor.bytecode.cff;

/**
 * Tag 12. Per the class file format, nameIndex and descriptorIndex point at Utf8 entries for the
 * member name and its descriptor.
 */
public class CONSTANT_NameAndType_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 12;

    public CONSTANT_NameAndType_Info() {
        super(CP_INFO__TAG);
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int newNameIndex) {
        nameIndex = newNameIndex;
    }

    public void setDescriptorIndex(int newDescriptorIndex) {
        descriptorIndex = newDescriptorIndex;
    }
    
    public int getDescriptorIndex() {
        return descriptorIndex;
    }
    
    public String toString() {
        return "[CONSTANT_NameAndType_Info: nameIndex=" + nameIndex + "; descriptorIndex=" + descriptorIndex + "]";
    }

    private int nameIndex, descriptorIndex;
}
