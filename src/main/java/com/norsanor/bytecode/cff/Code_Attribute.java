package com.norsanor.bytecode.cff;

import java.util.ArrayList;
import java.util.List;

/**
 * Code attribute of a method. The code is held either as raw bytes or as Instruction objects, and
 * setting one form clears the other.
 */
public class Code_Attribute extends Attribute_Info {
    
    /**
     * @see com.norsanor.bytecode.cff.Attribute_Info#getLength()
     */
    public int getLength() {
        // Fixed field widths in bytes: u2 max_stack, u2 max_locals, u4 code_length, u2
        // exception_table_length and u2 attributes_count, 12 in total.
        int max_stack = 2;
        int max_locals = 2;
        int code_length = 4;
        int exception_table_length = 2;
        int attributes_count = 2;
        
        int sum_static = max_stack + max_locals + code_length + exception_table_length + attributes_count;
        int sum_code = getCodeLength();
        // Each exception table entry is four u2 values, so it takes 8 bytes.
        int sum_exception_table = getExceptionTable().length * 8;
        int sum_attribute_info = 0;
        
        Attribute_Info[] attributeInfo = getAttributeInfoArray();
        for (int i = 0; i < attributeInfo.length; i++) {
            // Nested attributes also carry a u2 name index and a u4 length, which their own
            // getLength leaves out.
            sum_attribute_info += attributeInfo[i].getLength() + 6;
        }
                
        // For example, 10 bytes of code, one handler and no nested attributes give 12 + 10 + 8 =
        // 30.
        return sum_static + sum_code + sum_exception_table + sum_attribute_info;
    }

    /**
     * One of the two code forms must be set before calling this.
     */
    public int getCodeLength() {
        int sum_code = 0;
        if (isInstructionArray()) {
            // Assign byte-based code directly to sum_code.
            sum_code = iArray.length;
        } else {
            // If not it is a high-level instruction array. We need to go through
            // all instructions and calculate the length of each instruction.
            // The method prepare() calculates the length of an instruction.
            for (int i = 0; i < instructionBlock.length; i++) {
                // prepare is passed the position and the whole block, and it must run before
                // getLength is read.
                instructionBlock[i].prepare(i, instructionBlock);
                sum_code += instructionBlock[i].getLength();
            }
        }
        return sum_code;
    }

    public void setMaxStack(int newMaxStack) {
        maxStack = newMaxStack;
    }
    
    public int getMaxStack() {
        return maxStack;
    }
    
    public void setMaxLocals(int newMaxLocals) {
        maxLocals = newMaxLocals;
    }
    
    public int getMaxLocals() {
        return maxLocals;
    }

    public void setInstructionBlock(Instruction[] instructionBlock) {
        this.instructionBlock = instructionBlock;
        iArray = null;
    }

    public boolean isCodeChanged() {
        return true;
    }

    public void setCodeChanged(boolean codeChanged) {
        this.codeChanged = codeChanged;
    }

    public Instruction[] getInstructionBlock() {
        return instructionBlock;
    }
    
    public void setInstructionArray(byte[] iArray) {
        this.iArray = iArray;
        instructionBlock = null;
    }
    
    public byte[] getInstructionArray() {
        return iArray;
    }
    
    public boolean isInstructionArray() {
        return iArray != null;
    }

    public boolean isInstructionBlock() {
        return instructionBlock != null;
    }

    public void addExceptionTableEntry(Exception_Table_Entry exceptionHandler) {
        exceptionTable.add(exceptionHandler);
    }
    
    public Exception_Table_Entry[] getExceptionTable() {
        Exception_Table_Entry[] exceptionTableArray = new Exception_Table_Entry[exceptionTable.size()];
        return (Exception_Table_Entry[])exceptionTable.toArray(exceptionTableArray); 
    }
    
    public void addAttributeInfo(Attribute_Info attributeInfo) {
        attributeInfoList.add(attributeInfo);
    }
    
    public Attribute_Info[] getAttributeInfoArray() {
        Attribute_Info[] infoArray = new Attribute_Info[attributeInfoList.size()];
        return (Attribute_Info[])attributeInfoList.toArray(infoArray);
    }
    
    /**
     * pos is a byte offset. With lengths 1, 3 and 2, offset 4 yields the third instruction. Offset
     * 2, which falls inside the second, yields null, and so does any offset past the end.
     */
    public Instruction getInstructionAt(int pos) {
        if (instructionBlock == null) {
            throw new IllegalStateException("Instruction block not decoded.");
        }
        
        for (int i = 0; i < instructionBlock.length; i++) {
            Instruction inst = instructionBlock[i];
            if (pos == 0) {
                return inst;
            }
            pos -= inst.getLength();
        }
        return null; 
    }
    
    /**
     * This is the inverse of getInstructionAt and matches by identity. It returns -1 when inst is
     * not in the decoded block.
     */
    public int getOffsetFromInstruction(Instruction inst) {
        int offset = 0;
        for (int i = 0; i < instructionBlock.length; i++) {
            if (inst == instructionBlock[i]) {
                return offset;
            }
            offset += instructionBlock[i].getLength();
        }
        return -1;
    }
    
    public Exception_Table_Entry createException_Table_Entry() {
        return new Exception_Table_Entry();
    }
    
    /**
     * Inner class, so each entry is bound to the Code_Attribute that created it and resolves
     * offsets against that attribute's instruction block.
     */
    public class Exception_Table_Entry {
        /**
         * Replaces the stored offsets with the instructions at them, so the getters follow those
         * instructions when the block is edited. It needs a decoded block.
         */
        public void decode() {
            decodeHandler = true;
            decodedStartPC = getInstructionAt(startPC);
            decodedEndPC = getInstructionAt(endPC);
            decodedHandlerPC = getInstructionAt(handlerPC);
        }
        
        public void setStartPC(int startPC) {
            this.startPC = startPC;
        }
        
        public int getStartPC() {
            // Once decoded, the offset is recomputed from the current block instead of using the
            // stored number.
            if (decodeHandler) {
                return getOffsetFromInstruction(decodedStartPC);
            }
            
            return startPC;
        }
        
        public void setEndPC(int endPC) {
            this.endPC = endPC;
        }
        
        public int getEndPC() {
            if (decodeHandler) {
                // A range reaching the end of the code has no instruction at its end offset.
                return decodedEndPC == null ? getCodeLength() : getOffsetFromInstruction(decodedEndPC);
            }
            
            return endPC;
        }
        
        public void setHandlerPC(int handlerPC) {
            this.handlerPC = handlerPC;
        }
        
        public int getHandlerPC() {
            if (decodeHandler) {
                return getOffsetFromInstruction(decodedHandlerPC);
            }
            
            return handlerPC;
        }
        
        public void setCatchType(Cp_Info catchType) {
            this.catchType = catchType;
        }
        
        public Cp_Info getCatchType() {
            return catchType;
        }
        
        public void setDecodeHandler(boolean decodeHandler) {
            this.decodeHandler = decodeHandler;
        }
        
        public boolean isDecodeHandler() {
            return decodeHandler;
        }
        
        private Instruction decodedStartPC, decodedEndPC, decodedHandlerPC;
        private boolean decodeHandler;
        private int startPC, endPC, handlerPC; // u2
        private Cp_Info catchType;
    }
    
    public static final String TAG_ID = "Code";
    
    private int maxStack, maxLocals;
    private boolean codeChanged;
    
    private byte[] iArray = null;
    private Instruction[] instructionBlock;
    private List exceptionTable = new ArrayList();
    private List attributeInfoList = new ArrayList();
}
