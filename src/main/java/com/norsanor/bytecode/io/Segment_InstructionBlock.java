/*
 * Converts between the raw bytes of a method's code and an array of Instruction objects, using a
 * table that maps each opcode to a handler that knows that instruction's operand layout. Reading
 * walks the bytes once, lets each handler consume its operands, and tracks the byte position from
 * each instruction's getLength. Branch and switch instructions come out of that walk as private
 * placeholder objects that hold raw offsets. Further sweeps replace each placeholder with a final
 * instruction whose targets are other Instruction objects in the list, repeating until no
 * placeholder has to wait on an unresolved target. Writing walks the array in order and lets each
 * handler emit its opcode and operands, turning targets back into byte offsets and constant pool
 * entries back into indices through the ClassFile.
 */
package com.norsanor.bytecode.io;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_BranchWide;
import com.norsanor.bytecode.cff.Instruction1_Byte;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction1_Index;
import com.norsanor.bytecode.cff.Instruction1_Short;
import com.norsanor.bytecode.cff.Instruction_Opcode132;
import com.norsanor.bytecode.cff.Instruction_Opcode170;
import com.norsanor.bytecode.cff.Instruction_Opcode171;
import com.norsanor.bytecode.cff.Instruction_Opcode171.MatchOffsetPair;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.cff.Instruction_Opcode196;
import com.norsanor.bytecode.cff.Instruction_Opcode197;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Segment_InstructionBlock reads/writes a bytecode program
 * consisting of a block of Instructions.
 *
 */
public class Segment_InstructionBlock
{
	private static final boolean DEBUG_READ = false;
	private static final boolean DEBUG_WRITE = false;
	
	/**
	 * Building the handler table here puts it in place before any instance reads or writes. Only
	 * the first construction does real work, since initInstructionHandler leaves an existing table
	 * alone.
	 */
	public Segment_InstructionBlock()
	{
		initInstructionHandler();
	}
	
	/**
	 * Writes each instruction in array order using the handler registered for its opcode. Handlers
	 * receive the whole array and the position, so branch and switch handlers can turn target
	 * objects into byte offsets relative to the instructions around them. No code length is
	 * written here, unlike the two-argument fromBytecode, which reads one first. An empty array
	 * writes nothing.
	 */
	public void toBytecode(DataOutput dout, ClassFile cf, Instruction[] instructionBlock)
	throws IOException
	{
		for (int i = 0; i < instructionBlock.length; i++)
		{
			InstructionHandler handler
				= (InstructionHandler)instructionHandler.get(instructionBlock[i].getOpCodeAsInteger());
			// An opcode absent from the table stops the write with an unchecked RuntimeException,
			// and the bytes of earlier instructions have already gone to dout by then.
			if (handler == null)
			{
				throw new RuntimeException(
					"Instruction not written: opcode="
					+ instructionBlock[i].getOpCodeAsInteger());
			}
			
			// Array order matters: switch handlers sum getLength of every earlier entry to find
			// their alignment, and any earlier switch has already stored its pad by the time a
			// later one reads that length.
			handler.writeToBytecode(i, instructionBlock, dout, cf);
		}
	}
	/**
	 * Reads the code length followed by that many bytes of instructions.
	 */
	public Instruction[] fromBytecode(DataInput din, ClassFile cf)
	throws IOException
	{
		// The length is read as a four-byte signed int. A negative value makes the loop in the
		// three-argument overload read nothing and return an empty array.
		int code_length = din.readInt();
		return fromBytecode(din, cf, code_length);
	}
	/**
	 * Reads the next <code>code_length</code> number of bytes from the input as
	 * instructions.  If end of file is reached, an IOException will be thrown.
	 */
	public Instruction[] fromBytecode(DataInput din, ClassFile cf, int code_length)
	throws IOException
	{
		// Holds placeholders next to final instructions until the sweeps below replace every
		// placeholder in its own slot.
		List instructionList = new ArrayList();
		Instruction instruction;
		
		// code_read is the byte offset of the next opcode from the start of this block. It is
		// passed to each handler as codeIdx, which the two switch handlers need to work out their
		// padding.
		int code_read = 0;
		while (code_read < code_length)
		{
			// The opcode byte is consumed here, so each createFromBytecode reads only the operand
			// bytes that follow it.
			int opCode = din.readUnsignedByte();
			InstructionHandler handler
				= (InstructionHandler)instructionHandler.get(new Integer(opCode));
			if (handler == null)
			{
				// An unknown opcode aborts the whole read. The instructions built so far are
				// discarded, and the input is left just past that opcode byte.
				throw new RuntimeException(
					"Instruction not read: opcode="
					+ opCode);
			}
			
			instruction = handler.createFromBytecode(code_read, opCode, din, cf);
			instructionList.add(instruction);
			// The position advances by the instruction's own reported length, so each handler must
			// consume exactly getLength() minus one bytes after the opcode; a mismatch shifts
			// every later opcode and codeIdx. For example, a tableswitch at offset 5 with pad 2
			// and three entries reports 27, so the next opcode is read at 32.
			code_read += instruction.getLength();
		}
		
		//perform second pass so all offsets point to instructions
		boolean needMorePasses = true;
		// Sweeps repeat until one full sweep finds no handler that had to wait. A handler waits
		// when a target it finds is itself still a placeholder, so a branch to another unresolved
		// branch only resolves in a later sweep.
		while (needMorePasses)
		{
			needMorePasses = false;
			
			for (int i = 0; i < instructionList.size(); i++)
			{
				// Only placeholders are visited. Entries replaced in earlier sweeps are final
				// instructions and are skipped.
				if (instructionList.get(i) instanceof InstructionFirstPass)
				{
					InstructionFirstPass iFP = (InstructionFirstPass)instructionList.get(i);
					// The placeholder keeps the opcode it was read with, so the table returns the
					// handler that created it. Only the first-pass handlers create placeholders,
					// which is what makes this cast hold.
					InstructionHandlerFirstPass iFPH =
						(InstructionHandlerFirstPass)instructionHandler.get(
							iFP.getOpCodeAsInteger());
					// On success the handler has already put the final instruction into slot i.
					// The result is only tested for null, and null only sets the flag, so the
					// remaining placeholders in this sweep are still attempted.
					if (iFPH.createInstructionSecondPass(iFP, instructionList) == null)
					{
						needMorePasses = true;
					}
				}
			}
		}
		
		// Every non-null result above comes after a list.set on that slot, so when the loop ends
		// no placeholder remains and the array holds only final instructions.
		Instruction[] iArray = new Instruction[instructionList.size()];
		return (Instruction[])instructionList.toArray(iArray);
	}
	
