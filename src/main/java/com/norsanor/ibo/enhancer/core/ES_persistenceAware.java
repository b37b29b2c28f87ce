/*
 * Rewrites the field accesses in a class's concrete methods so that reads and writes of persistent
 * fields go through static accessor methods instead of GETFIELD and PUTFIELD. execute walks each
 * method that has code and that isPAMethod accepts, scanning its instruction array in place.
 * getFieldSurrogateCommon resolves the field reference through the constant pool and loads the
 * owner class with info.getCpl(). If the owner's metadata does not map the field, it falls back to
 * the declaring class found by findField. Each replacement fills the same array slot with a single
 * INVOKESTATIC, so the array length never changes.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_NameAndType_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.FieldDescriptor;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.utils.BytecodeUtils;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOClassPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Replaces GETFIELD and PUTFIELD instructions on persistent fields with calls
 * to the static getter resp. setter methods, in every method except readObject
 * and the jdo methods other than jdoPreStore and jdoPreDelete
 * 
 */

public class ES_persistenceAware extends AbstractEnhancerStep {
    private static boolean DEBUG = false;

    public String supportedJDOVersion() {
        return "1.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        // Passes false for a persistence-capable class and true for any other class; the flag is
        // only forwarded to getFieldSurrogateCommon.
        if (info.isPersistenceCapable())
            execute(info, false);
        else
            execute(info, true);
    }

    private void execute(EnhancerInfo info, boolean classIsAware) throws Exception {
        ClassFile cf = info.getClassFile();

        // search for methods whose field accesses have to be replaced
        Iterator iter = Arrays.asList(cf.getMethodInfoArray()).iterator();
        while (iter.hasNext()) {
            Method_Info method = (Method_Info) iter.next();
            // continue if method is abstract or native
            if (Modifier.isAbstract(method.getAccessFlags()) || Modifier.isNative(method.getAccessFlags()))
                continue;
            // The method name alone decides whether the method is rewritten; its descriptor is
            // never checked.
            String methodName = method.getNameIndex().getUtf8String();

            if (!isPAMethod(methodName))
                continue;

            if (DEBUG)
                System.out.println("ES_persistenceAware [enhance method]: " + methodName);
            // Methods without a code attribute or without an instruction block are skipped rather
            // than treated as errors.
            Code_Attribute code = method.getCodeAttribute();
            if (code == null) {
                if (DEBUG)
                    System.out.println("ES_persistenceAware: found a empty code attribute in method " + methodName);
                continue;
            }
            Instruction[] instructions = code.getInstructionBlock();
            if (instructions == null) {
                if (DEBUG)
                    System.out.println("ES_persistenceAware: found a empty iBlock in method " + methodName);
                continue;
            }
            // search for GET/PUT instructions
            for(int i = 0; i < instructions.length; i++) {
                Instruction instruction = instructions[i];
                Instruction surrogate;

                // Opcodes are compared by value because each instruction in the block is its own
                // object, separate from the Instruction.GETFIELD template.
                if (instruction.getOpCode() == Instruction.GETFIELD.getOpCode()) {
                    if (DEBUG)
                        System.out.println("Found an GETFIELD instruction in method " + methodName);
                    surrogate = getFieldSurrogateCommon(info, instruction, true, classIsAware);
                    if (surrogate != null) {
                        // correctInstructionAddress runs while the array still holds the old
                        // instruction, so it sees both the old instruction and its replacement.
                        BytecodeUtils.correctInstructionAddress(instructions, instructions[i], surrogate);
                        instructions[i] = surrogate;
                        code.setCodeChanged(true);
                    }
                }
                else if (instruction.getOpCode() == Instruction.PUTFIELD.getOpCode()) {
                    if (DEBUG)
                        System.out.println("Found an PUTFIELD instruction in method " + methodName);
                    surrogate = getFieldSurrogateCommon(info, instruction, false, classIsAware);
                    if (surrogate != null) {
                        BytecodeUtils.correctInstructionAddress(instructions, instructions[i], surrogate);
                        instructions[i] = surrogate;
                        code.setCodeChanged(true);
                    }
                }
            }
            // The array was changed in place, but it is set back on the code attribute so the
            // attribute holds the rewritten block.
            code.setInstructionBlock(instructions);
        }
    }

    /**
     * Accepts every method whose name does not start with "jdo", except readObject; among jdo
     * names it accepts only jdoPreStore and jdoPreDelete. For example, "toString" returns true,
     * while "jdoGetManagedFieldCount" and "readObject" return false.
     */
    private static boolean isPAMethod(String methodName) {
        if (methodName.startsWith("jdo")) {
            if (methodName.equals("jdoPreStore") || methodName.equals("jdoPreDelete"))
                return true;
            return false;
        }

        if (methodName.equals("readObject"))
            return false;
        return true;
    }

