package com.norsanor.bytecode.cff;

public class CONSTANT_Utf8_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 1;

    public CONSTANT_Utf8_Info() {
        super(CP_INFO__TAG);
    }

    public CONSTANT_Utf8_Info(String utf8String) {
        super(CP_INFO__TAG);
        this.utf8String = utf8String;
    }
    
    public String getUtf8String() {
        return utf8String;
    }

    /**
     * ClassFile caches entries by the text they had when added. Changing the text afterwards
     * leaves getUtf8Info finding this entry under the old text.
     */
    public void setUtf8String(String newUtf8String) {
        utf8String = newUtf8String;
    }
    
    public String toString() {
        return "[CONSTANT_Utf8_Info: utf8String=" + utf8String + "]";
    }

    private String utf8String;
}
