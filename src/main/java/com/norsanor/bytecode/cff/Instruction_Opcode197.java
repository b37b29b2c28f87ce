/*
 * Models a multianewarray instruction that carries a constant-pool index and a dimension count.
 */
package com.norsanor.bytecode.cff;

/**
 * multianewarray instruction
 */
public class Instruction_Opcode197 extends Instruction{
	
	public Instruction_Opcode197(){
		super(197);
	}

    /**
     * One opcode byte, a two-byte index and a one-byte dimension count.
     */
    public int getLength(){
        return 4;
    }

    public void setIndex(int index){
		this.index = index;
	}
    public int getIndex(){
		return index;
	}
	
	public int getDimension(){
		return dimension;
	}
	
	public void setDimension(int dimension){
		this.dimension = dimension;
	}

	private int index;
	private int dimension;
}
