/*
 * Models a tableswitch instruction whose default and jump targets are held as Instruction
 * references rather than byte offsets. Before getLength is used, prepare must be called with the
 * instruction's position in its block so that the padding after the opcode is known.
 */
package com.norsanor.bytecode.cff;

/**
 * tableswitch instruction
 */
public class Instruction_Opcode170 extends Instruction{
	
	// default handler
	private Instruction def;

	// bytes
	private int lowByte;
	private int highByte;

	// Offset jump table:
	private Instruction[] jumpTargets;
	
	// padding
	private int padNumber;

	// debug
	private final static boolean DEBUG = false;
	
	public static Instruction_Opcode170 create(Instruction instruction){
		if(instruction.getOpCode()!=170){
			throw new RuntimeException("Invalid opcode"+instruction.getOpCode());
		}
		return new Instruction_Opcode170();
	}

	public Instruction_Opcode170(){
		super(170);
	}

	/**
	 * Sums the lengths of all earlier instructions to get this opcode's byte offset, then pads so
	 * the operands start on a 4-byte boundary; e.g. offset 5 gives 5%4=1, so the pad is 2 and the
	 * operands start at 5+1+2=8.
	 */
	public void prepare(int idx, Instruction[] iBlock){
		int align = 0;
		for(int i = 0;i<idx;i++){
			align+=iBlock[i].getLength();
		}
		// next multiple of 4, round up
		padNumber = (3-(align%4));
	}

	public int getLength(){
		return 1 /*opcode*/
			   + padNumber
			   + 4 /*default*/
			   + 4 /*lowbyte*/
			   + 4 /*highbyte*/
			   + 4*jumpTargets.length
			   ;
	}

	public void setPadNumber(int padNumber){
		this.padNumber = padNumber;
	}

	public Instruction[] getJumpTargets(){
		return jumpTargets;
	}
	public void setJumpTargets(Instruction[] jumpTargets){
		this.jumpTargets = jumpTargets;
	}
	
	public Instruction getDefault(){
		return def;
	}
	
	public void setDefault(Instruction def){
		this.def = def;
	}
	
	public int getLowByte(){
		return lowByte;
	}
	public void setLowByte(int lowByte){
		this.lowByte = lowByte;
	}
	public int getHighByte(){
		return highByte;
	}
	public void setHighByte(int highByte){
		this.highByte = highByte;
	}
}
