/*
 * Adds a public final no-argument jdoGetVersion method, returning Object, to a base persistent
 * class as a JDO 2.0 step. When a state manager is present, the generated body returns that
 * manager's version. When there is no state manager and jdoIsDetached() is false, it returns null.
 * Otherwise it reads element 1 of the detached state array. The branch layout matches the 2.0
 * jdoGetObjectId body and differs only in the state manager method called and the array index
 * read.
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
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoGetVersion extends AbstractEnhancerStep {
    
    public String supportedJDOVersion() {
        return "2.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        
        // Only base classes receive the method; for other classes the step adds nothing.
        if (info.isBaseClass()) {
            internalExecute(info);
        }
    }

    private void internalExecute(EnhancerInfo info) throws Exception {

        List al = new ArrayList();
        
        // method size
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2); // local var size
        // Two stack slots suffice, because the deepest points hold the state manager plus this, or
        // the array plus its index.
        code.setMaxStack(2);
 
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));  // push "this"
        // GETFIELD state manager
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // IFNULL
        Instruction1_Branch branchToEnd = Instruction1_Branch.create(Instruction.IFNULL);
        // The IFNULL target is set later, once lab1 has been created.
        al.add(branchToEnd);
        
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));
        // GETFIELD state manager
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));
        // INVOKEINTERFACE  getVersion(Ljavax/jdo/spi/PersistenceCapable;)Ljava/lang/Object;
        Cp_Info smGetVersion = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD,
                Constants.CLASS_StateManager, 
                "getVersion", 
                new Class[] {Constants.CLASS_PersistenceCapable}, // method params
                Object.class, // return type 
                true);
        // The count 2 is the receiver plus the single PersistenceCapable argument pushed before
        // the call.
        al.add(
                Instruction_Opcode185.create(
                        Instruction.INVOKEINTERFACE,
                        smGetVersion,
                        2 // count: objectref + method params
                      )); 
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        // ALOAD_0
        Instruction lab1 = Instruction0.create(Instruction.ALOAD_0);
        // A null state manager jumps here to test whether the instance is detached.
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
        al.add(
                Instruction1_Cp.create(
                        Instruction.INVOKEVIRTUAL,
                        jdoIsDetachedInfo
                      )); 
        // IFNE
        Instruction1_Branch label2 = Instruction1_Branch.create(Instruction.IFNE);
        // A true result jumps to the detached read at lab3; false falls through to ACONST_NULL and
        // returns null.
        al.add(label2);
        // ACONST_NULL
        al.add(Instruction0.create(Instruction.ACONST_NULL));
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        // ALOAD_0
        Instruction lab3 = Instruction0.create(Instruction.ALOAD_0);
        label2.setTarget(lab3);
        // ICONST_1 and AALOAD return element 1 of the detached state array, whereas jdoGetObjectId
        // reads element 0 of the same field.
        al.add(lab3);
        // GETFIELD   detached state
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        // ICONST_1
        al.add(Instruction0.create(Instruction.ICONST_1));
        // AALOAD
        al.add(Instruction0.create(Instruction.AALOAD));
        // ARETURN
        al.add(Instruction0.create(Instruction.ARETURN));
        
        code.setInstructionBlock(Instruction.toArray(al));

        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoGetVersion", 
                null, // method params
                Object.class, // return type 
                code);
    }
}
