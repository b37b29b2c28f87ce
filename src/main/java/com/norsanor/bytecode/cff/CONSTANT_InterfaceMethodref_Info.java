package com.norsanor.bytecode.cff;

/**
 * Tag 11. Both indices refer to other constant pool entries, a Class entry and a NameAndType
 * entry, as the class file format lays out an interface method reference.
 */
public class CONSTANT_InterfaceMethodref_Info extends Cp_Info {
    
    public static final int CP_INFO__TAG = 11;

    public CONSTANT_InterfaceMethodref_Info() {
        super(CP_INFO__TAG);
    }

    public int getClassIndex() {
        return classIndex;
    }

    public void setClassIndex(int newClassIndex) {
        classIndex = newClassIndex;
    }

    public void setNameAndTypeIndex(int newNameAndTypeIndex) {
        nameAndTypeIndex = newNameAndTypeIndex;
    }
    
    public int getNameAndTypeIndex() {
        return nameAndTypeIndex;
    }
    
    public String toString() {
        return "[CONSTANT_InterfaceMethodref_Info: classIndex=" + classIndex + "; nameAndTypeIndex=" + nameAndTypeIndex + "]";
    }

    private int classIndex, nameAndTypeIndex;
}