    /**
     * Returns null to leave the field access unchanged. That happens when the owner class has no
     * metadata or is not persistence-capable, when neither the owner nor the declaring class maps
     * the field, or when the field's persistence modifier is NONE.
     */
    private static Instruction getFieldSurrogateCommon(EnhancerInfo info, Instruction fieldAccess, boolean isGet, boolean classIsAware) throws Exception {
        ClassFile cf = info.getClassFile();
        // The operand of GETFIELD and PUTFIELD is always a Fieldref constant, so the cast holds
        // for both opcodes.
        CONSTANT_Fieldref_Info fieldInfo = (CONSTANT_Fieldref_Info) ((Instruction1_Cp) fieldAccess).getCpInfo();

        // get information about field
        CONSTANT_NameAndType_Info nameAndType = (CONSTANT_NameAndType_Info) cf.getCpInfoAt(fieldInfo.getNameAndTypeIndex());
        String fieldName = ((CONSTANT_Utf8_Info) cf.getCpInfoAt(nameAndType.getNameIndex())).getUtf8String();
        Class fieldType = FieldDescriptor.fromFieldDescriptor(((CONSTANT_Utf8_Info) cf.getCpInfoAt(nameAndType.getDescriptorIndex())).getUtf8String(), info.getCpl());

        CONSTANT_Class_Info classInfo = (CONSTANT_Class_Info) cf.getCpInfoAt(fieldInfo.getClassIndex());
        // The constant pool stores the owner in internal form with slashes, so it is converted to
        // dots before loading.
        String className = ((CONSTANT_Utf8_Info) cf.getCpInfoAt(classInfo.getNameIndex())).getUtf8String();

        // check if class is persistent
        RuntimeMetadataProvider metadataProvider = info.getMappingProvider();
        Class clazz = info.getCpl().loadClass(className.replace('/', '.'));
        ClassMappingMetadata jdoClassNode = metadataProvider.getClassMappingMetadata(clazz);
        // A persistence-aware class has metadata too, but its own fields get no accessors.
        if (jdoClassNode == null || jdoClassNode.getPersistenceModifier() != JDOClassPersistenceModifier.PERSISTENCE_CAPABLE)
            return null;

        // adjust the className to the className where the field is defined
        FieldMappingMetadata jdoField = null;
        jdoField = jdoClassNode.getFieldMappingMetadata(fieldName);

        // The field reference may name a subclass of the class that declares the field. findField
        // finds the real declaring class, and className is switched to it so the accessor is
        // looked up there. If that class is not persistence-capable, jdoField stays null and the
        // access is left unchanged.
        if (jdoField == null) {
            Field field = findField(clazz, fieldName);
            if (field != null) {
                Class declaringClass = field.getDeclaringClass();
                String declaringName = declaringClass.getName();
                className = declaringName.replace('.', '/');
                ClassMappingMetadata declaringClassNode = metadataProvider.getClassMappingMetadata(declaringClass);
                if (declaringClassNode != null && declaringClassNode.getPersistenceModifier() == JDOClassPersistenceModifier.PERSISTENCE_CAPABLE)
                    jdoField = declaringClassNode.getFieldMappingMetadata(fieldName);
            }
        }

        if (jdoField == null)
            return null;

        // do not enhance if not selected JDOfield
        if (jdoField.getPersistenceModifier() != null
                && jdoField.getPersistenceModifier() == JDOFieldPersistenceModifier.NONE)
            return null;
        if (DEBUG)
            System.out.println("Search " + (isGet ? "get" : "put") + " method for " + fieldName + " of type " + fieldType);
        // The accessor name depends on the declaring class name, the field name, its type, and
        // whether the access is a read or a write.
        String methodName = ClassEnhancerUtils.getMethodName(className, fieldName, fieldType, isGet);
        if (DEBUG)
            System.out.println("Found method " + methodName);
        Cp_Info methodRef = null;
        // The declaring class becomes the accessor's first parameter type, matching the object
        // reference the original instruction consumed.
        Class refClass = info.getCpl().loadClass(className.replace('/', '.'));

        if (isGet)
            methodRef = info.getMethodCallInfo(3, className.replace('/', '.'), methodName,
                    new Class[]{refClass}, fieldType, true);
        else
            methodRef = info.getMethodCallInfo(3, className.replace('/', '.'), methodName,
                    new Class[]{refClass, fieldType}, null, true);

        // The stack effect matches the original access. The getter takes the object and returns
        // the field type, just as GETFIELD pops a reference and pushes a value; the setter takes
        // the object and the value and returns nothing, just as PUTFIELD pops both.
        return Instruction1_Cp.create(Instruction.INVOKESTATIC, methodRef);
    }

    /**
     * Tries declared fields of any access first, then public fields through getField, which also
     * searches supertypes, and then recurses into the superclass until it reaches null. For
     * example, if B extends A and A declares a private x, both lookups on B fail and the recursion
     * finds x on A. Only fields found through getDeclaredField are made accessible.
     */
    private final static Field findField(Class clazz, String fieldName) {
        if (clazz == null)
            return null;

        try {
            Field field = clazz.getDeclaredField(fieldName);

            field.setAccessible(true);

            return field;
        }
        catch (NoSuchFieldException e1) {
            try {
                return clazz.getField(fieldName);
            }
            catch (NoSuchFieldException e2) {
                return findField(clazz.getSuperclass(), fieldName);
            }
        }
    }

}
