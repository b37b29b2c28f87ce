/*
 * Models an invokeinterface instruction that holds its constant-pool entry, its argument count and
 * a fourth operand byte, which defaults to zero; its encoded size is always five bytes.
 */
package com.norsanor.bytecode.cff;

/**
 * invokeinterface instruction
 */
public class Instruction_Opcode185 extends Instruction{

	/**
	 * Builds the instance with the given instruction's opcode rather than a fixed 185, then sets
	 * the pool entry and the count.
	 */
	public static Instruction_Opcode185 create(Instruction instruction, Cp_Info cpInfo, int count){
		Instruction_Opcode185 __i = new Instruction_Opcode185(instruction.getOpCode());
		__i.setCpInfo(cpInfo);
		__i.setCount(count);
		return __i;
	}

	public Instruction_Opcode185(int opCode){
		super(opCode);
	}

	public Instruction_Opcode185(){
		super(185);
	}

	public int getLength(){
		return 5; // instruction, indexbyte1/2, count, 0
	}

	public void setCpInfo(Cp_Info cpInfo){
		this.cpInfo = cpInfo;
	}
	public Cp_Info getCpInfo(){
		return cpInfo;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	public int getCount(){
		return count;
	}
	
	public byte getFourthOperand(){
		return fourthOperand;
	}
	
	public void setFourthOperand(byte fourthOperand){
		this.fourthOperand = fourthOperand;
	}
	
	private Cp_Info cpInfo;
	private int count;
	private byte fourthOperand = (byte)0x0;
}
