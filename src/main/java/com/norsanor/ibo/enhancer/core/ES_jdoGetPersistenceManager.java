/*
 * Adds a public final no-argument jdoGetPersistenceManager method, returning PersistenceManager,
 * to a base persistent class. The body comes entirely from
 * ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions, which is told to delegate to
 * the state manager's getPersistenceManager. This step only sizes the code attribute at two locals
 * and two stack slots and registers the method on the class file.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;
import java.util.List;
import javax.jdo.PersistenceManager;

public class ES_jdoGetPersistenceManager extends AbstractEnhancerStep {
    
    public String supportedJDOVersion() {
        return "1.0";
    }

    public void execute(EnhancerInfo info) throws Exception {
        
        // Classes that are not base classes are left unchanged, so the method is defined once, at
        // the top of the persistent hierarchy.
        if (info.isBaseClass()) {
            internalExecute(info);
        }
    }
    
    private void internalExecute(EnhancerInfo info) throws Exception {

        // method size
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2); // local var size
        code.setMaxStack(2);

        List al =  
            ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions(
                    info, // EnhancerInfo
                    "getPersistenceManager", // delegated state manager method 
                    PersistenceManager.class); //return type
        
        code.setInstructionBlock(Instruction.toArray(al));
        
        // add method 
        JavaMethod.addMethod(
                info.getClassFile(), 
                Modifier.PUBLIC | Modifier.FINAL, 
                "jdoGetPersistenceManager", 
                null, // method params
                PersistenceManager.class, // return type 
                code);
    }
}
