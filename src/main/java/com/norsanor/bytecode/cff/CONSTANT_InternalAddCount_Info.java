package com.norsanor.bytecode.cff;

/**
 * ClassFile.addCpInfo adds one of these after each Long or Double entry to fill its second pool
 * slot.
 */
public class CONSTANT_InternalAddCount_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = -1;

    public CONSTANT_InternalAddCount_Info() {
        super(CP_INFO__TAG);
    }
    
    public String toString() {
        return "[CONSTANT_InternalAddCount_Info]";
    }
}
