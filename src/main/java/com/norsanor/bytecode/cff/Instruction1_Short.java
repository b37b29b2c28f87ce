/*
 * Models SIPUSH: an opcode byte plus a signed 16-bit operand, for a length of 3. The operand is
 * kept as an int, so only values from -32768 to 32767 fit the encoding.
 */
package com.norsanor.bytecode.cff;

/**
 * Used only by SIPUSH
 */
public class Instruction1_Short extends Instruction {

    private int operand;

    /**
     * The parameter called index is the value to push, and it is stored unchanged as the operand.
     */
    public static Instruction1_Short create(Instruction i, int index) {
        Instruction1_Short result=new Instruction1_Short(i.getOpCode());
        result.setOperand(index);
        
        return result;
    }
    
    public Instruction1_Short(int opCode) {
        super(opCode);
    }

    public int getLength() {
        return 3;
    }

    public void setOperand(int operand) {
        this.operand=operand;
    }

    public int getOperand() {
        return operand;
    }
}
