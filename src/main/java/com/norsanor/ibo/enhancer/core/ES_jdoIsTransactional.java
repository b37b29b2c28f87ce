/*
 * Adds a public final no-argument boolean jdoIsTransactional to a base class. The instruction list
 * is produced by ClassEnhancerUtils for the state manager method "isTransactional", wrapped in a
 * code attribute with two locals and two stack slots. Non-base classes are left unchanged.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.List;

public class ES_jdoIsTransactional extends AbstractEnhancerStep
{
    public ES_jdoIsTransactional()
    {
    }

    public String supportedJDOVersion()
    {
        return "1.0";
    }

    public void execute(EnhancerInfo info)
        throws Exception
    {
        if(info.isBaseClass())
            internalExecute(info);
    }

    private void internalExecute(EnhancerInfo info)
        throws Exception
    {
        Code_Attribute code = new Code_Attribute();
        code.setMaxLocals(2);
        code.setMaxStack(2);
        List temp = ClassEnhancerUtils.createDelegatedStateManagerMethodInstructions(info, "isTransactional", Boolean.TYPE);
        code.setInstructionBlock(Instruction.toArray(temp));
        // Flags 17 make the method public and final; it has no parameters and a boolean result.
        JavaMethod.addMethod(info.getClassFile(), 17, "jdoIsTransactional", null, Boolean.TYPE, code);
    }
}
