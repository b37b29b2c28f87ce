package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassFile {
    
    public static final int MAGIC_NUMBER = 0xcafebabe;

    public void setMinorVersion(int newMinorVersion) {
        minorVersion = newMinorVersion;
    }
    
    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMajorVersion(int newMajorVersion) {
        majorVersion = newMajorVersion;
    }
    
    public int getMajorVersion() {
        return majorVersion;
    }
    
    /**
     * Returns the list position of the entry. The index is recorded before the recursive call, so
     * the filler for a Long or Double lands at index + 1. For example, a Long added at 3 occupies
     * 3 and 4, and the next entry gets 5.
     */
    public int addCpInfo(Cp_Info cpInfo) {
        // Drops the cached array so that getCpInfoArray rebuilds it with the new entry.
        cpInfoArrayCache = null;
        int index = cpInfoList.size();
        
        cpInfoIndexCache.put(cpInfo, new Integer(index));
        cpInfoList.add(cpInfo);
        if (cpInfo.getTag() == CONSTANT_Long_Info.CP_INFO__TAG || cpInfo.getTag() == CONSTANT_Double_Info.CP_INFO__TAG) {
            addCpInfo(new CONSTANT_InternalAddCount_Info());
        }
        
        // A later Utf8 entry with the same text replaces the earlier one in the lookup cache,
        // although both stay in the pool.
        if (cpInfo instanceof CONSTANT_Utf8_Info) {
            CONSTANT_Utf8_Info utf8Info = (CONSTANT_Utf8_Info) cpInfo;
            utf8InfoCache.put(utf8Info.getUtf8String(), utf8Info);
        }
        
        return index;
    }
    
    public Cp_Info getCpInfoAt(int index) {
        return (Cp_Info) cpInfoList.get(index);
    }
    
    /**
     * Lookup is by identity, since Cp_Info has no equals override. An entry that was never added
     * makes the unboxing throw NullPointerException.
     */
    public int getCpInfoIndex(Cp_Info info) {
        return ((Integer)cpInfoIndexCache.get(info)).intValue();
    }
    
    /**
     * Returns one shared array, rebuilt only after addCpInfo. Writes into it are seen by every
     * later caller.
     */
    public Cp_Info[] getCpInfoArray() {
        if (cpInfoArrayCache == null) {
            cpInfoArrayCache = (Cp_Info[])cpInfoList.toArray(new Cp_Info[0]);
        }
        return cpInfoArrayCache;
    }
    
    /**
     * Reuses an existing entry with the same text and otherwise appends a new one. Null text is
     * rejected only when no entry is cached under null.
     */
    public CONSTANT_Utf8_Info getUtf8Info(String utf8String) {
        CONSTANT_Utf8_Info utf8Info = (CONSTANT_Utf8_Info)utf8InfoCache.get(utf8String);
        if (utf8Info == null) {
            if (utf8String == null) {
                throw new RuntimeException("Utf8String must not be null.");
            }
            utf8Info = new CONSTANT_Utf8_Info(utf8String);
            addCpInfo(utf8Info);
        }
        return utf8Info;
    }
    public void addInterfaceInfo(Integer interfaceInfo) {
        interfaceInfoList.add(interfaceInfo);
    }
    
    public Integer[] getInterfaceInfoArray() {
        Integer[] infoArray = new Integer[interfaceInfoList.size()];
        return (Integer[])interfaceInfoList.toArray(infoArray);
    }
    
    public int addFieldInfo(Field_Info fieldInfo) {
        fieldInfoList.add(fieldInfo);
        return fieldInfoList.size() - 1;
    }
    
    public Field_Info[] getFieldInfoArray() {
        Field_Info[] infoArray = new Field_Info[fieldInfoList.size()];
        return (Field_Info[])fieldInfoList.toArray(infoArray);
    }

    public void addMethodInfo(Method_Info methodInfo) {
        methodInfoList.add(methodInfo);    
    }
    
    public Method_Info[] getMethodInfoArray() {
        Method_Info[] infoArray = new Method_Info[methodInfoList.size()];
        return (Method_Info[])methodInfoList.toArray(infoArray);
    }
    
    public void addAttributeInfo(Attribute_Info attributeInfo) {
        attributeInfoList.add(attributeInfo);
    }
    
    public Attribute_Info[] getAttributeInfoArray() {
        Attribute_Info[] infoArray = new Attribute_Info[attributeInfoList.size()];
        return (Attribute_Info[])attributeInfoList.toArray(infoArray);
    }
    
    public void setAccessFlagsMask(int newAccessFlagsMask) {
        accessFlagsMask = newAccessFlagsMask;
    }
    
    public int getAccessFlagsMask() {
        return accessFlagsMask;
    }
    
    public void setThisClass(int newThisClass) {
        thisClass = newThisClass;
    }
    
    public int getThisClass() {
        return thisClass;
    }
    
    public void setSuperClass(int newSuperClass) {
        superClass = newSuperClass;
    }
    
    public int getSuperClass() {
        return superClass;
    }
    
    private int minorVersion, majorVersion;
    
    private List cpInfoList = new ArrayList();
    private List interfaceInfoList = new ArrayList();
    private List fieldInfoList = new ArrayList();
    private List methodInfoList = new ArrayList();
    private List attributeInfoList = new ArrayList();
    
    private int accessFlagsMask, thisClass, superClass;
    
    private Cp_Info[] cpInfoArrayCache;
    private Map cpInfoIndexCache = new HashMap();
    private Map utf8InfoCache = new HashMap();
}
