/*
 * Models opcodes with no operand bytes, so each encodes as the single opcode byte, and create
 * copies only the opcode from a prototype.
 */
package com.norsanor.bytecode.cff;

public class Instruction0 extends Instruction {

	private static final boolean DEBUG = false;

	public static Instruction0 create(Instruction i) {
		return new Instruction0(i.getOpCode());
	}

	public Instruction0(int opCode) {
		super(opCode);
	}

	public int getLength() {
		return 1;
	}

	public String toString() {
		return "" + "[opcode=" + getOpCode() + "; " + "length=" + getLength()
				+ "]";
	}
}
