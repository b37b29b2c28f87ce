/*
 * Builds constructor metadata from one method entry of a parsed class file, copying its access
 * flags and parameter signatures and turning the classes in its Exceptions attribute into dotted
 * Java names.
 */
package com.norsanor.dev;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Exceptions_Attribute;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.utils.BytecodeUtils;

/**
 * Implementation of ConstructorInfo based on bytecode parser API.
 */
class BytecodeConstructorInfo extends AbstractConstructorInfo {
    public BytecodeConstructorInfo(ClassInfoProvider provider, String declaringClassName, ClassFile classFile, Method_Info methodInfo) {
        super(provider, declaringClassName);
        // The constructor takes the declaring class name as its name instead of reading a name
        // from the method entry.
        setName(declaringClassName);
        setModifiers(methodInfo.getAccessFlags());
        setParameterTypeSignatures(BytecodeUtils.extractMethodParameterTypeSignatures(methodInfo));
        setExceptionTypeNames(extractExceptionTypeNames(classFile, methodInfo));
    }

    private String[] extractExceptionTypeNames(ClassFile classFile, Method_Info methodInfo) {
        Exceptions_Attribute exa = methodInfo.getExceptionsAttribute();
        if (exa != null) {
            CONSTANT_Class_Info[] exc = exa.getExceptionClasses();
            String[] names = new String[exc.length];
            for (int i = 0; i < exc.length; i++) {
                int nameIdx = exc[i].getNameIndex();
                // The cast assumes the name index points at a UTF-8 constant pool entry; any other
                // entry type throws ClassCastException. The internal form java/io/IOException
                // becomes java.io.IOException.
                CONSTANT_Utf8_Info u8 = (CONSTANT_Utf8_Info) classFile.getCpInfoAt(nameIdx);
                String s = u8.getUtf8String();
                names[i] = s.replace('/', '.');
            }
            return names;
        }
        else {
            return new String[0];
        }
    }
}
