/*
 * Lets instructions that hold a reference to another instruction repoint it when that instruction
 * is replaced.
 */
package com.norsanor.bytecode.cff;

public interface InstructionAddressCorrection {

	public void instructionChanged(Instruction from, Instruction to);

}
