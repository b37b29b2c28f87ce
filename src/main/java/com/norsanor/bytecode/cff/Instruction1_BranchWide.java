/*
 * Models branches with a four-byte offset, such as GOTO_W and JSR_W. The destination is kept as an
 * Instruction reference, which instructionChanged repoints when that instruction is replaced.
 */
package com.norsanor.bytecode.cff;

public class Instruction1_BranchWide extends Instruction implements
		InstructionAddressCorrection {

	/**
	 * These are the possible direction values. The direction field starts at 0, which matches
	 * neither, until setDirection is called.
	 */
	public static final int DIRECTON_POS = 1;
	public static final int DIRECTON_NEG = 2;

	private Instruction target;
	private int direction;

	public Instruction1_BranchWide(int opCode) {
		super(opCode);
	}

	public int getLength() {
		return 5;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public void setTarget(Instruction target) {
		this.target = target;
	}

	public Instruction getTarget() {
		return target;
	}

	public void instructionChanged(Instruction from, Instruction to) {
		if (target == from)
			target = to;
	}
}
