/*
 * Gives the enhanced class a serialization hook if it has none. The step looks for
 * writeObject(ObjectOutputStream) and, only if it is absent, builds bytecode that calls the
 * class's own jdoPreSerialize and then the stream's defaultWriteObject. It then adds that method,
 * declaring IOException, to the class file held by the EnhancerInfo.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Exceptions_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * creates a writeObject method
 *
 */
public class ES_writeObject extends AbstractEnhancerStep {

    /**
     * Reports JDO 1.0 as the enhancement level this step belongs to.
     */
    public String supportedJDOVersion() {
        return EnhancerStep.JDO_VERSION_1_0;
    }

    public void execute(EnhancerInfo info) throws Exception {

        // nothing to do if the class already declares writeObject
        Method_Info writeObject = JavaMethod.findMethod(info.getClassFile(),
                "writeObject",
                new Class[]{ObjectOutputStream.class},
                null);

        // An existing writeObject is left untouched, so running the step again adds no duplicate
        // method.
        if (writeObject != null) {
            return;
        }

        ClassFile cf = info.getClassFile();
        Code_Attribute code = new Code_Attribute();
        // Slot 0 holds this and slot 1 holds the ObjectOutputStream parameter, hence two locals.
        code.setMaxLocals(2);
        code.setMaxStack(2);

        List instructions = new ArrayList();

        // jdoPreSerialize is resolved against the enhanced class's own name, so INVOKESPECIAL
        // below calls this class's version directly on this.
        Cp_Info jdoPreSerialize = ClassFileUtilities.getMethodInfo(cf,
                info.getThisClassName(),
                "jdoPreSerialize",
                MethodDescriptor.toMethodDescriptor(null, null));

        Cp_Info defaultWriteObject = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD,
                ObjectOutputStream.class,
                "defaultWriteObject", null,
                null, true);

        // Order matters: the pre-serialize hook runs before defaultWriteObject writes the fields,
        // so whatever it prepares is what gets serialized.
        instructions.add(Instruction0.create(Instruction.ALOAD_0));
        instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, jdoPreSerialize));
        instructions.add(Instruction0.create(Instruction.ALOAD_1));
        instructions.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, defaultWriteObject));
        instructions.add(Instruction0.create(Instruction.RETURN));

        // set code block
        code.setInstructionBlock(Instruction.toArray(instructions));
        
        // 18 = private final
        Method_Info writeObject_method = JavaMethod.addMethod(cf, 18,
                "writeObject",
                new Class[]{ObjectOutputStream.class},
                null,
                code);

        // create exceptions attribute
        Exceptions_Attribute exceptions = ClassFileUtilities.getOrCreateExceptionsAttributeForMethod(writeObject_method, cf);

        // IOException is declared because defaultWriteObject can throw it and the generated code
        // does not catch it.
        exceptions.addExceptionClass(ClassFileUtilities.getClassInfo(cf, IOException.class));
        writeObject_method.addAttribute(exceptions);
    }
}
