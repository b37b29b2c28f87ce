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

import java.util.ArrayList;
import java.util.List;

/**
 * Adds jdoPreSerialize, which forwards to the state manager's preSerialize only when a state
 * manager is set.
 */
public class ES_jdoPreSerialize extends AbstractEnhancerStep {
    public String supportedJDOVersion() {
        return "1.0";
    }
    
    /**
     * This method generates a jdoPreSerialize method for this
     * class, as necessary.
     */
    public void execute(EnhancerInfo info) throws Exception {
        // Only the base class gets the method; subclasses inherit it.
        if (!info.isBaseClass()) {
            return;
        }
        
        internalExecute(info);
    }

    /**
     * Create the jdoPreSerialize method on total pc.
     */
    private void internalExecute(EnhancerInfo info) throws Exception {
        // Get the CP_Info for the preSerialize call.
        Cp_Info methodInfo;
        methodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,
            Constants.CLASS_StateManager, "preSerialize", // $NON-NLS-1$
            new Class[] {Constants.CLASS_PersistenceCapable}, null, true);

        // Allocate a new Code_Attribute.
        Code_Attribute methodCode = new Code_Attribute();
        methodCode.setMaxLocals(4);
        // The real peak is 2 slots (state manager, this); 14 is only an upper bound.
        methodCode.setMaxStack(14);

        List methodCall = new ArrayList();

        // Load the field on the stack.
        methodCall.add(Instruction0.create(Instruction.ALOAD_0));
        methodCall.add(Instruction1_Cp.create(Instruction.GETFIELD, info
            .getStateManagerInfo()));
        
        // Check for null.  Do not call if null.
        Instruction1_Branch ifnull = Instruction1_Branch.create(Instruction.IFNULL);
        methodCall.add(ifnull);
        
        // Invoke the call.
        methodCall.add(Instruction0.create(Instruction.ALOAD_0));
        methodCall.add(Instruction1_Cp.create(Instruction.GETFIELD, info
            .getStateManagerInfo()));
        methodCall.add(Instruction0.create(Instruction.ALOAD_0));
        // Count 2 is the receiver (the state manager) plus the single argument (this).
        methodCall.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE,
            methodInfo, 2));
        Instruction endInstruction = Instruction0.create(Instruction.RETURN);
        methodCall.add(endInstruction);
        // When no state manager is set, execution jumps straight to RETURN, so the method does
        // nothing.
        ifnull.setTarget(endInstruction);

        methodCode.setInstructionBlock(Instruction.toArray(methodCall));

        // Create the method.
        JavaMethod.addMethod(info.getClassFile(), 20,
            "jdoPreSerialize", null, null, methodCode); // $NON-NLS-1$
    }
}
