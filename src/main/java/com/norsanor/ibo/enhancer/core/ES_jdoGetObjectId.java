/*
 * Adds a public final no-argument jdoGetObjectId method, returning Object, to a base persistent
 * class as one enhancer step. execute acts only when info marks the class as a base class, and it
 * picks the body by the info's bytecode version. For "1.0" the body comes from a shared builder
 * that delegates to the state manager's getObjectId. For "2.0" the step emits its own sequence,
 * which also covers instances with no state manager. Any other version raises EnhancerException.
 * Both paths fill a Code_Attribute with two locals and two stack slots and register it on the
 * class file through JavaMethod.addMethod.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerException;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoGetObjectId extends AbstractEnhancerStep {
    
    public String supportedJDOVersion() {
        return "1.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        
        // Classes that are not base classes get nothing from this step, so only the base class
        // defines the method and its subclasses inherit it.
        if (info.isBaseClass()) {
            
            if (info.getBytecodeVersion().equals("1.0")) {
                internalExecute10(info);
            } else if (info.getBytecodeVersion().equals("2.0")) {
                internalExecute20(info);
            } else {
                // The version name goes into the message; nothing has been added to the class file
                // when this is thrown.
                throw new EnhancerException("Bytecode version " + info.getBytecodeVersion() + " not supported for step jdoGetObjectId", null);
            }
        }
    }
    
    /**
     * Logic emitted for 2.0: if the state manager field is non-null, return
     * stateManager.getObjectId(this). Otherwise, if jdoIsDetached() is false, return null.
     * Otherwise, return element 0 of the detached state array.
     */
    private void internalExecute20(EnhancerInfo info) throws Exception {

        List al = new ArrayList();
        
        // method size
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2); // local var size
        // Two stack slots cover the deepest points, where the state manager and this are pushed
        // for the interface call, or the array and its index are pushed for AALOAD.
        code.setMaxStack(2);
 
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));  // push "this"
        // GETFIELD state manager
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // IFNULL
        Instruction1_Branch branchToEnd = Instruction1_Branch.create(Instruction.IFNULL);
        // The IFNULL target is not known yet; it is set once lab1, the first instruction of the
        // null-state-manager path, exists.
        al.add(branchToEnd);
        
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));
        // GETFIELD state manager
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));
        // INVOKEINTERFACE  getObjectId(Ljavax/jdo/spi/PersistenceCapable;)Ljava/lang/Object;
        Cp_Info smGetObjectId = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD,
                Constants.CLASS_StateManager, 
                "getObjectId", 
                new Class[] {Constants.CLASS_PersistenceCapable}, // method params
                Object.class, // return type 
                true);
        // The count 2 is the receiver plus the single PersistenceCapable argument, matching the
        // two values pushed just before.
        al.add(
                Instruction_Opcode185.create(
                        Instruction.INVOKEINTERFACE,
                        smGetObjectId,
                        2 // count: objectref + method params
                      )); 
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        // ALOAD_0
        Instruction lab1 = Instruction0.create(Instruction.ALOAD_0);
        // IFNULL jumps here when the state manager is null, skipping the delegating call and its
        // ARETURN.
        branchToEnd.setTarget(lab1);
        al.add(lab1);
        // INVOKEVIRTUAL   jdoIsDetached()Z;
        Cp_Info jdoIsDetachedInfo = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD,
                (String) null, 
                "jdoIsDetached", 
                null, // method params
                boolean.class, // return type 
                true);
        // Calls jdoIsDetached() on this with the owner class passed as null, leaving a boolean on
        // the stack for the IFNE test.
        al.add(
                Instruction1_Cp.create(
                        Instruction.INVOKEVIRTUAL,
                        jdoIsDetachedInfo
                      )); 
        // IFNE
        Instruction1_Branch label2 = Instruction1_Branch.create(Instruction.IFNE);
        // A nonzero (true) result jumps to lab3; falling through means the instance is not
        // detached, so null is returned.
        al.add(label2);
        // ACONST_NULL
        al.add(Instruction0.create(Instruction.ACONST_NULL));
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        // ALOAD_0
        Instruction lab3 = Instruction0.create(Instruction.ALOAD_0);
        label2.setTarget(lab3);
        // Detached path: ICONST_0 and AALOAD fetch element 0 of the detached state array, and
        // ARETURN returns it.
        al.add(lab3);
        // GETFIELD   detached state
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        // ICONST_0
        al.add(Instruction0.create(Instruction.ICONST_0));
        // AALOAD
        al.add(Instruction0.create(Instruction.AALOAD));
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        
        // The list is converted in insertion order, so the order of the add calls fixes the
        // layout, and each branch target must be an instruction that is also in the list.
        code.setInstructionBlock(Instruction.toArray(al));

        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoGetObjectId", 
                null, // method params
                Object.class, // return type 
                code);
    }
    
    
    /**
     * For 1.0 the whole body comes from createDelegatedStateManagerMethodInstructions, asked for
     * getObjectId with an Object return. This path has no detached-state fallback.
     */
    private void internalExecute10(EnhancerInfo info) throws Exception {

        // method size
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2); // local var size
        code.setMaxStack(2);

        List al =  
            ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions(
                    info, // EnhancerInfo
                    "getObjectId", // delegated state manager method 
                    Object.class); //return type
        
        code.setInstructionBlock(Instruction.toArray(al));
        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoGetObjectId", 
                null, // method params
                Object.class, // return type 
                code);
    }
}