	/**
	 * Static table from opcode to handler, shared by every instance. It stays null until the first
	 * constructor fills it, and the handlers in it are inner objects of that first instance, which
	 * later instances reuse.
	 */
	private static Map instructionHandler = null;
	
	/**
	 * Returns an array with room for at least one more value after
	 * <code>used</code> entries, never larger than <code>count</code>.
	 */
	private static int[] growIfFull(int[] values, int used, int count)
	{
		// Arrays grow only as values are actually read, so a large count taken from the input does
		// not allocate its whole array before the bytes behind it arrive. A short input ends in an
		// EOFException from DataInput first.
		if (used < values.length)
			return values;
		// Doubling plus one lets an empty array start at length 1, and the long arithmetic keeps
		// length*2+1 from overflowing int before the cap at count applies. With count 5 the length
		// goes 0, 1, 3, 5, so once all count values are stored the array is exactly count long.
		int[] grown = new int[(int)Math.min((long)count, (long)values.length * 2 + 1)];
		System.arraycopy(values, 0, grown, 0, used);
		return grown;
	}
	
	/**
	 * Contract for every opcode handler. createFromBytecode is called after the caller has read
	 * the opcode byte, with codeIdx as that opcode's byte offset, and must consume exactly that
	 * instruction's operand bytes. writeToBytecode writes the opcode itself as well as the
	 * operands of iBlock[idx].
	 */
	private interface InstructionHandler
	{
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException;
		public void writeToBytecode(
			int idx,
			Instruction[] iBlock,
			DataOutput dout,
			ClassFile cf)
			throws IOException;
	}
	
	/**
	 * Handlers for instructions whose operands are byte offsets. Their createFromBytecode returns
	 * a placeholder. createInstructionSecondPass later swaps that placeholder in instructionList
	 * for the final instruction, or returns null when a target is still a placeholder.
	 */
	private interface InstructionHandlerFirstPass extends InstructionHandler
	{
		public Instruction createInstructionSecondPass(Instruction i, List instructionList);
	}
	
	/**
	 * The operand-shape handlers hold no fields, so one instance of each is registered under every
	 * opcode with that shape. The other handlers are created inline where they are registered.
	 */
	private final InstructionHandler
		DEFAULT_INSTRUCTION0_HANDLER = new Instruction0Handler();
	private final InstructionHandler
		DEFAULT_INSTRUCTION1_CP_HANDLER = new Instruction1_CpHandler();
	private final InstructionHandler
		DEFAULT_INSTRUCTION1_BRANCH_HANDLER = new Instruction1_BranchHandler();
	private final InstructionHandler
		DEFAULT_INSTRUCTION1_BRANCHWIDE_HANDLER = new Instruction1_BranchWideHandler();
	private final InstructionHandler
		DEFAULT_INSTRUCTION1_INDEX_HANDLER = new Instruction1_IndexHandler();
	private final InstructionHandler
		DEFAULT_INSTRUCTION1_BYTE_HANDLER = new Instruction1_ByteHandler();
	
