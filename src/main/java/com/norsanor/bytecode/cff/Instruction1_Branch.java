package com.norsanor.bytecode.cff;

import java.util.List;

/*
 * Conditional and unconditional branch instructions
 */

public class Instruction1_Branch extends Instruction implements
		InstructionAddressCorrection {

	/**
	 * The target is the destination Instruction itself, compared by identity, and null means no
	 * jump. Byte offsets are recomputed from getLength when needed.
	 */
	private Instruction target;

	// Finds the offset in bytes for a given instruction in a given block of
	// instructions.
	// The position is relative to the current instruction (the branch
	// instruction).
	//
	// lengthPos= length of the current instruction with its operands measured
	// in addressable units as byte;
	//

	public static int offsetFromInstructionArray(Instruction target, int idx,
			Instruction[] iBlock, int lengthPos) {

		if (target == null || target == iBlock[idx]) // no jump at all, or a jump to itself
			return 0;
		int offset;
		try {
			// over-run case
			offset = lengthPos;
			// The forward scan starts with the branch's own length, so branch(3), iinc(3), target
			// gives 6. If the target lies before idx, the scan runs off the end and the exception
			// switches to the backward case.
			int branchIdx = 1;
			while (target != iBlock[idx + branchIdx]) { // one instruction at a
														// time
				offset += iBlock[idx + branchIdx].getLength();
				branchIdx++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// The backward case sums lengths from idx-1 down to and including the target, so
			// target(1), iadd(1), branch gives -2.
			offset = 0;
			do { // under-run case on backward jump
				idx--;
				offset -= iBlock[idx].getLength(); // one instruction at a time
			} while (target != iBlock[idx]);
		}
		return offset;
	}

	// Finds a new target for a given branch instruction from a given position
	// of the branch instruction.
	// lengthPos: is the length of the branch instruction with its operands.

	public static Instruction instructionFromOffset(int idx, List iBlock,
			int branchOffset, int lengthPos) {
		Instruction retValue = null;

		// Offset 0 yields the next instruction, or null at the end of the list.
		if (branchOffset == 0) { // jump over this instruction
			if (idx + 1 >= iBlock.size())
				retValue = null; // nothing <=> return
			else
				retValue = (Instruction) iBlock.get(idx + 1);
		} else if (branchOffset > 0) { // forward jump
			int current = lengthPos;
			int idx_lookup = 1;
			while (current < branchOffset) { // one instruction at a time
				retValue = (Instruction) iBlock.get(idx + idx_lookup);
				current += retValue.getLength();
				idx_lookup++;
			}
		} else { // backward jump
			int current = 0;
			// The walk must land exactly on branchOffset. Otherwise idx drops below 0 and get
			// throws.
			while (current != branchOffset) { // one instruction at a time
				idx--;
				retValue = (Instruction) iBlock.get(idx);
				current -= retValue.getLength();
			}
		}
		return retValue;
	}

	/**
	 * Byte position from the start of the block, or -1 if absent. For example, lengths 1, 3, 2 put
	 * the third instruction at 4.
	 */
	public static int offsetFromInstructionArrayAbsolute(Instruction target,
			Instruction[] iBlock) {
		int offset = 0;
		for (int i = 0; i < iBlock.length; i++) {
			if (target == iBlock[i]) {
				return offset;
			}
			offset += iBlock[i].getLength(); // one instruction at a time
		}
		return -1; // branch target not found
	}

	public Instruction1_Branch(int opCode) {
		super(opCode);
	}

	public static Instruction1_Branch create(Instruction i) {
		return new Instruction1_Branch(i.getOpCode());
	}

	public static Instruction1_Branch create(Instruction i,
			Instruction branchDestination) {
		Instruction1_Branch result = new Instruction1_Branch(i.getOpCode());
		result.setTarget(branchDestination);

		return result;
	}

	public int getLength() {
		return 3;
	}

	public void setTarget(Instruction target) {
		this.target = target;
	}

	public Instruction getTarget() {
		return target;
	}

	/**
	 * Matches by identity, so an equal but distinct instruction is not redirected.
	 */
	public void instructionChanged(Instruction from, Instruction to) {
		if (target == from)
			target = to;
	}
}
