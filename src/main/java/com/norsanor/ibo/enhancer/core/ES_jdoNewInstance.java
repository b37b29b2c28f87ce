/*
 * Generates both jdoNewInstance overloads on every class it is given, with no base-class check.
 * Each creates an instance with this class's no-argument constructor and stores the StateManager
 * argument into the new object's state manager field. It then sets the flags field to 1 and
 * returns the object. The (StateManager, Object) form also copies key fields from the Object
 * argument when the class uses application identity. For an abstract class, where NEW cannot be
 * used, both bodies throw javax.jdo.JDOFatalInternalException with "Class is abstract." instead.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoNewInstance extends AbstractEnhancerStep
{
    public ES_jdoNewInstance()
    {
    }

    public String supportedJDOVersion()
    {
        return "1.0";
    }

    public void execute(EnhancerInfo info)
        throws Exception
    {
        jdoNewInstance1(info);
        jdoNewInstance2(info);
    }

    /**
     * Body of jdoNewInstance(StateManager). Slot 0 is this, slot 1 is the state manager, and slot
     * 2 holds the new instance so it can serve both PUTFIELDs and the return.
     */
    private void jdoNewInstance1(EnhancerInfo info)
        throws Exception
    {
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(8);
        code.setMaxStack(8);
        ClassFile classFile = info.getClassFile();
        List tempList = new ArrayList();
        if(Modifier.isAbstract(classFile.getAccessFlagsMask()))
        {
            tempList.addAll(InstructionUtilities.createThrowNewExceptionBlock(classFile, "javax.jdo.JDOFatalInternalException", "Class is abstract."));
        } else
        {
            // The generated code calls a ()V constructor of this class, so the enhanced class
            // needs a no-argument constructor for the call to link at runtime.
            Cp_Info objectConstructor = ClassFileUtilities.getMethodInfo(info.getClassFile(), info.getThisClassName(), "<init>", MethodDescriptor.toMethodDescriptor(null, null));
            tempList.add(Instruction1_Cp.create(Instruction.NEW, info.getThisClassInfo()));
            // DUP keeps one reference on the stack after INVOKESPECIAL consumes the other, leaving
            // the initialized object to store in slot 2.
            tempList.add(Instruction0.create(Instruction.DUP));
            tempList.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, objectConstructor));
            tempList.add(Instruction0.create(Instruction.ASTORE_2));
            tempList.add(Instruction0.create(Instruction.ALOAD_2));
            tempList.add(Instruction0.create(Instruction.ALOAD_1));
            tempList.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getStateManagerInfo()));
            tempList.add(Instruction0.create(Instruction.ALOAD_2));
            tempList.add(Instruction0.create(Instruction.ICONST_1));
            tempList.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getFlagsInfo()));
            tempList.add(Instruction0.create(Instruction.ALOAD_2));
            tempList.add(Instruction0.create(Instruction.ARETURN));
        }
        code.setInstructionBlock(Instruction.toArray(tempList));
        // Access flags 1 make the method public but not final, unlike the accessors added with
        // flags 17.
        JavaMethod.addMethod(info.getClassFile(), 1, "jdoNewInstance", (new Class[] {
            Constants.CLASS_StateManager
        }), Constants.CLASS_PersistenceCapable, code);
    }

    /**
     * Body of jdoNewInstance(StateManager, Object). Slot 2 is taken by the Object argument, so the
     * new instance lives in slot 3 here instead of slot 2.
     */
    private void jdoNewInstance2(EnhancerInfo info)
        throws Exception
    {
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(8);
        code.setMaxStack(8);
        ClassFile classFile = info.getClassFile();
        List tempList = new ArrayList();
        if(Modifier.isAbstract(classFile.getAccessFlagsMask()))
        {
            tempList.addAll(InstructionUtilities.createThrowNewExceptionBlock(classFile, "javax.jdo.JDOFatalInternalException", "Class is abstract."));
        } else
        {
            Cp_Info objectConstructor = ClassFileUtilities.getMethodInfo(info.getClassFile(), info.getThisClassName(), "<init>", MethodDescriptor.toMethodDescriptor(null, null));
            tempList.add(Instruction1_Cp.create(Instruction.NEW, info.getThisClassInfo()));
            tempList.add(Instruction0.create(Instruction.DUP));
            tempList.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, objectConstructor));
            tempList.add(Instruction0.create(Instruction.ASTORE_3));
            tempList.add(Instruction0.create(Instruction.ALOAD_3));
            tempList.add(Instruction0.create(Instruction.ALOAD_1));
            tempList.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getStateManagerInfo()));
            tempList.add(Instruction0.create(Instruction.ALOAD_3));
            tempList.add(Instruction0.create(Instruction.ICONST_1));
            tempList.add(Instruction1_Cp.create(Instruction.PUTFIELD, info.getFlagsInfo()));
            // The identity type is read from the mapping metadata for this class; for any type
            // other than APPLICATION the Object argument is never read.
            ClassMappingMetadata cn = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());
            if(cn.getIdentityType() == JDOIdentityType.APPLICATION)
            {
                // copy the key fields of the object id (local 2) into the new instance (local 3)
                Cp_Info applicationIdMethodInfo = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, (String)null, "jdoCopyKeyFieldsFromObjectId", (new Class[] {
                    Object.class
                }), null, true);
                tempList.add(Instruction0.create(Instruction.ALOAD_3));
                // The receiver is the new instance in slot 3 and the argument is the Object
                // parameter, so the copy fills the new object rather than this.
                tempList.add(Instruction0.create(Instruction.ALOAD_2));
                tempList.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, applicationIdMethodInfo));
            }
            tempList.add(Instruction0.create(Instruction.ALOAD_3));
            tempList.add(Instruction0.create(Instruction.ARETURN));
        }
        code.setInstructionBlock(Instruction.toArray(tempList));
        JavaMethod.addMethod(info.getClassFile(), 1, "jdoNewInstance", (new Class[] {
            Constants.CLASS_StateManager, Object.class
        }), Constants.CLASS_PersistenceCapable, code);
    }
}
