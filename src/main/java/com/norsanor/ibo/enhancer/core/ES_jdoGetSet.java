/*
 * Generates a static accessor pair for each persistent field: a get method that takes the instance
 * and returns the field type, and a set method that takes the instance and a new value and returns
 * void. execute runs the get pass over all fields first, then the set pass. Both passes walk
 * info.getPersistentFields() in the same order and hand each field's array index to the builders.
 * Each body's builder is chosen by the transactional modifier (get only), the bytecode version
 * ("1.0" uses ClassEnhancerUtils, "2.0" uses JdoGetSetUtils20) and default-fetch-group membership.
 * getAccessFlags derives each accessor's visibility from the field's own.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerException;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoGetSet extends AbstractEnhancerStep {

    
    public String supportedJDOVersion() {
        return "1.0";
    }
    
    /**
     * There is no base-class check here, so accessors are generated for every class this step is
     * run on.
     */
    public void execute(EnhancerInfo info) throws Exception {

        step_4_1_GeneratedGetMethods(info);
        step_4_2_GeneratedSetMethods(info);
    }

    private static void step_4_1_GeneratedGetMethods(EnhancerInfo info)
            throws Exception {

        EnhancerInfo.PersistentField[] pf = info.getPersistentFields();
        
        // The loop index is the field's position in the persistent-field array and is passed to
        // every builder. An empty array adds no methods.
        for (int i = 0; i < pf.length; i++) {
            
            String fieldName = pf[i].getFieldName();
            Class fieldType = pf[i].getFieldType();

            // With true this names the getter; the set pass calls the same helper with false. Both
            // names derive from the class name, field name and field type.
            String methodName = ClassEnhancerUtils.getMethodName(
                    info.getThisClassName(),
                    fieldName, 
                    fieldType, 
                    true  // get method
                  );
            
            // method size
            Code_Attribute code = new Code_Attribute();
            // Fixed bounds of 20 locals and 10 stack slots are used for every accessor, whichever
            // builder produced the body.
            code.setMaxLocals(20); // local var size
            code.setMaxStack(10);
            
            List al = new ArrayList();
            
            // Transactional fields are tested before the version, so they use one builder under
            // both "1.0" and "2.0". Because the version chain is skipped for them, an unrecognized
            // version raises no exception for these fields.
            if (pf[i].getPersistenceModifier() == 
                        JDOFieldPersistenceModifier.TRANSACTIONAL) {
                al.addAll(
                    ClassEnhancerUtils.createGetFieldInstructionsTransactionalField(
                                info, // EnhancerInfo
                                fieldName,
                                fieldType,
                                i // position in array
                          ));
            } else if (info.getBytecodeVersion().equals("1.0")) {
                // Default-fetch-group fields and other fields get different instruction sequences
                // from the builder.
                if (pf[i].isDefaultFetchGroup()) {
                    al.addAll(
                        ClassEnhancerUtils.createGetFieldInstructionsDefaultFetchGroup(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                              ));
                } else {
                    al.addAll(
                        ClassEnhancerUtils.createGetFieldInstructions(
                                info, // EnhancerInfo
                                fieldName,
                                fieldType,
                                i // position in array
                          ));
                }
            } else if (info.getBytecodeVersion().equals("2.0")) {
                if (pf[i].isDefaultFetchGroup()) {
                    al.addAll(
                        JdoGetSetUtils20.createGetFieldInstructionsDefaultFetchGroup(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                              ));
                } else {
                    al.addAll(
                        JdoGetSetUtils20.createGetFieldInstructions(
                                info, // EnhancerInfo
                                fieldName,
                                fieldType,
                                i // position in array
                          ));
                }
            } else {
                // Any version other than "1.0" or "2.0" aborts the pass. Accessors already added
                // for earlier fields remain in the class file.
                throw new EnhancerException(
                    "Bytecode version " + info.getBytecodeVersion() + "not supported",
                    null);
            }
            
            // The getter is static, so its single parameter of this class's type carries the
            // instance whose field is read, and the field type is the return type.
            code.setInstructionBlock(Instruction.toArray(al));
            
            // add method 
            JavaMethod.addMethod(
                    info.getClassFile(), 
                    getAccessFlags(pf[i]), 
                    methodName, 
                    new Class[] {info.getThisClass()}, // method params
                    fieldType, // return type 
                    code);
        }
    }

    /**
     * Mirrors the get pass but has no transactional branch: the builder is picked only by bytecode
     * version and fetch-group membership.
     */
    private static void step_4_2_GeneratedSetMethods(EnhancerInfo info)
                         throws Exception {

        EnhancerInfo.PersistentField[] pf = info.getPersistentFields();
        
        for (int i = 0; i < pf.length; i++) {
            
            String fieldName = pf[i].getFieldName();
            Class fieldType = pf[i].getFieldType();

            String methodName = ClassEnhancerUtils.getMethodName(
                    info.getThisClassName(),
                    fieldName, 
                    fieldType, 
                    false // set method 
                  );
            
            // method size
            Code_Attribute code = new Code_Attribute();
            code.setMaxLocals(20); // local var size
            code.setMaxStack(10);
            
            List al = new ArrayList();
 
            // An unknown version reaches the throw for every field here, including transactional
            // ones.
            if (info.getBytecodeVersion().equals("1.0")) {
                if (pf[i].isDefaultFetchGroup()) {
                    al.addAll(
                        ClassEnhancerUtils.createSetFieldInstructionsDefaultFetchGroup(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                                 ));
                } else {
                    al.addAll(
                        ClassEnhancerUtils.createSetFieldInstructions(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                                 ));
                }
            } else if (info.getBytecodeVersion().equals("2.0")) {
                if (pf[i].isDefaultFetchGroup()) {
                    al.addAll(
                        JdoGetSetUtils20.createSetFieldInstructionsDefaultFetchGroup(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                                 ));
                } else {
                    al.addAll(
                        JdoGetSetUtils20.createSetFieldInstructions(
                                    info, // EnhancerInfo
                                    fieldName,
                                    fieldType,
                                    i // position in array
                                 ));
                }
            } else {
                throw new EnhancerException(
                    "Bytecode version " + info.getBytecodeVersion() + "not supported",
                    null);
            }
            
            // Parameters are the instance followed by a value of the field's type, and a null
            // return type declares void.
            code.setInstructionBlock(Instruction.toArray(al));
            
            // add method 
            JavaMethod.addMethod(
                    info.getClassFile(), 
                    getAccessFlags(pf[i]), 
                    methodName, 
                    new Class[] {info.getThisClass(), fieldType}, // method params
                    null, // return type void
                    code);
        }
    }
    
    /**
     * Keeps only the visibility bits of the field's access flags and always adds STATIC and FINAL;
     * every other field modifier is dropped. Example: a private transient field
     * (PRIVATE|TRANSIENT) yields PRIVATE|STATIC|FINAL, and a package-private field yields
     * STATIC|FINAL.
     */
    private static int getAccessFlags(EnhancerInfo.PersistentField field) {
        int flags = field.getAccessFlags();
        
        if (Modifier.isPublic(flags)) {
            flags = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
        } else if (Modifier.isProtected(flags)) {
            flags = Modifier.PROTECTED | Modifier.STATIC | Modifier.FINAL;
        } else if (Modifier.isPrivate(flags)) {
            flags = Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL;
        } else {
            flags = Modifier.STATIC | Modifier.FINAL;
        }
        
        return flags;
    }

}
