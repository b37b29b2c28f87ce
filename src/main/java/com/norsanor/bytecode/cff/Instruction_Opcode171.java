/*
 * Models a lookupswitch instruction whose default and match targets are Instruction references.
 * Its padding works as in tableswitch and must be set by prepare or setPadNumber before getLength
 * is used.
 */
package com.norsanor.bytecode.cff;

/**
 * lookupswitch instruction
 */
public class Instruction_Opcode171 extends Instruction{
	
	// default handler
	private Instruction def;

	// match-offset pairs
	private MatchOffsetPair[] mops;
	
	// padding
	private int padNumber;
	
	/**
	 * One match key and the instruction it branches to.
	 */
	public static class MatchOffsetPair{
		public int match;
		public Instruction instruction;
	}

	public Instruction_Opcode171(){
		super(171);
	}

	public void prepare(int idx, Instruction[] iBlock){
		int align = 0;
		for(int i = 0;i<idx;i++){
			align+=iBlock[i].getLength();
		}
		// next multiple of 4, round up
		padNumber = (3-(align%4));
	}

	/**
	 * Needs the pairs array to be set; each pair adds 8 bytes, a 4-byte match and a 4-byte offset.
	 */
	public int getLength(){
		return 1 /*instruction*/
				+ padNumber
				+ 4 /*defaultbyte1*/
				+ 4 /*nPairs*/
				+ 8*mops.length
				;
	}
	
	public void setPadNumber(int padNumber){
		this.padNumber = padNumber;
	}
	
	public MatchOffsetPair[] getPairs(){
		return mops;
	}
	
	public void setMatchOffsetPairs(MatchOffsetPair[] mops){
		this.mops = mops;
	}
	
	public Instruction getDefault(){
		return def;
	}
	
	public void setDefault(Instruction def){
		this.def = def;
	}
	public int getPairNumber(){
		return mops.length;
	}
}
