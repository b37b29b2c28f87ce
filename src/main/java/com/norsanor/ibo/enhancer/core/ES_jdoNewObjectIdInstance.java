/*
 * Adds generated jdoNewObjectIdInstance methods to the class being enhanced. Each body is built as
 * a list of bytecode instructions and attached through JavaMethod.addMethod. execute always adds
 * the no-argument variant first, then one single-argument variant: it takes a String when the
 * bytecode version from EnhancerInfo is "1.0" and an Object otherwise. All three builders share
 * one rule. An abstract class, or one whose identity type is not APPLICATION, gets a body that
 * returns null; otherwise the body allocates the object id class named in the class mapping
 * metadata and runs one of its constructors.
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
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoNewObjectIdInstance extends AbstractEnhancerStep {
    
    /**
     * Returns a constant naming the JDO version this step targets.
     */
    public String supportedJDOVersion() {
        return "1.0";
    }
    
    /**
     * This method creates the jdoNewObjectIdInstance methods on pc classes.
     */
    public void execute(EnhancerInfo info) throws Exception {
        // When isBaseClassOrDeclareOID is false, no variant of the method is added to the class at
        // all.
        if (!info.isBaseClassOrDeclareOID()) {
            return;
        }
        // The no-argument variant is added before the version check, so every handled class
        // receives it whatever its bytecode version.
        newObjectIdInstance_empty(info);
        // The constant is the receiver of equals, so a null version from getBytecodeVersion takes
        // the Object branch instead of throwing.
        if ("1.0".equals(info.getBytecodeVersion())) {
            newObjectIdInstance_String(info);
        } else {
            newObjectIdInstance_Object(info);
        }
    }

    /**
     * Generates jdoNewObjectIdInstance(String), which passes the key string
     * to the String constructor of the OID class.
     */
    private void newObjectIdInstance_String(EnhancerInfo info)
        throws Exception {
        // Create a wrapper for the new method.
        Code_Attribute newMethodCode;
        newMethodCode = new Code_Attribute();
        // Eight locals and eight stack slots exceed what the body uses: local 0 is this, local 1
        // the key, and at most three references (new object, its duplicate, the key) are on the
        // stack at once.
        newMethodCode.setMaxLocals(8);
        newMethodCode.setMaxStack(8);

        ClassFile classFile = info.getClassFile();
        List newInstructions = new ArrayList();
        ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();
        JDOIdentityType identityType = classNode.getIdentityType();
        // The abstract test reads the access flags of the enhanced class itself, not of the object
        // id class; either condition yields a two-instruction body that pushes null and returns
        // it.
        if (Modifier.isAbstract(classFile.getAccessFlagsMask()) ||
            identityType != JDOIdentityType.APPLICATION) {
            newInstructions.add(Instruction0.create(Instruction.ACONST_NULL));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));
        } else {

            Cp_Info methodInfo;
            // The constructor reference targets the object id class with a single String
            // parameter, so that class needs such a constructor for the generated call to link at
            // run time.
            methodInfo = ClassFileUtilities.getMethodInfo(info.getClassFile(),
                classNode.getObjectIdClass(), "<init>", // $NON-NLS-1$
                MethodDescriptor.toMethodDescriptor(
                    new Class[] {String.class}, null));
            Cp_Info classInfo;
            classInfo = ClassFileUtilities.getClassInfo(classFile, classNode
                .getObjectIdClass());

            // Create a new instance of the OID class.
            newInstructions.add(Instruction1_Cp.create(Instruction.NEW, classInfo));
            // NEW leaves an uninitialised reference; the DUP copy is consumed by INVOKESPECIAL of
            // the constructor, leaving the original on the stack for ARETURN.
            newInstructions.add(Instruction0.create(Instruction.DUP));
            
            // Load the key string (not converted).
            newInstructions.add(Instruction0.create(Instruction.ALOAD_1));
            
            // Invoke the method.
            newInstructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));

        }
        
        // The instruction list is converted to the array form the code attribute holds;
        // branch-free bodies like this need no target patching.
        newMethodCode.setInstructionBlock(Instruction.toArray(newInstructions));

        // Access flag 1 is ACC_PUBLIC; the method takes one String and is declared to return
        // Object.
        JavaMethod
            .addMethod(info.getClassFile(), 1,
                "jdoNewObjectIdInstance", new Class[] {String.class}, 
                    Object.class, newMethodCode);
    }

    /**
     * Generates jdoNewObjectIdInstance(Object), which casts the key to a
     * String and passes it to the String constructor of the OID class.
     */
    private void newObjectIdInstance_Object(EnhancerInfo info)
        throws Exception {
        // Create a wrapper for the new method.
        Code_Attribute newMethodCode;
        newMethodCode = new Code_Attribute();
        newMethodCode.setMaxLocals(8);
        newMethodCode.setMaxStack(8);

        ClassFile classFile = info.getClassFile();
        List newInstructions = new ArrayList();
        ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();
        JDOIdentityType identityType = classNode.getIdentityType();
        if (Modifier.isAbstract(classFile.getAccessFlagsMask()) ||
            identityType != JDOIdentityType.APPLICATION) {
            newInstructions.add(Instruction0.create(Instruction.ACONST_NULL));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));
        } else {

            Cp_Info methodInfo;
            methodInfo = ClassFileUtilities.getMethodInfo(info.getClassFile(),
                classNode.getObjectIdClass(), "<init>", // $NON-NLS-1$
                MethodDescriptor.toMethodDescriptor(
                    new Class[] {String.class}, null));
            Cp_Info classInfo;
            classInfo = ClassFileUtilities.getClassInfo(classFile, classNode
                .getObjectIdClass());

            // Create a new instance of the OID class.
            newInstructions.add(Instruction1_Cp.create(Instruction.NEW, classInfo));
            newInstructions.add(Instruction0.create(Instruction.DUP));
            
            // Load the key string (not converted).
            newInstructions.add(Instruction0.create(Instruction.ALOAD_1));
            
            // Cast the Object to a String.
            Cp_Info castInfo =
                info.getClassInfo("java.lang.String", true);
            // The parameter arrives typed as Object, so CHECKCAST is needed before it can be
            // passed to the String constructor; a non-String key makes the generated method throw
            // ClassCastException.
            newInstructions.add(Instruction1_Cp.create(Instruction.CHECKCAST,
                castInfo));
            
            // Invoke the method.
            newInstructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));

        }
        
        newMethodCode.setInstructionBlock(Instruction.toArray(newInstructions));

        // Same method name as the String variant but with an Object parameter, so the two differ
        // only in their descriptors.
        JavaMethod
            .addMethod(info.getClassFile(), 1,
                "jdoNewObjectIdInstance", new Class[] {Object.class}, 
                    Object.class, newMethodCode);
    }

    /**
     * Generates jdoNewObjectIdInstance(), which calls the empty constructor
     * of the OID class.
     */
    private void newObjectIdInstance_empty(EnhancerInfo info) throws Exception {
        // Create a wrapper for the new method.
        Code_Attribute newMethodCode;
        newMethodCode = new Code_Attribute();
        newMethodCode.setMaxLocals(8);
        newMethodCode.setMaxStack(8);

        ClassFile classFile = info.getClassFile();
        List newInstructions = new ArrayList();
        ClassMappingMetadata classNode = info.getJDOClassNodeMetadata();
        JDOIdentityType identityType = classNode.getIdentityType();
        if (Modifier.isAbstract(classFile.getAccessFlagsMask()) ||
            identityType != JDOIdentityType.APPLICATION) {
            newInstructions.add(Instruction0.create(Instruction.ACONST_NULL));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));
        } else {

            Cp_Info methodInfo;
            methodInfo = ClassFileUtilities.getMethodInfo(info.getClassFile(),
                classNode.getObjectIdClass(), "<init>", // $NON-NLS-1$
                MethodDescriptor.toMethodDescriptor(null, null));
            Cp_Info classInfo;
            classInfo = ClassFileUtilities.getClassInfo(classFile, classNode
                .getObjectIdClass());

            // Create a new instance of the OID class.
            newInstructions.add(Instruction1_Cp.create(Instruction.NEW, classInfo));
            newInstructions.add(Instruction0.create(Instruction.DUP));
            newInstructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
            newInstructions.add(Instruction0.create(Instruction.ARETURN));            
        }
        
        newMethodCode.setInstructionBlock(Instruction.toArray(newInstructions));

        // A null parameter array produces a method that takes no arguments.
        JavaMethod
            .addMethod(info.getClassFile(), 1,
                "jdoNewObjectIdInstance", null, 
                Object.class, newMethodCode);
    }
}
