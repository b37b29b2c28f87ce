package com.norsanor.bytecode.cff;

/**
 * An attribute without a handler of its own. Its body is kept as the raw bytes that were read, so
 * that writing emits it unchanged.
 */
public class Unknown_Attribute extends Attribute_Info {

    /**
     * @see com.norsanor.bytecode.cff.Attribute_Info#getLength()
     */
    public int getLength() {
        return info.length;
    }

    public byte[] getInfo() {
        return info;
    }

    public void setInfo(byte[] newInfo) {
        info = newInfo;
    }

    private byte[] info = new byte[0];
}
