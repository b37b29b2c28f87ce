package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Adds a public final jdoGetTransactionalObjectId() to base classes. The body delegates to the
 * state manager's getTransactionalObjectId and returns null without a state manager; it is the
 * same for every bytecode version.
 */
public class ES_jdoGetTransactionalObjectId extends AbstractEnhancerStep {
    
    public String supportedJDOVersion() {
        return "1.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        
        // Subclasses inherit the final method of their base class.
        if (info.isBaseClass()) {
            internalExecute(info);
        }
    }
    
    private void internalExecute(EnhancerInfo info) throws Exception {

        // method size
        Code_Attribute code = new Code_Attribute();
        // These limits must cover whatever instructions the helper returns.
        code.setMaxLocals(2); // local var size
        code.setMaxStack(2);

        List al =  
            ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions(
                    info, // EnhancerInfo
                    "getTransactionalObjectId", // delegated state manager method 
                    Object.class); //return type
        
        code.setInstructionBlock(Instruction.toArray(al));
        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoGetTransactionalObjectId", 
                null, // method params
                Object.class, // return type 
                code);
    }
}
