/*
 * Appends bytecode to a class's static initializer, or creates a public static one when the class
 * has none, so that loading the class fills the enhancement statics and then registers the class
 * through a registerClass call. execute builds one instruction list in a fixed order: the
 * inherited field count, the field names, the field types, the field flags, an optional
 * serialVersionUID, the persistence-capable superclass, and finally the registration. The
 * registration reads the statics back with GETSTATIC, so it has to come after every PUTSTATIC.
 * Class-valued entries use addExploreClassInstructions, and any branch instruction it returns is
 * aimed at the store that follows.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Byte;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaField;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.io.ObjectStreamClass;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jdo.JDOException;

/**
 * Inits runtime structures to achieve Surregate.register method calls
 * 
 */

public class ES_objectInitializer extends AbstractEnhancerStep {
    private final static boolean DEBUG = false;

    public java.lang.String supportedJDOVersion() {
        return "1.0";
    }

    /**
     * Works on the ClassFile held by info; EnhancerInfo supplies the constant-pool entries for
     * every static written here, and the persistent-field array it returns fixes each array's
     * length and index order.
     */
    public void execute(EnhancerInfo info) throws Exception {
        Code_Attribute codeAttribute = null;
        ClassFile cf = info.getClassFile();

        // search for static initializer
        Method_Info usedInitializer = JavaMethod.findMethod(cf, "<clinit>", null, null);

        // An existing initializer keeps its own limits when they are larger; otherwise they are
        // raised to 10 locals and 20 stack slots, the same values a new initializer gets, to leave
        // room for the added code.
        if (usedInitializer != null) {
            codeAttribute = usedInitializer.getCodeAttribute();
            if (codeAttribute.getMaxLocals() < 10)
                codeAttribute.setMaxLocals(10);
            if (codeAttribute.getMaxStack() < 20)
                codeAttribute.setMaxStack(20);
        }
        else {
            // no static initializer, create one
            codeAttribute = new Code_Attribute();
            codeAttribute.setMaxLocals(10);
            codeAttribute.setMaxStack(20);
        }

        // Collects the added code, which is later either appended to a new method body or spliced
        // into the existing one.
        List instructions = new ArrayList();

        // create jdoInheritedFieldCount
        add_jdoInheritedFieldCount(cf, info, instructions);

        Cp_Info stringInfo = info.getClassInfo("java.lang.String", true);

        // create jdoFieldNames
        // new String[] instructions:
        InstructionUtilities.addSetIndexingInstructions(instructions, info.getPersistentFields().length);
        // The length pushed just before this line sizes the new array. For three persistent fields
        // each element is DUP, index 0 to 2, the name string, then AASTORE; the DUP keeps the
        // array on the stack until the PUTSTATIC consumes it.
        instructions.add(Instruction1_Cp.create(Instruction.ANEWARRAY, stringInfo));

        EnhancerInfo.PersistentField[] fieldArray = info.getPersistentFields();

        for(int i = 0; i < fieldArray.length; i++) {
            instructions.add(Instruction0.create(Instruction.DUP));
            InstructionUtilities.addSetIndexingInstructions(instructions, i);
            InstructionUtilities.addLoadStringInstructions(instructions, info.getClassFile(), fieldArray[i].getFieldName());
            // store
            instructions.add(Instruction0.create(Instruction.AASTORE));
        }
        instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getFieldNamesInfo()));

        // create jdoFieldTypes
        Cp_Info classInfo = info.getClassInfo("java.lang.Class", false);

        // new Class[] instructions
        InstructionUtilities.addSetIndexingInstructions(instructions, fieldArray.length);
        // Builds a Class array with the same length and index order as the names, so entry i of
        // each array describes the same field.
        instructions.add(Instruction1_Cp.create(Instruction.ANEWARRAY, classInfo));

        for(int i = 0; i < fieldArray.length; i++) {
            try {
                Instruction exploreInstruction;
                Instruction storeInstruction;

                // dup
                instructions.add(Instruction0.create(Instruction.DUP));
                // setindex
                InstructionUtilities.addSetIndexingInstructions(instructions, i);
                // add Class instructions
                exploreInstruction = InstructionUtilities.addExploreClassInstructions(instructions, info.getClassFile(),
                        fieldArray[i].getFieldType(), info.getThisClassName());
                // store
                storeInstruction = Instruction0.create(Instruction.AASTORE);
                // The explore sequence may leave a branch whose target is not yet known; the store
                // is created first so the branch can land on it.
                if (exploreInstruction != null)
                    ((Instruction1_Branch) exploreInstruction).setTarget(storeInstruction);
                instructions.add(storeInstruction);
            }
            catch (Exception ex) {
                // A failure for one field is printed and ends the enhancement of this class.
                ex.printStackTrace();
                throw ex;
            }
        }
        instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getFieldTypesInfo()));

        // create jdoFieldFlags
        InstructionUtilities.addSetIndexingInstructions(instructions, fieldArray.length);
        // NEWARRAY with array type 8 allocates a byte[], which matches the BASTORE below and the
        // byte[] parameter of registerClass.
        instructions.add(Instruction1_Byte.create(Instruction.NEWARRAY, (byte) 8));
        for(int i = 0; i < fieldArray.length; i++) {
            instructions.add(Instruction0.create(Instruction.DUP));
            InstructionUtilities.addSetIndexingInstructions(instructions, i);
            int fieldFlag;
            // Only the first matching case counts. A transactional primary-key field gets 4,
            // because the transactional check runs before the primary-key check.
            if (fieldArray[i].getPersistenceModifier() == JDOFieldPersistenceModifier.TRANSACTIONAL)
                fieldFlag = 4;
            else if (fieldArray[i].isPrimaryKey())
                fieldFlag = 8;
            else if (fieldArray[i].isDefaultFetchGroup())
                fieldFlag = 5;
            else
                fieldFlag = 10;
            // The flag is pushed as an int constant, and BASTORE narrows it to a byte.
            InstructionUtilities.addSetIndexingInstructions(instructions, fieldFlag);
            instructions.add(Instruction0.create(Instruction.BASTORE));
        }
        instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getFieldFlagsInfo()));

        // create serialVersionUID
        add_serialVersionUID(cf, info, instructions);

        // create jdoPersistenceCapableSuperclass
        add_jdoPersistenceCapableSuperclass(cf, info, instructions);

        // register Surrogate
        add_registerClass(cf, info, instructions);
        // A new method gets its own RETURN. An existing body already ends with one, so nothing is
        // appended there.
        if (usedInitializer == null) {
            // add a return statement
            instructions.add(Instruction0.create(Instruction.RETURN));
            codeAttribute.setInstructionBlock(Instruction.toArray(instructions));

            // The access flags are PUBLIC and STATIC, and the descriptor comes from null
            // parameters and a null return type.
            __addMethod(info.getClassFile(), Modifier.PUBLIC | Modifier.STATIC, "<clinit>", null, null, codeAttribute);
        }
        else {
            // put the instructions before the return statement
            ArrayList oldInstructionList = new ArrayList(Arrays.asList(codeAttribute.getInstructionBlock()));
            // Inserts ahead of the last instruction, which the code takes to be the return, so the
            // added stores run before the initializer exits.
            oldInstructionList.addAll(oldInstructionList.size() - 1, instructions);
            codeAttribute.setInstructionBlock(Instruction.toArray(oldInstructionList));
        }
    }

    /**
     * Builds a method entry by resolving the name, the descriptor and the "Code" attribute name
     * through cf.getUtf8Info, attaches the code attribute, and adds the method to the class.
     */
    private Method_Info __addMethod(ClassFile cf, int accessFlags, String name, Class[] params, Class ret,
            Code_Attribute codeAttribute) {
        Method_Info methodInfo = new Method_Info();

        methodInfo.setAccessFlags(accessFlags);

        CONSTANT_Utf8_Info methodName = cf.getUtf8Info(name);
        methodInfo.setNameIndex(methodName);

        CONSTANT_Utf8_Info methodDescriptor = cf.getUtf8Info(MethodDescriptor.toMethodDescriptor(params, ret));
        methodInfo.setDescriptorIndex(methodDescriptor);

        CONSTANT_Utf8_Info codeInfo = cf.getUtf8Info("Code");
        codeAttribute.setNameIndex(codeInfo);
        methodInfo.addAttribute(codeAttribute);

        cf.addMethodInfo(methodInfo);

        return methodInfo;
    }

    /**
     * Adds the field only when getDeclaredField throws, meaning the class declares no
     * serialVersionUID of its own.
     */
    private void add_serialVersionUID(ClassFile cf, EnhancerInfo info, List instructions) throws Exception {
        try {
            info.getThisClass().getDeclaredField("serialVersionUID");
        }
        catch (Exception ex) {
            // ObjectStreamClass.lookup returns null for classes that are not serializable, so only
            // serializable classes get the field. The value is the UID computed from the loaded
            // Class and is stored as a long.
            ObjectStreamClass streamClass = ObjectStreamClass.lookup(info.getThisClass());
            if (streamClass != null) {
                Cp_Info serialVersionInfo = JavaField.addField(cf, Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL,
                        "serialVersionUID", long.class);
                InstructionUtilities.addLoadLongInstructions(instructions, info.getClassFile(), streamClass
                        .getSerialVersionUID());
                instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, serialVersionInfo));
            }
        }
    }

    /**
     * Leaves a Class or null on the stack and stores it in the superclass static, which
     * add_registerClass later reads back.
     */
    private void add_jdoPersistenceCapableSuperclass(ClassFile cf, EnhancerInfo info, List instructions)
            throws Exception {
        Instruction exploreInstruction, storeInstruction;

        ClassMappingMetadata jdoClassNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());

        // Missing metadata stops the enhancement with a JDOException, in the same way as in
        // add_jdoInheritedFieldCount.
        if (jdoClassNode == null)
            throw new JDOException("Metadata for class not found: " + info.getThisClass());

        // if the persistentCapableSuperclass is null, then it is null :)
        if (jdoClassNode.getPersistenceCapableSuperclass() != null) {
            exploreInstruction = InstructionUtilities.addExploreClassInstructions(instructions, info.getClassFile(),
                    info.getCpl().loadClass(jdoClassNode.getPersistenceCapableSuperclass()), info.getThisClassName());
            storeInstruction = Instruction1_Cp.create(Instruction.PUTSTATIC, info.getPersistenceCapableSuperclassInfo());
            if (exploreInstruction != null)
                ((Instruction1_Branch) exploreInstruction).setTarget(storeInstruction);
            instructions.add(storeInstruction);
        }
        else {
            instructions.add(Instruction0.create(Instruction.ACONST_NULL));
            instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getPersistenceCapableSuperclassInfo()));
        }
    }

    /**
     * Emitted first. A class with a persistence-capable superclass calls that superclass's static
     * jdoGetManagedFieldCount(), which returns an int, and stores the result; any other class
     * stores 0.
     */
    private void add_jdoInheritedFieldCount(ClassFile cf, EnhancerInfo info, List instructions) throws Exception {
        ClassMappingMetadata jdoClassNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());

        if (jdoClassNode == null)
            throw new JDOException("Metadata for class not found: " + info.getThisClass());

        if (jdoClassNode.getPersistenceCapableSuperclass() != null) {
            Cp_Info inheritedFieldCountInfo = ClassFileUtilities.getMethodInfo(cf, jdoClassNode
                    .getPersistenceCapableSuperclass(), "jdoGetManagedFieldCount", MethodDescriptor
                    .toMethodDescriptor(null, int.class));
            instructions.add(Instruction1_Cp.create(Instruction.INVOKESTATIC, inheritedFieldCountInfo));
            instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getInheritedFieldCountInfo()));
        }
        else {
            instructions.add(Instruction0.create(Instruction.ICONST_0));
            instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, info.getInheritedFieldCountInfo()));
        }
    }

    /**
     * Pushes the six registerClass arguments in signature order: this class's Class (from the
     * explore call with a null type), the names, the types, the flags, the superclass, and an
     * instance or null.
     */
    private void add_registerClass(ClassFile cf, EnhancerInfo info, List instructions) throws Exception {
        Instruction exploreInstruction, storeInstruction;

        exploreInstruction = InstructionUtilities
                .addExploreClassInstructions(instructions, info.getClassFile(), null, info.getThisClassName());
        storeInstruction = Instruction1_Cp.create(Instruction.GETSTATIC, info.getFieldNamesInfo());
        // if we have this case, we must set the branch
        if (exploreInstruction != null)
            ((Instruction1_Branch) exploreInstruction).setTarget(storeInstruction);
        instructions.add(storeInstruction);
        instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getFieldTypesInfo()));
        instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getFieldFlagsInfo()));
        instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info
                .getPersistenceCapableSuperclassInfo()));

        // Abstract is tested on the class file's access flags, not on the loaded Class.
        if (java.lang.reflect.Modifier.isAbstract(cf.getAccessFlagsMask())) {
            // if the class is abstract, we cannot return an instance of it
            instructions.add(Instruction0.create(Instruction.ACONST_NULL));
        }
        else {
            // NEW, DUP and INVOKESPECIAL leave one initialized instance on the stack. The
            // reference is to a no-argument constructor of this class, so that constructor has to
            // exist when the initializer runs.
            instructions.add(Instruction1_Cp.create(Instruction.NEW, info.getThisClassInfo()));
            instructions.add(Instruction0.create(Instruction.DUP));
            Cp_Info dummyConstructorInfo = ClassFileUtilities.getMethodInfo(cf, info.getThisClassName(), "<init>",
                    MethodDescriptor.toMethodDescriptor(null, null));
            instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, dummyConstructorInfo));
        }

        // java.lang.Class appears twice because the signature takes it in two positions.
        Cp_Info jdoRegisterClassInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD,
                Constants.CLASS_JDOImplHelper, "registerClass", new Class[]{Class.class,
                String[].class, Class[].class,
                byte[].class, Class.class,
                Constants.CLASS_PersistenceCapable}, null, true);
        // The static call consumes all six pushed values, and its descriptor has a null return
        // type.
        instructions.add(Instruction1_Cp.create(Instruction.INVOKESTATIC, jdoRegisterClassInfo));
    }
}
