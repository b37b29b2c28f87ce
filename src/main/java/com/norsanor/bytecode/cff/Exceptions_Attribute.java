package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.List;

public class Exceptions_Attribute extends Attribute_Info {

    /**
     * @see com.norsanor.bytecode.cff.Attribute_Info#getLength()
     */
    public int getLength() {
        // A u2 count plus one u2 class index per exception, excluding the 6-byte header. For
        // example, three classes give 2 + 6 = 8 bytes.
        return 2 + 2 * exceptionTable.size();
    }
    
    public void addExceptionClass(CONSTANT_Class_Info info) {
        exceptionTable.add(info);
    }
    
    public CONSTANT_Class_Info[] getExceptionClasses() {
        CONSTANT_Class_Info[] infoArray = new CONSTANT_Class_Info[exceptionTable.size()];
        return (CONSTANT_Class_Info[])exceptionTable.toArray(infoArray); 
    }
    
    public static final String TAG_ID = "Exceptions";
    
    private List exceptionTable = new ArrayList();
}
