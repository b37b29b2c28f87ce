package com.norsanor.bytecode.cff;

/**
 * Tag 6. The 64-bit value is kept as two ints. ClassFile.addCpInfo reserves an extra pool slot
 * after each entry with this tag.
 */
public class CONSTANT_Double_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 6;

    public CONSTANT_Double_Info() {
        super(CP_INFO__TAG);
    }

    public int getHighBytes() {
        return highBytes;
    }

    public void setHighBytes(int newHighBytes) {
        highBytes = newHighBytes;
    }
    
    public void setLowBytes(int newLowBytes) {
        lowBytes = newLowBytes;
    }
    
    public int getLowBytes() {
        return lowBytes;
    }
    
    private int highBytes, lowBytes;
}
