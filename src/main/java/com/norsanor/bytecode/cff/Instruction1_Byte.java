/*
 * Models an instruction with one signed operand byte, such as BIPUSH or NEWARRAY, encoded in two
 * bytes; create copies a prototype's opcode and sets the operand.
 */
package com.norsanor.bytecode.cff;

public class Instruction1_Byte extends Instruction {

    /**
     * A Java byte is signed, so the operand runs from -128 to 127.
     */
    private byte operand;
    

    public static Instruction1_Byte create(Instruction i, byte info) {
        Instruction1_Byte result=new Instruction1_Byte(i.getOpCode());
        result.setByte(info);
        
        return result;
    }
    
    public Instruction1_Byte(int opCode) {
        super(opCode);
    }

    public int getLength() {
        return 2;
    }
    
    public void setByte(byte operand) {
        this.operand=operand;
    }
    
    public byte getByte() {
        return operand;
    }
}
