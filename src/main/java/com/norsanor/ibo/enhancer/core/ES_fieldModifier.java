/*
 * Makes each public persistent field of the enhanced class private by rewriting its access flags
 * in the class file, keeping all other flag bits and leaving non-public fields untouched.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.lang.reflect.Modifier;

public class ES_fieldModifier extends AbstractEnhancerStep {

    //-----------------------------------------------------------------Constant
    private static boolean DEBUG = false;

    //-------------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "1.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{

        // A null info is treated as nothing to do rather than as an error.
        if (info == null) return;
        
		EnhancerInfo.PersistentField[] fieldArray = info.getPersistentFields();

		for (int i = 0; i < fieldArray.length; i++){
		    
		    Field_Info field = fieldArray[i].getFieldInfo();
		        
            int modifier = field.getAccessFlags();

			if (DEBUG){
			    System.out.println("change modifier ("+Modifier.toString(modifier)+") of field "+fieldArray[i].getFieldName());                
			}

            //replace the public flag (1) with flag 2
            if (Modifier.isPublic(modifier)){
                // Setting bit 2 and clearing bit 1 keeps the remaining flags, so public final
                // (0x11) becomes private final (0x12).
                int newModifier = modifier;
                newModifier |= 2;
                newModifier &= ~1;
                field.setAccessFlags(newModifier);
            }	        

        }
    }

}
