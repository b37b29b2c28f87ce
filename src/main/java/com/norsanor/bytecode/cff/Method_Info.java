package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.List;

/**
 * method_info structure of a class file.
 */
public class Method_Info{

    /**
     * @return Returns the accessFlags.
     */
    public int getAccessFlags(){
        return accessFlags;
    }

    /**
     * @param newAccessFlags The accessFlags to set.
     */
    public void setAccessFlags(int newAccessFlags){
        accessFlags = newAccessFlags;
    }

    /**
     * @param newNameIndex The nameIndex to set.
     */
    public void setNameIndex(CONSTANT_Utf8_Info newNameIndex){
        // Holds the constant-pool entry itself, not its numeric index.
        nameIndex = newNameIndex;
    }

    /**
     * @return Returns the nameIndex.
     */
    public CONSTANT_Utf8_Info getNameIndex(){
        return nameIndex;
    }
    
    /**
     * @param newDescriptorIndex The descriptorIndex to set.
     */
    public void setDescriptorIndex(CONSTANT_Utf8_Info newDescriptorIndex){
        descriptorIndex = newDescriptorIndex;
    }

    /**
     * @return Returns the descriptorIndex.
     */
    public CONSTANT_Utf8_Info getDescriptorIndex(){
        return descriptorIndex;
    }
    
    public void addAttribute(Attribute_Info attrInfo){
        attributeInfoList.add(attrInfo);
    }

    /**
     * Returns a new array on every call, so changing it does not change the attribute list.
     */
    public Attribute_Info[] getAttributeInfoArray(){
        Attribute_Info[] infoArray = new Attribute_Info[attributeInfoList.size()];
        return (Attribute_Info[])attributeInfoList.toArray(infoArray);        
    }
    
    /**
     * Returns the first Code_Attribute or null
     * if this Method_Info does not contain a Code_Attribute,
     * the method is abstract!
     */
    public Code_Attribute getCodeAttribute(){
        // If several Code_Attributes were added, only the first is returned.
        Attribute_Info[] ai = getAttributeInfoArray();
        for(int i = 0;i<ai.length;i++){
            if(ai[i] instanceof Code_Attribute){
                return (Code_Attribute)ai[i];
            }
        }
        return null;
    }
    
    
    /**
     * Returns the first Exceptions_Attribute, or null if none was added.
     */
    public Exceptions_Attribute getExceptionsAttribute(){
        Attribute_Info[] ai = getAttributeInfoArray();
        for(int i = 0;i<ai.length;i++){
            if(ai[i] instanceof Exceptions_Attribute){
                return (Exceptions_Attribute)ai[i];
            }
        }
        return null;
    }
    
    private int accessFlags;
    private CONSTANT_Utf8_Info nameIndex;
    private CONSTANT_Utf8_Info descriptorIndex;
    
    /**
     * Keeps insertion order, which is the order getAttributeInfoArray returns.
     */
    private List attributeInfoList = new ArrayList();
}
