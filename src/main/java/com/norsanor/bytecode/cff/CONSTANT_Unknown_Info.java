package com.norsanor.bytecode.cff;

/**
 * A constant pool entry whose kind is not modelled here (MethodHandle 15, MethodType 16, Dynamic
 * 17, InvokeDynamic 18, Module 19, Package 20). Its body is kept as the raw bytes read after the
 * tag and written back unchanged; the pool indexes inside stay valid because entries are only
 * ever appended to the pool.
 */
public class CONSTANT_Unknown_Info extends Cp_Info {

    public CONSTANT_Unknown_Info(int tag) {
        super(tag);
    }

    /**
     * Body size in bytes after the tag for each kind this class holds.
     */
    public static int getInfoLength(int tag) {
        switch (tag) {
            case 15: return 3;  // reference_kind u1, reference_index u2
            case 17:
            case 18: return 4;  // bootstrap_method_attr_index u2, name_and_type_index u2
            default: return 2;  // a single u2 index
        }
    }

    public byte[] getInfo() {
        return info;
    }

    public void setInfo(byte[] newInfo) {
        info = newInfo;
    }

    public String toString() {
        return "[CONSTANT_Unknown_Info: tag=" + getTag() + "]";
    }

    private byte[] info;
}
