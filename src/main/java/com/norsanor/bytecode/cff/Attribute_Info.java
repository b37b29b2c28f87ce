package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of attributes. Subclasses supply getLength, which each container sums when sizing its own
 * body.
 */
public abstract class Attribute_Info {

    public CONSTANT_Utf8_Info getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(CONSTANT_Utf8_Info newNameIndex) {
        nameIndex = newNameIndex;
    }

    /**
     * Byte length of the attribute body only. Code_Attribute adds 6 per nested attribute for the
     * name index and length fields.
     */
    public abstract int getLength();

    private CONSTANT_Utf8_Info nameIndex;
    
    private List infoList = new ArrayList();

    private int length;

}