	/**
	 * Registers the handler for each opcode once, shared by all instances.
	 */
	private void initInstructionHandler()
	{
		// The null check means only the first constructed instance builds the table; every later
		// constructor call leaves it as it is.
		if (instructionHandler == null)
		{
			// Each put binds an opcode to the handler for its operand layout. An opcode with no
			// entry makes toBytecode and fromBytecode throw a RuntimeException when they meet it.
			instructionHandler = new HashMap();
			
			instructionHandler.put(Instruction.AALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.AASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ACONST_NULL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			// Entries on the index handler carry a single operand byte, read unsigned as 0 to 255
			// and written back as one byte.
			instructionHandler.put(Instruction.ALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.ALOAD_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ALOAD_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ALOAD_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ALOAD_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			// Entries on the constant pool handler carry a two-byte index that is held as the
			// entry object between reading and writing.
			instructionHandler.put(Instruction.ANEWARRAY.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.ARETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ARRAYLENGTH.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.ASTORE_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ASTORE_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ASTORE_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ASTORE_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ATHROW.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.BALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.BASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			// BIPUSH uses the byte handler, whose operand is read signed, so the byte FF comes
			// back as -1.
			instructionHandler.put(Instruction.BIPUSH.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BYTE_HANDLER);
			instructionHandler.put(Instruction.BREAKPOINT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.CALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.CASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.CHECKCAST.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.D2F.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.D2I.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.D2L.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DADD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DCMG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DCMPL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DCONST_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DCONST_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DDIV.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DLOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.DLOAD_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DLOAD_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DLOAD_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DLOAD_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DMUL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DNEG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DREM.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DRETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DSTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.DSTORE_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DSTORE_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DSTORE_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DSTORE_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DSUB.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP_X1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP_X2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP2_X1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.DUP2_X2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.F2D.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.F2I.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.F2L.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FADD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FCMPG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FCMPL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FCONST_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FCONST_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FCONST_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FDIV.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FLOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.FLOAD_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FLOAD_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FLOAD_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FLOAD_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FMUL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FNEG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FREM.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FRETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FSTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.FSTORE_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FSTORE_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FSTORE_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FSTORE_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.FSUB.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.GETFIELD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.GETSTATIC.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			// Two-byte and four-byte branches share the placeholder class Instruction1_Branch_FP
			// but use separate handlers, which differ in operand width and in the final class
			// built in the second pass.
			instructionHandler.put(Instruction.GOTO.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.GOTO_W.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCHWIDE_HANDLER);
			instructionHandler.put(Instruction.I2B.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.I2C.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.I2D.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.I2F.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.I2L.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.I2S.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IADD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IAND.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_M1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_4.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ICONST_5.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IDIV.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IF_ACMPEQ.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ACMPNE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPEQ.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPNE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPLT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPGE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPGT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IF_ICMPLE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFEQ.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFNE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFLT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFGE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFGT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFLE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFNONNULL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.IFNULL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			// IINC has its own handler because it carries two operands: an unsigned index byte and
			// a signed constant byte.
			instructionHandler.put(Instruction.IINC.getOpCodeAsInteger(),
				new Instruction2_Opcode132Handler());
			instructionHandler.put(Instruction.ILOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.ILOAD_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ILOAD_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ILOAD_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ILOAD_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IMPDEP1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IMPDEP2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IMUL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.INEG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.INSTANCEOF.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			// Both invoke forms registered with this handler read a two-byte constant pool index
			// followed by two single bytes, five bytes in all with the opcode.
			instructionHandler.put(Instruction.INVOKEINTERFACE.getOpCodeAsInteger(),
				new Instruction3_Opcode185Handler());
			instructionHandler.put(Instruction.INVOKEDYNAMIC.getOpCodeAsInteger(),
				new Instruction3_Opcode185Handler());
			instructionHandler.put(Instruction.INVOKESPECIAL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.INVOKESTATIC.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.INVOKEVIRTUAL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.IOR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IREM.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IRETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISHL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISHR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ILOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.ISTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.ISTORE_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISTORE_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISTORE_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISTORE_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.ISUB.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IUSHR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.IXOR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.JSR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCH_HANDLER);
			instructionHandler.put(Instruction.JSR_W.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BRANCHWIDE_HANDLER);
			instructionHandler.put(Instruction.L2D.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.L2F.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.L2I.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LADD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LAND.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LCMP.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LCONST_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LCONST_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LDC.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.LDC_W.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.LDC2_W.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.LDIV.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LLOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.LLOAD_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LLOAD_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LLOAD_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LLOAD_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LMUL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LNEG.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			// The two switch opcodes are variable length: their padding depends on where the
			// opcode sits in the block, and their size depends on the entry count they carry.
			instructionHandler.put(Instruction.LOOKUPSWITCH.getOpCodeAsInteger(),
				new Instruction_Opcode171Handler());
			instructionHandler.put(Instruction.LOR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LREM.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LRETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSHL.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSHR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.LSTORE_0.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSTORE_1.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSTORE_2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSTORE_3.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LSUB.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LUSHR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.LXOR.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.MONITORENTER.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.MONITOREXIT.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.MULTINEWARRAY.getOpCodeAsInteger(),
				new Instruction_Opcode197Handler());
			instructionHandler.put(Instruction.NEW.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.NEWARRAY.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_BYTE_HANDLER);
			instructionHandler.put(Instruction.NOP.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.POP.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.POP2.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.PUTFIELD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.PUTSTATIC.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_CP_HANDLER);
			instructionHandler.put(Instruction.RET.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION1_INDEX_HANDLER);
			instructionHandler.put(Instruction.RETURN.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.SALOAD.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.SASTORE.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			// SIPUSH takes a signed two-byte operand through its own handler.
			instructionHandler.put(Instruction.SIPUSH.getOpCodeAsInteger(),
				new Instruction1_ShortHandler());
			instructionHandler.put(Instruction.SWAP.getOpCodeAsInteger(),
				DEFAULT_INSTRUCTION0_HANDLER);
			instructionHandler.put(Instruction.TABLESWITCH.getOpCodeAsInteger(),
				new Instruction_Opcode170Handler());
			// WIDE reads a second opcode byte first, and that byte decides how many operand bytes
			// follow.
			instructionHandler.put(Instruction.WIDE.getOpCodeAsInteger(),
				new Instruction_Opcode196Handler());
		}
	}
	
	/*
	 * 
	 * Handlers for each Instruction type.
	 * 
	 */

	private final class Instruction0Handler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			// Only the opcode byte is written. These instructions have no operands, so nothing
			// else goes out.
			dout.writeByte(iBlock[idx].getOpCode());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			// No operand bytes are consumed, so the instruction is rebuilt from the opcode alone,
			// and its length must be 1 for code_read to stay aligned.
			return new Instruction0(opCode);
		}
	}
	
	private final class Instruction1_CpHandler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_Cp insn = (Instruction1_Cp)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// Constant pool operands are held as entry objects, so the index written is whatever
			// cf reports for that entry at write time, sent as two bytes.
			dout.writeShort(cf.getCpInfoIndex(insn.getCpInfo()));
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Cp i = new Instruction1_Cp(opCode);
			// The unsigned two-byte index is turned into the entry object right away and is not
			// kept as a number.
			i.setCpInfo(cf.getCpInfoAt(din.readUnsignedShort()));
			return i;
		}
	}
	
	private final class Instruction1_BranchHandler
		implements InstructionHandlerFirstPass
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_Branch insn = (Instruction1_Branch)iBlock[idx];
			// The target object is turned back into a relative offset using its position among the
			// other instructions in iBlock. The 3 passed is this instruction's length, the opcode
			// plus a two-byte offset.
			int offset = Instruction1_Branch.offsetFromInstructionArray(
				insn.getTarget(),
				idx,
				iBlock, 3);
			
			dout.writeByte(insn.getOpCode());
			dout.writeShort(offset);
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Branch_FP i = new Instruction1_Branch_FP(opCode);
			// readShort sign-extends, so a backward branch such as the bytes FF FB comes back as
			// -5.
			i.setOffset(din.readShort());
			return i;
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandlerFirstPass#createInstructionSecondPass(com.norsanor.bytecode.cff.Instruction, java.util.List)
		 */
		public Instruction createInstructionSecondPass(Instruction i, List instructionList)
		{
			// indexOf scans the list for this placeholder, so every attempt costs a pass over the
			// list. The position is needed both to find the target and to put the final
			// instruction in its place.
			int idx = instructionList.indexOf(i);
			Instruction1_Branch iSP = new Instruction1_Branch(i.getOpCode());
			Instruction1_Branch_FP iFP = (Instruction1_Branch_FP)i;
			
			// The target is found from this instruction's position and raw offset. The trailing 2
			// is the length minus one for a three-byte branch, matching the 4 passed for the
			// five-byte form.
			i = Instruction1_Branch.instructionFromOffset(
				idx,
				instructionList,
				iFP.getOffset(),
				2);
			// Offset 0 is a branch to itself, as in an empty while (true) loop.
			if (iFP.getOffset() == 0)
				i = iSP;
			// A target that is still a placeholder is not stored, because that object will be
			// replaced in the list and would be missing from the returned array. Returning null
			// makes fromBytecode sweep again.
			if (i instanceof InstructionFirstPass)
				return null;
				
			iSP.setTarget(i);
			// The final instruction takes the placeholder's slot, so later lookups that land here
			// find it, and the size of the list never changes during a sweep.
			instructionList.set(idx, iSP);
			
			// Any non-null value counts as success, since fromBytecode tests only for null.
			return i;
		}
	}
	
	private final class Instruction1_BranchWideHandler
		implements InstructionHandlerFirstPass
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_BranchWide insn = (Instruction1_BranchWide)iBlock[idx];
			// The 5 passed is the wide form's length, the opcode plus a four-byte offset. The
			// offset is then written as a full four-byte int.
			int offset = Instruction1_Branch.offsetFromInstructionArray(
				insn.getTarget(),
				idx,
				iBlock, 5);
			dout.writeByte(insn.getOpCode());
			dout.writeInt(offset);
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Branch_FP i = new Instruction1_Branch_FP(opCode);
			// The four-byte offset is read signed, so backward jumps come back negative.
			i.setOffset(din.readInt());
			return i;
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandlerFirstPass#createInstructionSecondPass(com.norsanor.bytecode.cff.Instruction, java.util.List)
		 */
		public Instruction createInstructionSecondPass(Instruction i, List instructionList)
		{
			int idx = instructionList.indexOf(i);
			Instruction1_BranchWide iSP = new Instruction1_BranchWide(i.getOpCode());
			Instruction1_Branch_FP iFP = (Instruction1_Branch_FP)i;
			int offset = iFP.getOffset();
			
			// Same steps as the two-byte branch, but 4 is passed as the length-minus-one argument
			// and Instruction1_BranchWide is the final class.
			i = Instruction1_Branch.instructionFromOffset(
				idx,
				instructionList,
				offset,
				4);
			// Offset 0 is a branch to itself, as with the short branch.
			if (offset == 0)
				i = iSP;
			if (i instanceof InstructionFirstPass)
				return null;
				
			iSP.setTarget(i);
			instructionList.set(idx, iSP);
			return i;
		}
	}
	
	private final class Instruction_Opcode170Handler
		implements InstructionHandlerFirstPass
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode170 insn = (Instruction_Opcode170)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			
			//pad
			int align = 0;
			// Sums the lengths of all earlier instructions to get this opcode's byte offset, and
			// the pad then brings the first operand to a multiple of four. For example, earlier
			// lengths of 1, 3 and 2 give offset 6; 6 % 4 is 2, so the pad is 1 and the default
			// offset starts at byte 8.
			for (int i = 0; i < idx; i++)
				align += iBlock[i].getLength();
			int _pad = 3 - (align % 4);
			for (int i = 0; i < _pad; i++)
				dout.writeByte(0);
			// The pad is stored on the instruction before getLength() is read below for the
			// offsets. A later switch summing lengths in the same toBytecode call also sees this
			// value.
			insn.setPadNumber(_pad);
			
			//default
			int defOffset = Instruction1_Branch.offsetFromInstructionArray(
				insn.getDefault(),
				idx,
				iBlock, insn.getLength());
			// The default offset and every jump offset are computed with the same full instruction
			// length and the same idx, so all of them are measured from this one instruction.
			dout.writeInt(defOffset);
			
			//low byte
			dout.writeInt(insn.getLowByte());
			
			//high byte
			dout.writeInt(insn.getHighByte());
			
			//jump targets
			for (int i = 0; i < insn.getJumpTargets().length; i++)
			{
				// Jump targets are written in array order, which is the order the second pass
				// built them from the raw offsets.
				Instruction jt = insn.getJumpTargets()[i];
				int offset = Instruction1_Branch.offsetFromInstructionArray(
					jt,
					idx,
					iBlock,
					insn.getLength());
				dout.writeInt(offset);
			}
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			// The opcode argument is passed on so the placeholder keeps it for the second-pass
			// table lookup.
			Instruction_Opcode170_FP i = new Instruction_Opcode170_FP(opCode);
			
			//pad
			int _pad = 3 - (codeIdx % 4);
			// codeIdx is the opcode's offset, so 3 - codeIdx % 4 skips to the next multiple of
			// four after it: an opcode at 5 gives pad 2, and one at 7 gives pad 0. The pad bytes
			// are read and dropped, but the count is kept because getLength includes it.
			for (int padCount = 0; padCount < _pad; padCount++)
				din.readUnsignedByte();
			i.setPadNumber(_pad);
			
			//default
			i.setDefaultByte(din.readInt());
			
			//low byte
			i.setLowByte(din.readInt());
			
			//high byte
			i.setHighByte(din.readInt());
			
			//jump targets
			long _joffcountLong = (long)i.getHighByte() - (long)i.getLowByte() + 1L;
			// high - low + 1 is computed in long so extreme values cannot wrap. Low -2147483648
			// with high 2147483647 gives 4294967296 and is rejected here, as is any high below low
			// - 1, which gives a negative count. High equal to low - 1 gives zero entries and
			// passes.
			if (_joffcountLong < 0 || _joffcountLong > Integer.MAX_VALUE)
			{
				throw new IOException(
					"Invalid tableswitch range: low=" + i.getLowByte()
					+ " high=" + i.getHighByte());
			}
			// The check above leaves a count between 0 and Integer.MAX_VALUE, so the cast keeps
			// its value.
			int _joffcount = (int)_joffcountLong;
			int[] jump_offsets = new int[0];
			for (int count = 0; count < _joffcount; count++)
			{
				// The array grows only as entries are read. After the loop its length equals the
				// count, which getLength relies on.
				jump_offsets = growIfFull(jump_offsets, count, _joffcount);
				jump_offsets[count] = din.readInt();
			}
			i.setJumpOffsets(jump_offsets);
			
			return i;
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandlerFirstPass#createInstructionSecondPass(com.norsanor.bytecode.cff.Instruction, java.util.List)
		 */
		public Instruction createInstructionSecondPass(Instruction i, List instructionList)
		{
			int idx = instructionList.indexOf(i);
			// A fresh final instruction is built on each attempt, so giving up part way leaves
			// nothing half filled in the list, and the next sweep starts over.
			Instruction_Opcode170 iSP = new Instruction_Opcode170();
			Instruction_Opcode170_FP iFP = (Instruction_Opcode170_FP)i;
			
			// The default target is resolved first, with getLength() - 1 as the last argument, the
			// same value used for every jump target below.
			Instruction iDef = Instruction1_Branch.instructionFromOffset(
				idx,
				instructionList,
				iFP.getDefaultByte(),
				iFP.getLength() - 1);
			if (iDef instanceof InstructionFirstPass)
				return null;
			iSP.setDefault(iDef);
			
			// Range bounds and pad are copied unchanged from the placeholder, so writing
			// reproduces the values that were read.
			iSP.setLowByte(iFP.getLowByte());
			iSP.setHighByte(iFP.getHighByte());
			
			iSP.setPadNumber(iFP.getPadNumber());
			
			List offsetList = new ArrayList();
			// Raw offsets are resolved in order. One that lands on a placeholder abandons the
			// whole instruction for this sweep, even if earlier entries had resolved.
			for (int offsetCount = 0; offsetCount < iFP.getJumpOffsets().length; offsetCount++)
			{
				int offset = iFP.getJumpOffsets()[offsetCount];
				
				i = Instruction1_Branch.instructionFromOffset(
					idx,
					instructionList,
					offset,
					iFP.getLength() - 1);
				if (i instanceof InstructionFirstPass)
					return null;
				offsetList.add(i);
			}
			
			Instruction[] jtArray = new Instruction[offsetList.size()];
			iSP.setJumpTargets((Instruction[])offsetList.toArray(jtArray));
			instructionList.set(idx, iSP);
			
			// Returns the last resolved target, or the placeholder itself when the table has no
			// entries. Either is non-null and counts as success.
			return i;
		}
	}
	
	private final class Instruction_Opcode171Handler
		implements InstructionHandlerFirstPass
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode171 insn = (Instruction_Opcode171)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			
			//pad
			int align = 0;
			// Same alignment sum as for tableswitch: the opcode's byte offset comes from the
			// lengths of every earlier instruction, which were already final when this one is
			// written.
			for (int i = 0; i < idx; i++)
				align += iBlock[i].getLength();
			int _pad = 3 - (align % 4);
			for (int i = 0; i < _pad; i++)
				dout.writeByte(0);
			// Stored before getLength() feeds the offsets below and before any later switch adds
			// this length to its own alignment sum.
			insn.setPadNumber(_pad);
			
			//default
			int defOffset = Instruction1_Branch.offsetFromInstructionArray(
				insn.getDefault(),
				idx,
				iBlock, insn.getLength());
			
			dout.writeInt(defOffset);
			
			//write pairs
			dout.writeInt(insn.getPairNumber());
			// Each pair is written as its match value followed by its offset, the order
			// createFromBytecode reads them in. The offset uses the full instruction length, as
			// for tableswitch.
			for (int i = 0; i < insn.getPairs().length; i++)
			{
				MatchOffsetPair jt = insn.getPairs()[i];
				int offset = Instruction1_Branch.offsetFromInstructionArray(
					jt.instruction,
					idx,
					iBlock,
					insn.getLength());
					
				dout.writeInt(jt.match);
				dout.writeInt(offset);
			}
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode171_FP i = new Instruction_Opcode171_FP(opCode);
			
			//pad
			int _pad = 3 - (codeIdx % 4);
			// Same padding rule as tableswitch: for an opcode at 4 the pad is 3, and the default
			// offset starts at 8.
			for (int padCount = 0; padCount < _pad; padCount++)
				din.readUnsignedByte();
			i.setPadNumber(_pad);
			
			//default
			i.setDefaultByte(din.readInt());
			
			//number of match/offset pairs
			i.setNumPairs(din.readInt());
			// A negative pair count is rejected. Zero is allowed and gives empty arrays and a
			// nine-byte instruction plus its pad.
			if (i.getNumPairs() < 0)
			{
				throw new IOException(
					"Invalid lookupswitch pair count: npairs=" + i.getNumPairs());
			}
			
			//match and offset
			int[] jump_matchs = new int[0];
			int[] jump_offsets = new int[0];
			// Match and offset are read alternately for each pair, so both arrays grow in step and
			// end up exactly getNumPairs() long.
			for (int count = 0; count < i.getNumPairs(); count++)
			{
				jump_matchs = growIfFull(jump_matchs, count, i.getNumPairs());
				jump_offsets = growIfFull(jump_offsets, count, i.getNumPairs());
				jump_matchs[count] = din.readInt();
				jump_offsets[count] = din.readInt();
			}
			i.setJumpMatchs(jump_matchs);
			i.setJumpOffsets(jump_offsets);
			
			return i;
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandlerFirstPass#createInstructionSecondPass(com.norsanor.bytecode.cff.Instruction, java.util.List)
		 */
		public Instruction createInstructionSecondPass(Instruction i, List instructionList)
		{
			int idx = instructionList.indexOf(i);
			Instruction_Opcode171 iSP = new Instruction_Opcode171();
			Instruction_Opcode171_FP iFP = (Instruction_Opcode171_FP)i;
			
			Instruction iDef = Instruction1_Branch.instructionFromOffset(
				idx,
				instructionList,
				iFP.getDefaultByte(),
				iFP.getLength() - 1);
			if (iDef instanceof InstructionFirstPass)
				return null;
			iSP.setDefault(iDef);
			
			iSP.setPadNumber(iFP.getPadNumber());
			
			List offsetList = new ArrayList();
			// Iterates over getNumPairs(), which equals the length of both arrays filled in the
			// first pass.
			for (int offsetCount = 0; offsetCount < iFP.getNumPairs(); offsetCount++)
			{
				int offset = iFP.getJumpOffsets()[offsetCount];
				
				// Each pair keeps its match value and gets its target object, and the pairs stay
				// in the order they were read.
				MatchOffsetPair jt = new MatchOffsetPair();
				jt.match = iFP.getJumpMatchs()[offsetCount];
				
				jt.instruction = Instruction1_Branch.instructionFromOffset(
					idx,
					instructionList,
					offset,
					iFP.getLength() - 1);
				// As with the other placeholders, a pair landing on a placeholder abandons the
				// whole instruction until the next sweep.
				if (jt.instruction instanceof InstructionFirstPass)
					return null;
				offsetList.add(jt);
			}
			
			MatchOffsetPair[] jtArray = new MatchOffsetPair[offsetList.size()];
			iSP.setMatchOffsetPairs((MatchOffsetPair[])offsetList.toArray(jtArray));
			instructionList.set(idx, iSP);
			
			// Returns the placeholder passed in, which is never reassigned and never null, so
			// success does not depend on the number of pairs.
			return i;
		}
	}
	
