package com.norsanor.bytecode.cff;

public class CONSTANT_Class_Info extends Cp_Info {
    
    /**
     * Tag 7 per the class file format.
     */
    public static final int CP_INFO__TAG = 7;

    public CONSTANT_Class_Info() {
        super(CP_INFO__TAG);
    }
    
    /**
     * This is a constant pool index, which per the class file format points at the Utf8 entry
     * holding the class name.
     */
    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int newNameIndex) {
        nameIndex = newNameIndex;
    }
    
    public String toString() {
        return "[CONSTANT_Classinfo_Info: nameIndex=" + nameIndex + "]";
    }

    private int nameIndex;
}
