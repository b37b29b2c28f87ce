/*
 * Models a wide instruction, which stores the opcode it widens together with a two-byte index and,
 * for iinc, a constant.
 */
package com.norsanor.bytecode.cff;

/**
 * wide instruction
 */
public class Instruction_Opcode196 extends Instruction{
	
	public Instruction_Opcode196(){
		super(196);
	}

    public int getLength(){
    	// iinc adds a two-byte constant, so wide, opcode, index (2) and const (2) make 6; any
    	// other opcode gives 1+1+2 = 4.
    	if (isIINC()) {
    		return 6;
    	}
    	
        return 4;
    }

    public boolean isIINC() {
    	return getOpcode() == Instruction.IINC.getOpCode();
    }

    public void setIndex(int index){
		this.index = index;
	}
    public int getIndex(){
		return index;
	}
	
	public int getConst(){
		return _const;
	}
	
	public void setConst(int _const){
		this._const = _const;
	}

	public int getOpcode(){
		return opcode;
	}

	public void setOpcode(int opcode){
		this.opcode = opcode;
	}

	private int opcode;
	private int index;
	private int _const;
	private boolean isIINC;
}