	private final class Instruction3_Opcode185Handler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode185 insn = (Instruction_Opcode185)iBlock[idx];
			// Writes the opcode, then the two-byte constant pool index looked up from cf, then the
			// count byte and the fourth byte, the same order createFromBytecode reads them.
			dout.writeByte(insn.getOpCode());
			dout.writeShort(cf.getCpInfoIndex(insn.getCpInfo()));
			dout.writeByte(insn.getCount());
			// writeByte sends only the low eight bits, so a byte read signed as -1 and one read
			// unsigned as 255 both go out as the same byte.
			dout.writeByte(insn.getFourthOperand());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			// The opcode is kept on the instruction, so the one handler serves both registered
			// opcodes and still writes back the one that was read.
			Instruction_Opcode185 i = new Instruction_Opcode185(opCode);
			i.setCpInfo(cf.getCpInfoAt(din.readUnsignedShort()));
			i.setCount(din.readUnsignedByte());
			i.setFourthOperand(din.readByte());
			return i;
		}
	}
	
	private final class Instruction_Opcode196Handler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode196 insn = (Instruction_Opcode196)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// getOpCode gives this instruction's own opcode, and getOpcode gives the wrapped
			// opcode read as the first operand in createFromBytecode.
			dout.writeByte(insn.getOpcode());
			dout.writeShort(insn.getIndex());
			// Only the form that isIINC accepts carries the extra two-byte constant. The same test
			// decides on both sides, so reading and writing lay out the same bytes.
			if (insn.isIINC())
			{
				dout.writeShort(insn.getConst());
			}
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode196 i = new Instruction_Opcode196();
			// The opCode argument is not used. The byte read next is the wrapped opcode, which
			// isIINC checks below.
			i.setOpcode(din.readUnsignedByte());
			// The index is read as a signed two-byte value and written back with writeShort.
			i.setIndex(din.readShort());
			if (i.isIINC())
			{
				i.setConst(din.readShort());
			}
			i.getLength();
			return i;
		}
	}
	
	private final class Instruction_Opcode197Handler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode197 insn = (Instruction_Opcode197)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// Writes the opcode, the two-byte index and the dimension byte, the same order they
			// are read in.
			dout.writeShort(insn.getIndex());
			dout.writeByte(insn.getDimension());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode197 i = new Instruction_Opcode197();
			// The constructor takes no opcode. The index is read as a signed two-byte value and
			// the dimension as an unsigned byte.
			i.setIndex(din.readShort());
			i.setDimension(din.readUnsignedByte());
			return i;
		}
	}
	
	private final class Instruction1_IndexHandler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_Index insn = (Instruction1_Index)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// writeByte keeps the low eight bits, so any index read from 0 to 255 goes back out
			// unchanged.
			dout.writeByte(insn.getIndex());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Index i = new Instruction1_Index(opCode);
			// Read unsigned, so the index ranges from 0 to 255.
			i.setIndex(din.readUnsignedByte());
			return i;
		}
	}
	
	private final class Instruction1_ByteHandler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_Byte insn = (Instruction1_Byte)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// One operand byte follows the opcode, making a two-byte instruction.
			dout.writeByte(insn.getByte());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Byte i = new Instruction1_Byte(opCode);
			// Read signed, so the operand ranges from -128 to 127.
			i.setByte(din.readByte());
			return i;
		}
	}
	
	private final class Instruction1_ShortHandler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction1_Short insn = (Instruction1_Short)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			// Two operand bytes follow the opcode, making a three-byte instruction.
			dout.writeShort(insn.getOperand());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction1_Short i = new Instruction1_Short(opCode);
			// Read signed, so the operand ranges from -32768 to 32767.
			i.setOperand(din.readShort());
			return i;
		}
	}
	
	private final class Instruction2_Opcode132Handler
		implements InstructionHandler
	{
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#writeToBytecode(int, com.norsanor.bytecode.cff.Instruction[], java.io.DataOutput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public void writeToBytecode(int idx, Instruction[] iBlock, DataOutput dout, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode132 insn = (Instruction_Opcode132)iBlock[idx];
			dout.writeByte(insn.getOpCode());
			dout.writeByte(insn.getIndex());
			// Writes the index byte, then the constant byte, the order they are read in.
			dout.writeByte(insn.getConst());
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.io.Segment_InstructionBlock.InstructionHandler#createFromBytecode(int, int, java.io.DataInput, com.norsanor.bytecode.cff.ClassFile)
		 */
		public Instruction createFromBytecode(int codeIdx, int opCode, DataInput din, ClassFile cf)
			throws IOException
		{
			Instruction_Opcode132 i = new Instruction_Opcode132();
			i.setIndex(din.readUnsignedByte());
			// The index is read unsigned and the constant signed, so the constant byte FF comes
			// back as -1.
			i.setConst(din.readByte());
			return i;
		}
	}
	
	/**
	 * Marks an instruction whose branch offsets are not yet resolved to
	 * target instructions.
	 */
	private abstract class InstructionFirstPass
		extends Instruction
	{
		public InstructionFirstPass(int opCode)
		{
			super(opCode);
		}
	}
	
	/**
	 * Holds a branch's raw signed offset until the second pass replaces it with an
	 * Instruction1_Branch, or an Instruction1_BranchWide for goto_w and jsr_w.
	 */
	private final class Instruction1_Branch_FP
		extends InstructionFirstPass
	{
		/**
		 * Raw signed offset exactly as read. A two-byte offset has already been sign-extended to
		 * int by readShort.
		 */
		private int offset;
		
		public Instruction1_Branch_FP(int opCode)
		{
			super(opCode);
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.cff.Instruction#getLength()
		 */
		public int getLength()
		{
			// The opcode byte plus a two-byte signed offset, or a four-byte one for goto_w and
			// jsr_w. fromBytecode advances code_read by this value.
			return getOpCode() == Instruction.GOTO_W.getOpCode()
				|| getOpCode() == Instruction.JSR_W.getOpCode() ? 5 : 3;
		}
		/**
		 * @param offset The offset to set.
		 */
		public void setOffset(int offset)
		{
			this.offset = offset;
		}
		/**
		 * @return Returns the offset.
		 */
		public int getOffset()
		{
			return offset;
		}
	}
	
	private final class Instruction_Opcode170_FP
		extends InstructionFirstPass
	{
		/**
		 * Number of pad bytes skipped after the opcode, from 0 to 3. It counts toward getLength
		 * and is copied to the final instruction.
		 */
		private int padNumber;
		
		/**
		 * Raw offsets in read order, one for each value from low to high inclusive, so the array
		 * length is the entry count.
		 */
		private int[] jump_offsets;
		
		/**
		 * Lower and upper range bounds and the raw default offset, each read as a four-byte signed
		 * int.
		 */
		private int lowByte;
		private int highByte;
		private int defaultByte;
		
		public Instruction_Opcode170_FP(int opCode)
		{
			super(opCode);
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.cff.Instruction#getLength()
		 */
		public int getLength()
		{
			// The opcode and the default, low and high words give 13 bytes, plus four per entry,
			// plus the pad: pad 2 with three entries gives 27. jump_offsets must be set first,
			// which createFromBytecode does before returning.
			return 13 + (jump_offsets.length * 4) + padNumber;
		}
		
		/**
		 * @param defaultByte The defaultByte to set.
		 */
		public void setDefaultByte(int defaultByte)
		{
			this.defaultByte = defaultByte;
		}
		/**
		 * @return Returns the defaultByte.
		 */
		public int getDefaultByte()
		{
			return defaultByte;
		}
		/**
		 * @param highByte The highByte to set.
		 */
		public void setHighByte(int highByte)
		{
			this.highByte = highByte;
		}
		/**
		 * @return Returns the highByte.
		 */
		public int getHighByte()
		{
			return highByte;
		}
		/**
		 * @param lowByte The lowByte to set.
		 */
		public void setLowByte(int lowByte)
		{
			this.lowByte = lowByte;
		}
		/**
		 * @return Returns the lowByte.
		 */
		public int getLowByte()
		{
			return lowByte;
		}
		/**
		 * @param jump_offsets The jump_offsets to set.
		 */
		public void setJumpOffsets(int[] jump_offsets)
		{
			this.jump_offsets = jump_offsets;
		}
		/**
		 * @return Returns the jump_offsets.
		 */
		public int[] getJumpOffsets()
		{
			return jump_offsets;
		}
		/**
		 * @param padNumber The padNumber to set.
		 */
		public void setPadNumber(int padNumber)
		{
			this.padNumber = padNumber;
		}
		/**
		 * @return Returns the padNumber.
		 */
		public int getPadNumber()
		{
			return padNumber;
		}
	}
	
	private final class Instruction_Opcode171_FP
		extends InstructionFirstPass
	{
		/**
		 * Number of pad bytes skipped after the opcode. It counts toward getLength and is copied
		 * to the final instruction.
		 */
		private int padNumber;
		
		/**
		 * Match values and raw offsets share an index, so entry k of each array forms one pair.
		 */
		private int[] jump_matchs;
		private int[] jump_offsets;
		/**
		 * Pair count as read, already checked to be non-negative. It equals the length of both
		 * arrays once createFromBytecode returns.
		 */
		private int numPairs;
		
		/**
		 * Raw default offset as read, resolved in the second pass with getLength() - 1 like the
		 * pair offsets.
		 */
		private int defaultByte;
		
		public Instruction_Opcode171_FP(int opCode)
		{
			super(opCode);
		}
		/* (non-Javadoc)
		 * @see com.norsanor.bytecode.cff.Instruction#getLength()
		 */
		public int getLength()
		{
			// The opcode, default and pair-count words give 9 bytes, plus eight per pair, plus the
			// pad: pad 0 with two pairs gives 25. jump_offsets must be set before this is called.
			return 9 + (jump_offsets.length * 8) + padNumber;
		}
		
		/**
		 * @param defaultByte The defaultByte to set.
		 */
		public void setDefaultByte(int defaultByte)
		{
			this.defaultByte = defaultByte;
		}
		/**
		 * @return Returns the defaultByte.
		 */
		public int getDefaultByte()
		{
			return defaultByte;
		}
		/**
		 * @param npairs The npairs to set.
		 */
		public void setNumPairs(int npairs)
		{
			this.numPairs = npairs;
		}
		/**
		 * @return Returns the npairs.
		 */
		public int getNumPairs()
		{
			return numPairs;
		}
		/**
		 * @param jump_matchs The jump_matchs to set.
		 */
		public void setJumpMatchs(int[] jump_matchs)
		{
			this.jump_matchs = jump_matchs;
		}
		/**
		 * @return Returns the jump_matchs.
		 */
		public int[] getJumpMatchs()
		{
			return jump_matchs;
		}
		/**
		 * @param jump_offsets The jump_offsets to set.
		 */
		public void setJumpOffsets(int[] jump_offsets)
		{
			this.jump_offsets = jump_offsets;
		}
		/**
		 * @return Returns the jump_offsets.
		 */
		public int[] getJumpOffsets()
		{
			return jump_offsets;
		}
		/**
		 * @param padNumber The padNumber to set.
		 */
		public void setPadNumber(int padNumber)
		{
			this.padNumber = padNumber;
		}
		/**
		 * @return Returns the padNumber.
		 */
		public int getPadNumber()
		{
			return padNumber;
		}
	}
}
