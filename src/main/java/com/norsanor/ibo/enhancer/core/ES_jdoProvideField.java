/*
 * Builds jdoProvideField(int) for the enhanced class. The absolute field number is turned into a
 * number relative to this class by subtracting the inherited field count. A tableswitch then
 * dispatches that relative number to one transfer block per persistent field, and each block ends
 * by jumping to a shared RETURN. Numbers outside the switch go to a default path. With a
 * persistence-capable superclass, that path hands negative relative numbers to the superclass
 * jdoProvideField and throws JDOFatalInternalException for the rest; without one it throws
 * directly. Branch and switch targets are set only after the instructions they point at exist.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Code_Attribute;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode170;
import com.norsanor.bytecode.cff.MethodDescriptor;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOException;

public class ES_jdoProvideField
    extends AbstractEnhancerStep
{
    public String supportedJDOVersion()
    {
        return "1.0";
    }

    public void execute(EnhancerInfo info)
        throws Exception
    {
        Code_Attribute methodCode;
        ClassFile classFile;
        List methodCallStr;
        List tSwitchStr;
        List transferBlocks;
        List sourceBranchInstructions;
        Instruction1_Branch sourceBranchInstr;
        Instruction target;
        Instruction defaultInstruction;
        Instruction1_Branch endBranch;
        Instruction callNumberException;
        Cp_Info methodInfo;
        ClassMappingMetadata mappingData;
        Instruction_Opcode170 tSwitch;
        EnhancerInfo.PersistentField pFields[];
        Iterator it;

        methodCode = new Code_Attribute();
        methodCode.setMaxLocals(4);
        methodCode.setMaxStack(10);

        methodCallStr = new ArrayList();
        classFile = info.getClassFile();
        sourceBranchInstructions = new ArrayList();
        transferBlocks = new ArrayList();
        // Register the exception class and its constructor in the constant pool.
        info.getMethodCallInfo(EnhancerInfo.CONSTRUCTOR_METHOD, "javax.jdo.JDOFatalInternalException", null, null, null, true);
        info.getClassInfo("javax.jdo.JDOFatalInternalException", false);
        // Local 1 is the absolute field number; the inherited count is subtracted to give the
        // relative number kept in local 2. Example: with 3 inherited fields and argument 4, local
        // 2 becomes 1, selecting this class's second persistent field.
        methodCallStr.add(Instruction0.create(Instruction.ILOAD_1));
        methodCallStr.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        methodCallStr.add(Instruction0.create(Instruction.ISUB));
        methodCallStr.add(Instruction0.create(Instruction.ISTORE_2));
        methodCallStr.add(Instruction0.create(Instruction.ILOAD_2));
        tSwitch = null;
        pFields = info.getPersistentFields();
        // With no persistent fields no tableswitch is emitted, and control falls straight into the
        // default code.
        if (pFields.length != 0)
        {
            tSwitch = Instruction_Opcode170.create(Instruction.TABLESWITCH);
            methodCallStr.add(tSwitch);
            for (int i = 0; i < pFields.length; i++)
            {
                try
                {
                    // Case i maps to pFields[i]. The first instruction of each block becomes the
                    // jump target for that case, and the last is kept so it can later be cast to a
                    // branch and pointed at the shared RETURN.
                    tSwitchStr = ClassEnhancerUtils.createTransferFieldInstructions(info, pFields[i].getFieldName(), pFields[i].getFieldType(), true);
                    methodCallStr.addAll(tSwitchStr);
                    sourceBranchInstructions.add(tSwitchStr.get(0));
                    transferBlocks.add(tSwitchStr.get(tSwitchStr.size() - 1));
                }
                catch(Exception exception)
                {
                    throw exception;
                }
            }

        }
        // Missing class mapping metadata aborts enhancement with a JDOException naming the class.
        mappingData = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());
        if (mappingData == null)
            throw new JDOException((new StringBuffer()).append("Metadata for class not found: ").append(info.getThisClass()).toString());
        endBranch = null;
        if (mappingData.getPersistenceCapableSuperclass() != null)
        {
            // The default path reloads the relative number. IFGE sends zero or above to the throw
            // block, since such numbers passed the switch range and match no field here. Negative
            // numbers belong to superclass fields and go up unchanged in absolute form from local
            // 1.
            defaultInstruction = Instruction0.create(Instruction.ILOAD_2);
            methodCallStr.add(defaultInstruction);
            sourceBranchInstr = Instruction1_Branch.create(Instruction.IFGE);
            methodCallStr.add(sourceBranchInstr);
            methodCallStr.add(Instruction0.create(Instruction.ALOAD_0));
            methodCallStr.add(Instruction0.create(Instruction.ILOAD_1));
            // INVOKESPECIAL on the superclass method reference runs the superclass jdoProvideField
            // directly rather than dispatching back to this override.
            methodInfo = ClassFileUtilities.getMethodInfo(classFile, info.getSuperClassName(), "jdoProvideField", MethodDescriptor.toMethodDescriptor(new Class[] {
                Integer.TYPE
            }, null));
            methodCallStr.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, methodInfo));
            endBranch = Instruction1_Branch.create(Instruction.GOTO);
            methodCallStr.add(endBranch);
            tSwitchStr = InstructionUtilities.createThrowNewExceptionBlock(classFile, "javax.jdo.JDOFatalInternalException", "Field number not supported");
            methodCallStr.addAll(tSwitchStr);
            callNumberException = (Instruction)tSwitchStr.get(0);
            sourceBranchInstr.setTarget(callNumberException);
        } else
        {
            // Without a persistence-capable superclass, every out-of-range number, negative ones
            // included, reaches the throw block, which becomes the switch default.
            tSwitchStr = InstructionUtilities.createThrowNewExceptionBlock(classFile, "javax.jdo.JDOFatalInternalException", "Field number not supported");
            methodCallStr.addAll(tSwitchStr);
            defaultInstruction = (Instruction)tSwitchStr.get(0);
        }
        // Single exit shared by all transfer blocks and the superclass delegation path.
        target = Instruction0.create(Instruction.RETURN);
        methodCallStr.add(target);
        if (endBranch != null)
            endBranch.setTarget(target);
        if (pFields.length != 0)
        {
            for (it = transferBlocks.iterator(); it.hasNext();)
            {
                Instruction1_Branch branch = (Instruction1_Branch)it.next();
                branch.setTarget(target);
            }

            if (tSwitch != null)
            {
                // The switch covers 0 to length-1; with 3 fields, cases 0, 1 and 2 reach their
                // blocks, and anything else, such as -1 or 3, goes to the default.
                tSwitch.setLowByte(0);
                tSwitch.setHighByte(pFields.length - 1);
                tSwitch.setDefault(defaultInstruction);
                tSwitch.setJumpTargets(Instruction.toArray(sourceBranchInstructions));
            }
            sourceBranchInstructions.clear();
            transferBlocks.clear();
        }
        methodCode.setInstructionBlock(Instruction.toArray(methodCallStr));
        // Access flag 1 is ACC_PUBLIC; one int parameter and a null return type.
        JavaMethod.addMethod(info.getClassFile(), 1, "jdoProvideField", new Class[] {
            Integer.TYPE
        }, null, methodCode);
    }
}
