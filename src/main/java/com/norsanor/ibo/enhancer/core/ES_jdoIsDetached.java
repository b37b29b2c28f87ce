/*
 * Adds a public final no-argument jdoIsDetached method, returning boolean, to a base persistent
 * class as a JDO 2.0 step. The generated body returns true only when the state manager field is
 * null and the detached state field is non-null; in every other case it returns 0 (false). The 2.0
 * jdoGetObjectId body and the jdoGetVersion body call this method to decide whether to read the
 * detached state.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ES_jdoIsDetached extends AbstractEnhancerStep {
    
    public String supportedJDOVersion() {
        return "2.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        
        if (info.isBaseClass()) {
            internalExecute(info);
        }
    }

    private void internalExecute(EnhancerInfo info) throws Exception {

        List al = new ArrayList();
        
        // method size
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2); // local var size
        code.setMaxStack(2);
 
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));  // push "this"
        // GETFIELD state manager
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // IFNONNULL
        Instruction1_Branch branchToLabel = Instruction1_Branch.create(Instruction.IFNONNULL);
        // A non-null state manager jumps straight to lab2, which returns false without looking at
        // the detached state.
        al.add(branchToLabel);
        
        // ALOAD 0
        al.add(Instruction0.create(Instruction.ALOAD_0));
        // GETFIELD detached state
        al.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        // IFNULL
        Instruction1_Branch branchToEnd = Instruction1_Branch.create(Instruction.IFNULL);
        // A null detached state jumps to lab1 and returns false. Falling through means the state
        // manager is null and the detached state is set, so ICONST_1 returns true.
        al.add(branchToEnd);
        
        // ICONST_1
        al.add(Instruction0.create(Instruction.ICONST_1));
        // IRETURN
        al.add(Instruction0.create(Instruction.IRETURN));
        
        // label to end
        Instruction lab1 = Instruction0.create(Instruction.ICONST_0);
        branchToEnd.setTarget(lab1);
        al.add(lab1);
        al.add(Instruction0.create(Instruction.IRETURN));
        
        // label to label
        Instruction lab2 = Instruction0.create(Instruction.ICONST_0);
        // lab1 and lab2 are separate ICONST_0 instructions, one per branch, and each is followed
        // by its own IRETURN that returns 0.
        branchToLabel.setTarget(lab2);
        al.add(lab2);
        al.add(Instruction0.create(Instruction.IRETURN));
        
        code.setInstructionBlock(Instruction.toArray(al));

        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoIsDetached", 
                null, // method params
                boolean.class, // return type 
                code);
    }

    
}
