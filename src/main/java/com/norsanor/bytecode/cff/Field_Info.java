/*
 * Holds one field of a parsed class file: its access flags, its name and descriptor as
 * CONSTANT_Utf8_Info entries rather than raw pool indexes, and an ordered list of attributes. The
 * list grows through addAttribute and is read back as an array.
 */
package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.List;

public class Field_Info {
    
	private int                          accessFlags;
    private CONSTANT_Utf8_Info           nameIndex;
    private CONSTANT_Utf8_Info           descriptorIndex;

    public int getAccessFlags() {
        return accessFlags;
    }

    public void setAccessFlags(int newAccessFlags) {
        this.accessFlags = newAccessFlags;
    }

    public void setNameIndex(CONSTANT_Utf8_Info newNameIndex) {
        this.nameIndex = newNameIndex;
    }

    public CONSTANT_Utf8_Info getNameIndex() {
        return nameIndex;
    }

    public void setDescriptorIndex(CONSTANT_Utf8_Info newDescriptorIndex) {
        this.descriptorIndex = newDescriptorIndex;
    }

    public CONSTANT_Utf8_Info getDescriptorIndex() {
        return descriptorIndex;
    }
    
    public void addAttribute(Attribute_Info attrInfo) {
        attributeInfoList.add(attrInfo);
    }
    
    /**
     * The array is sized to the list, so toArray fills it in place and returns it; with no
     * attributes the result is an empty array, not null.
     */
    public Attribute_Info[] getAttributeInfoArray() {
        Attribute_Info[] infoArray = new Attribute_Info[attributeInfoList.size()];
        return (Attribute_Info[])attributeInfoList.toArray(infoArray);
    }
    
    private List attributeInfoList = new ArrayList();
}
