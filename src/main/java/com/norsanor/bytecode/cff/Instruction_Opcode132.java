/*
 * Models IINC, opcode 0x84, which adds a signed byte constant to an int local variable. create
 * rejects any prototype whose opcode is not 0x84 and narrows the constant to a byte.
 */
package com.norsanor.bytecode.cff;

public class Instruction_Opcode132 extends Instruction {
	private int index;
	private byte _const;
	
	public Instruction_Opcode132() {
		super(0x84);
	}
	
	public static Instruction_Opcode132 create(Instruction inst, int index, int _const) {
		if(inst.getOpCode() != 0x84) throw new RuntimeException("cannot create from this Instruction!");
		Instruction_Opcode132 instruction = new Instruction_Opcode132();
		
		instruction.setIndex(index);
		// The cast keeps only the low 8 bits, so 200 becomes -56 and 300 becomes 44.
		instruction.setConst((byte) _const);
		return instruction;
	}
	
	/**
	 * The three bytes are the opcode, the index byte and the constant byte; an index above 255 or
	 * a constant outside -128 to 127 needs the WIDE form.
	 */
	public int getLength() {
		return 3;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public byte getConst() {
		return _const;
	}
	
	public void setConst(byte _const) {
		this._const = _const;
	}

}
