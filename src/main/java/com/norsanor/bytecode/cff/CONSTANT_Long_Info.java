package com.norsanor.bytecode.cff;

/**
 * Tag 5. The 64-bit value is split into two ints, and ClassFile reserves a second pool slot after
 * it.
 */
public class CONSTANT_Long_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 5;

    public CONSTANT_Long_Info() {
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
    
    /**
     * Joins the two words into one value. For example, highBytes 1 and lowBytes -1 give
     * 0x1FFFFFFFF, which is 8589934591.
     */
    public long getAsLongValue() {
        long hiBytes, loBytes;
        hiBytes = highBytes;
        loBytes = lowBytes;
        
        // highBytes and lowBytes are signed ints; widening them sign-extends,
        // so mask both to their unsigned 32-bit values before combining,
        // otherwise a negative lowBytes would fill the high word with ones.
        hiBytes &= 0xFFFFFFFFl;
        loBytes &= 0xFFFFFFFFl;
        
        long retValue = hiBytes;
        retValue <<= 32;
        retValue |= loBytes;
        return retValue;
    }
    
    /**
     * This is the inverse of getAsLongValue. The int casts keep the low 32 bits of each part, so
     * -1L sets both words to -1.
     */
    public void setAsLongValue(long value) {
        highBytes = (int)(value >> 32);
        lowBytes = (int)(value & 0xFFFFFFFFL);
    }
    
    private int highBytes, lowBytes;
}
