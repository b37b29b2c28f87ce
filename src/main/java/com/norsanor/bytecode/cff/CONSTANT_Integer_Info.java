package com.norsanor.bytecode.cff;

/**
 * Tag 3. The four bytes of the constant are kept together as one int.
 */
public class CONSTANT_Integer_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 3;

    public CONSTANT_Integer_Info() {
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
