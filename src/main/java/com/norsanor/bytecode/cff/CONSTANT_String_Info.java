package com.norsanor.bytecode.cff;

/**
 * Tag 8. stringIndex points at the Utf8 entry holding the characters of the string.
 */
public class CONSTANT_String_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 8;

    public CONSTANT_String_Info() {
        super(CP_INFO__TAG);
    }
    
    public int getStringIndex() {
        return stringIndex;
    }

    public void setStringIndex(int newStringIndex) {
        stringIndex = newStringIndex;
    }
    
    public String toString() {
        return "[CONSTANT_String_Info: stringIndex=" + stringIndex + "]";
    }

    private int stringIndex;
}
