package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerException;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOField;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * First step for persistence-capable classes. It checks that every field the metadata names is
 * declared in the class, so a class is never written half enhanced, and it adds the static
 * class$(String) helper that the generated code calls for class literals when the class lacks it.
 */
public class ES_preparation extends AbstractEnhancerStep {

    public ES_preparation() {
    }

    public String supportedJDOVersion() {
        return "1.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        checkMetadataFields(info);

        if (JavaMethod.findMethod(info.getClassFile(), "class$", new Class[] {String.class}, Class.class) == null) {
            addClassHelper(info);
        }
    }

    /**
     * Names with a dot refer to fields of a superclass and are left to the superclass.
     */
    private void checkMetadataFields(EnhancerInfo info) throws Exception {
        JDOClass jdoClass = info.getJDOClassNodeMetadata().getJDOMetadata();
        JDOField[] jdoFields = jdoClass.getFieldList();
        Field_Info[] fields = info.getClassFile().getFieldInfoArray();
        for (int i = 0; i < jdoFields.length; i++) {
            String name = jdoFields[i].getName();
            if (name.indexOf('.') >= 0) {
                continue;
            }
            boolean found = false;
            for (int j = 0; j < fields.length && !found; j++) {
                found = name.equals(fields[j].getNameIndex().getUtf8String());
            }
            if (!found) {
                throw new EnhancerException("Field named in the metadata not found: class="
                        + info.getThisClassName().replace('/', '.') + ", field=" + name, null);
            }
        }
    }

    /**
     * Adds the helper javac 1.4 generated for class literals:
     * <pre>
     * static Class class$(String name) {
     *   try { return Class.forName(name); }
     *   catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
     * }
     * </pre>
     */
    private void addClassHelper(EnhancerInfo info) throws Exception {
        ClassFile classFile = info.getClassFile();

        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2);
        code.setMaxStack(3);

        Cp_Info forName = info.getMethodCallInfo(EnhancerInfo.STATIC_METHOD, Class.class, "forName",
                new Class[] {String.class}, Class.class, true);
        Cp_Info getMessage = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, Throwable.class, "getMessage",
                null, String.class, true);
        Cp_Info errorConstructor = info.getMethodCallInfo(EnhancerInfo.CONSTRUCTOR_METHOD, NoClassDefFoundError.class, null,
                new Class[] {String.class}, null, true);

        List al = new ArrayList();
        // offset 0: return Class.forName(name);
        al.add(Instruction0.create(Instruction.ALOAD_0));
        al.add(Instruction1_Cp.create(Instruction.INVOKESTATIC, forName));
        al.add(Instruction0.create(Instruction.ARETURN));
        // offset 5: handler for ClassNotFoundException
        al.add(Instruction0.create(Instruction.ASTORE_1));
        al.add(Instruction1_Cp.create(Instruction.NEW, info.getClassInfo(NoClassDefFoundError.class, true)));
        al.add(Instruction0.create(Instruction.DUP));
        al.add(Instruction0.create(Instruction.ALOAD_1));
        al.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, getMessage));
        al.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, errorConstructor));
        al.add(Instruction0.create(Instruction.ATHROW));
        code.setInstructionBlock(Instruction.toArray(al));

        // The entry is decoded against the block, so it follows the instructions if they move.
        Code_Attribute.Exception_Table_Entry handler = code.createException_Table_Entry();
        handler.setStartPC(0);
        handler.setEndPC(5);
        handler.setHandlerPC(5);
        handler.setCatchType(info.getClassInfo(ClassNotFoundException.class, true));
        handler.decode();
        code.addExceptionTableEntry(handler);

        // static and synthetic (0x1000), as javac marked it
        JavaMethod.addMethod(classFile, Modifier.STATIC | 0x1000, "class$", new Class[] {String.class},
                Class.class, code);
    }
}
