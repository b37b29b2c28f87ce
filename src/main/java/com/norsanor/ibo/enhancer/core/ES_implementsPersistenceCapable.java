/*
 * Adds the JDO PersistenceCapable interface to the class file unconditionally; unlike the
 * Detachable step, it consults no flag from info.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.java.JavaInterface;
import com.norsanor.ibo.enhancer.EnhancerInfo;

public class ES_implementsPersistenceCapable extends AbstractEnhancerStep {

    //-------------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "1.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{

        JavaInterface.addInterface(info.getClassFile(), Constants.CLASS_PersistenceCapable);

    }

}
