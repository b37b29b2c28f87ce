/*
 * Generates jdoReplaceDetachedState() for base classes that are detachable; the step targets JDO
 * 2.0. The generated body throws IllegalStateException when the state manager field is null.
 * Otherwise it passes this and the current jdoDetachedState array to the state manager's
 * replacingDetachedState. The Object[] that call returns is stored back into jdoDetachedState.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.List;

public class ES_jdoReplaceDetachedState
    extends AbstractEnhancerStep
{

    public String supportedJDOVersion()
    {
        return "2.0";
    }
    
    /**
     * This method generates a jdoReplaceDetachedState method for this
     * class, as necessary.
     */
    public void execute(EnhancerInfo info) throws Exception {
        // Both conditions must hold; a subclass or a non-detachable class gets no method.
        if (!info.isBaseClass() || !info.isDetachable()) {
            return;
        }
        
        internalExecute(info);
    }

    private void internalExecute(EnhancerInfo info) throws Exception
    {
        List methodCallStr;
        Cp_Info methodInfo;
        Cp_Info fieldInfo;
        Instruction1_Branch rendBranch;
        Instruction rstart;
        List exceptionBlock;
        Code_Attribute methodCode = new Code_Attribute();
        methodCode.setMaxLocals(8);
        methodCode.setMaxStack(8);
        methodCallStr = new ArrayList();
        methodCallStr.add(Instruction0.create(Instruction.ALOAD_0));
        methodCallStr.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        // IFNONNULL jumps over the throw block to rstart; only a null state manager falls through
        // into the exception.
        rendBranch = Instruction1_Branch.create(Instruction.IFNONNULL);
        methodCallStr.add(rendBranch);
        exceptionBlock = InstructionUtilities.createThrowNewExceptionBlock(info.getClassFile(), IllegalStateException.class.getName(), "State manager is null");
        methodCallStr.addAll(exceptionBlock);
        // This first copy of this stays at the bottom of the stack as the object for the final
        // PUTFIELD. Above it come the state manager as call receiver, then this and the detached
        // state as the two arguments.
        rstart = Instruction0.create(Instruction.ALOAD_0);
        rendBranch.setTarget(rstart);
        methodCallStr.add(rstart);
        methodCallStr.add(Instruction0.create(Instruction.ALOAD_0));
        methodCallStr.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        methodCallStr.add(Instruction0.create(Instruction.ALOAD_0));
        methodCallStr.add(Instruction0.create(Instruction.ALOAD_0));
        methodCallStr.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        methodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, "replacingDetachedState", new Class[] {
            Constants.CLASS_Detachable, Object[].class
        }, Object[].class, true);
        // The count 3 covers the interface receiver plus the two reference arguments, each one
        // slot.
        methodCallStr.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, methodInfo, 3));
        fieldInfo = info.getFieldInfo("jdoDetachedState");
        methodCallStr.add(Instruction1_Cp.create(Instruction.PUTFIELD, fieldInfo));
        methodCallStr.add(Instruction0.create(Instruction.RETURN));
        methodCode.setInstructionBlock(Instruction.toArray(methodCallStr));
        // Access flag 1 is ACC_PUBLIC; the method takes no parameters and returns nothing.
        JavaMethod.addMethod(info.getClassFile(), 1, "jdoReplaceDetachedState", null, null, methodCode);
    }
}
