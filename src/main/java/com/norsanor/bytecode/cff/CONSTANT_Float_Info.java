package com.norsanor.bytecode.cff;

/**
 * Tag 4. The four bytes of the constant are kept together as one int.
 */
public class CONSTANT_Float_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 4;

    public CONSTANT_Float_Info() {
        super(CP_INFO__TAG);
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }
    
    private int bytes;
}
