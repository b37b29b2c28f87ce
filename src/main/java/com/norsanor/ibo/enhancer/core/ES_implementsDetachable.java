/*
 * Adds the JDO Detachable interface to the class file only when info reports the class as
 * detachable; other classes pass through unchanged. This step reports JDO 2.0, while the other
 * steps here report 1.0.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.java.JavaInterface;
import com.norsanor.ibo.enhancer.EnhancerInfo;

public class ES_implementsDetachable extends AbstractEnhancerStep {

    //-------------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "2.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{
	    
	        if (info.isDetachable()){
                JavaInterface.addInterface(info.getClassFile(), Constants.CLASS_Detachable);
            }        
	    
    }

}
