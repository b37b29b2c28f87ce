/*
 * Models an instruction whose two operand bytes refer to the constant pool. It holds the Cp_Info
 * entry itself instead of a numeric index, and create copies a prototype's opcode and attaches the
 * entry.
 */
package com.norsanor.bytecode.cff;

public class Instruction1_Cp extends Instruction {
    private static final boolean DEBUG = false;

    /**
     * Null until set; the prototypes in Instruction never set it.
     */
    private Cp_Info      cpInfo;
    
    
    
    public static Instruction1_Cp create(Instruction i, Cp_Info cpInfo) {
        Instruction1_Cp result=new Instruction1_Cp(i.getOpCode());
        result.setCpInfo(cpInfo);
        
        return result;
    }

    
    public Instruction1_Cp(int opCode) {
        super(opCode);
    }
    
    public int getLength() {
        return 3;
    }

    public void setCpInfo(Cp_Info cpInfo) {
        this.cpInfo = cpInfo;
    }

    public Cp_Info getCpInfo() {
        return cpInfo;
    }
}
