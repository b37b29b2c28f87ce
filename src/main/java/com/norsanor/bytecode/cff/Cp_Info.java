package com.norsanor.bytecode.cff;

/**
 * Base of all constant pool entries. The tag is fixed at construction, and the lack of an equals
 * override makes ClassFile map entries by identity.
 */
public abstract class Cp_Info {
    
    public Cp_Info(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    private int tag;
}
