/*
 * Builds a JVM method descriptor by placing each parameter's field descriptor inside parentheses
 * and then appending the return type's descriptor.
 */
package com.norsanor.bytecode.cff;

public class MethodDescriptor{
    public static String toMethodDescriptor(Class[] params, Class returnParameter){
        StringBuffer retValue = new StringBuffer();
        // A null parameter array yields an empty list, and a null return type is treated as void.
        if(params==null)params = new Class[]{};
        if(returnParameter==null)returnParameter = void.class;
        
        retValue.append('(');
        for(int i = 0;i<params.length;i++){
            retValue.append(FieldDescriptor.toFieldDescriptor(params[i]));
        }
        retValue.append(')');
        retValue.append(FieldDescriptor.toFieldDescriptor(returnParameter));
        
        return retValue.toString();
    }
}
