/*
 * Models an instruction with a single operand byte: a local-variable index for loads, stores and
 * RET, or a constant pool index for LDC. The length stays 2 whatever index is stored.
 */
package com.norsanor.bytecode.cff;

public class Instruction1_Index extends Instruction {
    /**
     * Holds the value passed to setIndex or create; an index above 255 does not fit the one
     * encoded byte.
     */
    private int                target;
    
    public static Instruction1_Index create(Instruction instruction, int index) {
        Instruction1_Index value=new Instruction1_Index(instruction.getOpCode());
        value.setIndex(index);
        
        return value;
    }
    
    
    
    public Instruction1_Index(int opCode) {
        super(opCode);
    }

    public int getLength() {
        return 2;
    }

    public void setIndex(int index) {
        this.target = index;
    }

    public int getIndex() {
        return target;
    }
}
