/*
 * Fills field metadata from one field entry of a parsed class file: name and type signature come
 * from the bytecode helpers, and the raw access flags become the modifiers unchanged.
 */
package com.norsanor.dev;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.utils.BytecodeUtils;

/**
 * Implementation of FieldInfo based on bytecode parser API.
 */
class BytecodeFieldInfo extends AbstractFieldInfo {
    public BytecodeFieldInfo(ClassInfoProvider provider, String declaringClass, ClassFile classFile, Field_Info fieldInfo) {
        super(provider, declaringClass);
        setName(BytecodeUtils.extractFieldName(fieldInfo));
        setModifiers(fieldInfo.getAccessFlags());
        setTypeSignature(BytecodeUtils.extractFieldTypeSignature(fieldInfo));
    }
}
