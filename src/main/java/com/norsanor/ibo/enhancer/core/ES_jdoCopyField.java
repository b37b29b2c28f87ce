/*
 * Generates a protected final jdoCopyField(ThisClass other, int fieldNumber) method that copies
 * one persistent field from other into this. The absolute field number becomes a local index by
 * subtracting the class's jdoInheritedFieldCount, and a tableswitch then picks the matching copy.
 * A number outside this class's range goes to the superclass's jdoCopyField or, in a root class,
 * raises IllegalArgumentException. The code uses the inherited-count reference held in info, so
 * the field-definition step must run first.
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
import com.norsanor.bytecode.java.JavaField;
import com.norsanor.bytecode.java.JavaMethod;
import com.norsanor.ibo.enhancer.EnhancerInfo;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ES_jdoCopyField extends AbstractEnhancerStep {

    //-----------------------------------------------------------------Constant
    private static final boolean DEBUG_BC = false;

    //-----------------------------------------------------------------Access

    public String supportedJDOVersion(){
        return "1.0";
    }

    //------------------------------------------------------------------Methods

    public void execute (EnhancerInfo info) throws Exception{
        /*
         * Phase 1: Code Attribute
         */
        Code_Attribute codeAttribute = new Code_Attribute();
        // The locals are this (0), other (1), the absolute field number (2) and the local index
        // (3), so four slots suffice.
        codeAttribute.setMaxLocals(4);
        codeAttribute.setMaxStack(10);

        List instructions = new ArrayList();
        ClassFile classFile = info.getClassFile();

        List starts  = new ArrayList();
        List finishes= new ArrayList();

        // The index is fieldNumber minus jdoInheritedFieldCount: with three inherited fields,
        // field number 4 becomes 1 and selects the second entry of fieldArray.
        instructions.add(Instruction0.create(Instruction.ILOAD_2));

        instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));

        instructions.add(Instruction0.create(Instruction.ISUB));

        instructions.add(Instruction0.create(Instruction.ISTORE_3));

        instructions.add(Instruction0.create(Instruction.ILOAD_3));

        /* create body of switch */

        Instruction_Opcode170 caseBlock = null;
        // Case i of the switch copies fieldArray[i], so the order of this array defines the local
        // field numbering.
        EnhancerInfo.PersistentField[] fieldArray = info.getPersistentFields();
        /*
         * Phase 1.9: switch block
         */
        if (fieldArray.length != 0){

        instructions.add(caseBlock = Instruction_Opcode170.create(Instruction.TABLESWITCH));

        for (int i = 0; i < fieldArray.length; i++){
            /*
             * Phase 2: switchcase block
             */
			Instruction temp;

            // this is pushed first so that PUTFIELD finds it beneath the value read from other,
            // and this first instruction is recorded as the entry point for case i.
            instructions.add(temp = Instruction0.create(Instruction.ALOAD_0));
			starts.add(temp);

            instructions.add(Instruction0.create(Instruction.ALOAD_1));

			// The read uses a Fieldref owned by this class, which applies to other because the
			// parameter has this class's type.
			Cp_Info fromFieldInfo = JavaField.getOrCreateFieldInfo(
                                               classFile,
                                               info.getThisClassName(),
                                               fieldArray[i].getFieldName(),
                                               fieldArray[i].getFieldType());

            instructions.add(Instruction1_Cp.create(Instruction.GETFIELD, fromFieldInfo));

			Cp_Info toFieldInfo = fieldArray[i].getFieldRefInfo();

            instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, toFieldInfo));

            // Each case ends in a GOTO whose target is set to the final RETURN once that
            // instruction exists.
            instructions.add(temp = Instruction1_Branch.create(Instruction.GOTO));
			finishes.add(temp);
        }
        }

        //get class metadata
        ClassMappingMetadata jdoClassNode = info.getMappingProvider().getClassMappingMetadata(info.getThisClass());

        /*
         * Phase 3: default case block
         */
		Instruction1_Branch gotoEnd = null;

		Instruction defaultHandler;
        // In a subclass, the default case passes the untranslated field number in slot 2 to the
        // superclass's jdoCopyField, so the superclass applies its own inherited count. For
        // example, field 1 with three inherited fields gives index -2, which misses the switch and
        // is delegated.
        if (jdoClassNode.getPersistenceCapableSuperclass() != null){
        //call super.jdoCopyField

        instructions.add(defaultHandler = Instruction0.create(Instruction.ALOAD_0));

        instructions.add(Instruction0.create(Instruction.ALOAD_1));

        instructions.add(Instruction0.create(Instruction.ILOAD_2));

            //jdoCopyField(superclass, int)
		Cp_Info jdoCopyFieldInfo = ClassFileUtilities.getMethodInfo(
                                         classFile,
                                         jdoClassNode.getPersistenceCapableSuperclass(),
                                         "jdoCopyField",
                                         MethodDescriptor.toMethodDescriptor(
                                           new Class[]{info.getPersistenceCapableSuperclass(),
										   int.class},null));

        instructions.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, jdoCopyFieldInfo));
        }else{
            //throw new IllegalArgumentException
		List expList = InstructionUtilities.createThrowNewExceptionBlock(
                                          classFile,
                                          "java.lang.IllegalArgumentException",
                                          "Field number not supported");

            instructions.addAll(expList);

            // The first instruction of the throw block becomes the switch default, so an
            // out-of-range number in a root class throws.
            defaultHandler = (Instruction)expList.get(0);

        }

        /*
         * Phase 4: Return statement
         */
		Instruction finalTarget;

        // This single RETURN is the shared target of every case's GOTO.
        instructions.add(finalTarget = Instruction0.create(Instruction.RETURN));

        if (gotoEnd != null) gotoEnd.setTarget(finalTarget);

        if (fieldArray.length != 0){

            for (Iterator iter = finishes.iterator(); iter.hasNext(); ){
				Instruction1_Branch instruction = (Instruction1_Branch)iter.next();
                instruction.setTarget(finalTarget);
            }

        // The table covers indexes 0 through length-1: for three fields, low is 0 and high is 2,
        // and starts supplies the three case entry points in the same order.
        if (caseBlock != null){
            caseBlock.setLowByte(0);
            caseBlock.setHighByte(fieldArray.length -1);
            caseBlock.setDefault(defaultHandler);
            caseBlock.setJumpTargets(Instruction.toArray(starts));
        }

        starts.clear(); finishes.clear();

        }

        // Access flags 20 are protected (4) plus final (16). The parameter types are this class
        // and int, which match the descriptor a subclass builds when it delegates here.
        codeAttribute.setInstructionBlock(Instruction.toArray(instructions));
        /*
         * Phase 5: jdoCopyField method (protected final)
         */
        JavaMethod.addMethod(info.getClassFile(), 20,
                                                   "jdoCopyField",
                                                   new Class[]{info.getThisClass(), Integer.TYPE},
                                                   null,/*Exceptions*/
                                                   codeAttribute
                                                   );

    }
}
