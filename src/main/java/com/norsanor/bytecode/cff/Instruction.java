/*
 * Defines the abstract base for JVM bytecode instructions and a shared catalogue of prototype
 * instances, one per opcode. Each subclass fixes its encoded byte length through getLength, and
 * branch code sums those lengths over an instruction array to turn positions into byte offsets.
 * The prototypes are built once, in static initializers, either through createI0Def and
 * createI1_CpDef or by direct constructors. Prototypes with operands, such as BIPUSH or ILOAD,
 * keep default field values, and the subclasses' create methods copy only their opcode into a new
 * instance.
 */
package com.norsanor.bytecode.cff;

import java.util.Collection;

/*
 * All instructions for VM
 */
public abstract class Instruction {

    /**
     * Boxed once in the constructor, so getOpCodeAsInteger returns the same Integer object on
     * every call while getOpCode unboxes it.
     */
    private Integer opCode;

    public Instruction(int opCode) {
        this.opCode = new Integer(opCode);
    }

    public int getOpCode() {
        return opCode.intValue();
    }

    public Integer getOpCodeAsInteger() {
        return opCode;
    }

    /**
     * Encoded size in bytes, opcode byte included: 1 for Instruction0, 2 for a one-byte operand, 3
     * for a two-byte operand or branch offset, and 5 for wide branches. Offset arithmetic across
     * an instruction array depends on these values being exact.
     */
    public abstract int getLength();

    /**
     * Hook that receives this instruction's own position idx within iBlock. The base version does
     * nothing, so subclasses that need no surrounding context can leave it alone.
     */
    public void prepare(int idx, Instruction[] iBlock) {
    }

    /**
     * Copies a collection into an Instruction array of exactly its size. An element that is not an
     * Instruction makes toArray throw ArrayStoreException, and an empty collection yields an empty
     * array.
     */
    public static Instruction[] toArray(Collection collection) {
        Instruction[] iBlock = new Instruction[collection.size()];
        return (Instruction[]) collection.toArray(iBlock);
    }

    /**
     * Both factories only call the constructor, so a prototype made through them is the same as
     * one built with new.
     */
    private final static Instruction0 createI0Def(int opCode) {
        return new Instruction0(opCode);
    }
    
    private final static Instruction1_Cp createI1_CpDef(int opCode) {
        return new Instruction1_Cp(opCode);
    }
    // Constants and NOP
    // -----------------

    public static final Instruction0 ACONST_NULL = createI0Def(0x01);
    /**
     * ICONST_M1 through ICONST_5 push -1 to 5 without an operand byte, so each is an Instruction0
     * of length 1. Their opcodes 0x02 to 0x08 rise with the pushed value.
     */
    public static final Instruction0 ICONST_M1 = createI0Def(0x02);
    public static final Instruction0 ICONST_0 = createI0Def(0x03);
    public static final Instruction0 ICONST_1 = createI0Def(0x04);
    public static final Instruction0 ICONST_2 = createI0Def(0x05);
    public static final Instruction0 ICONST_3 = createI0Def(0x06);
    public static final Instruction0 ICONST_4 = createI0Def(0x07);
    public static final Instruction0 ICONST_5 = createI0Def(0x08);

    /**
     * LCONST and DCONST push long or double values, which take two operand-stack slots, yet each
     * still encodes in a single byte.
     */
    public static final Instruction0 LCONST_0 = createI0Def(0x09);
    public static final Instruction0 LCONST_1 = createI0Def(0x0A);

    public static final Instruction0 FCONST_0 = createI0Def(0x0B);
    public static final Instruction0 FCONST_1 = createI0Def(0x0C);
    public static final Instruction0 FCONST_2 = createI0Def(0x0D);

    public static final Instruction0 DCONST_0 = createI0Def(0x0E);
    public static final Instruction0 DCONST_1 = createI0Def(0x0F);

    /**
     * BIPUSH carries one signed operand byte, which gives a length of 2 and a pushable range of
     * -128 to 127.
     */
    public static final Instruction1_Byte BIPUSH = new Instruction1_Byte(0x10);

    /**
     * SIPUSH carries a signed two-byte operand, with a length of 3 and a range of -32768 to 32767.
     * Values outside the byte range need this form instead of BIPUSH.
     */
    public static final Instruction1_Short SIPUSH = new Instruction1_Short(0x11);

    /**
     * NOP is declared after the constants. Static fields initialize in textual order, but no
     * prototype here reads another, so the order has no effect.
     */
    public static final Instruction0 NOP = createI0Def(0x00);
    
    // POP and DUP
    // -----------

    public static final Instruction0 POP = createI0Def(0x57);
    /**
     * POP2 and the DUP2 forms act on two stack slots, either one long or double value or two
     * single-slot values.
     */
    public static final Instruction0 POP2 = createI0Def(0x58);

    /**
     * The _X1 and _X2 forms insert the copy one or two slots below the top, instead of directly on
     * top.
     */
    public static final Instruction0 DUP = createI0Def(0x59);
    public static final Instruction0 DUP_X1 = createI0Def(0x5A);
    public static final Instruction0 DUP_X2 = createI0Def(0x5B);
    public static final Instruction0 DUP2 = createI0Def(0x5C);
    public static final Instruction0 DUP2_X1 = createI0Def(0x5D);
    public static final Instruction0 DUP2_X2 = createI0Def(0x5E);

    // LDC
    // ---

    public static final Instruction1_Index LDC = new Instruction1_Index(0x12);
    /**
     * LDC takes a one-byte constant pool index and is modelled as an Instruction1_Index that holds
     * a plain int. LDC_W and LDC2_W take a two-byte index and hold a Cp_Info entry; LDC2_W loads
     * long or double constants.
     */
    public static final Instruction1_Cp LDC_W = createI1_CpDef(0x13);
    public static final Instruction1_Cp LDC2_W = createI1_CpDef(0x14);

    // Object Stack
    // ------------

    public static final Instruction1_Cp ANEWARRAY = createI1_CpDef(0xBD);

    /**
     * ANEWARRAY names its component class through the constant pool, hence Instruction1_Cp.
     * ARRAYLENGTH and the array loads and stores below take the array and index from the stack and
     * need no operand.
     */
    public static final Instruction0 ARRAYLENGTH = createI0Def(0xBE);

    /**
     * Array loads are listed out of opcode order: the run starts with IALOAD at 0x2E and ends with
     * SALOAD at 0x35.
     */
    public static final Instruction0 AALOAD = createI0Def(0x32);
    public static final Instruction0 BALOAD = createI0Def(0x33);
    public static final Instruction0 CALOAD = createI0Def(0x34);
    public static final Instruction0 SALOAD = createI0Def(0x35);
    public static final Instruction0 IALOAD = createI0Def(0x2E);
    public static final Instruction0 LALOAD = createI0Def(0x2F);
    public static final Instruction0 FALOAD = createI0Def(0x30);
    public static final Instruction0 DALOAD = createI0Def(0x31);

    /**
     * Array stores follow the same type order 0x4F to 0x56, each store opcode being its load
     * opcode plus 0x21, e.g. IALOAD 0x2E and IASTORE 0x4F.
     */
    public static final Instruction0 AASTORE = createI0Def(0x53);
    public static final Instruction0 BASTORE = createI0Def(0x54);
    public static final Instruction0 CASTORE = createI0Def(0x55);
    public static final Instruction0 SASTORE = createI0Def(0x56);
    public static final Instruction0 IASTORE = createI0Def(0x4F);
    public static final Instruction0 LASTORE = createI0Def(0x50);
    public static final Instruction0 FASTORE = createI0Def(0x51);
    public static final Instruction0 DASTORE = createI0Def(0x52);

    // MATH Operations
    // ---------------

    public static final Instruction0 DADD = createI0Def(0x63);
    /**
     * Within each math family the opcodes go I, L, F, D, e.g. IADD 0x60, LADD 0x61, FADD 0x62 and
     * DADD 0x63, although the fields are listed in another order.
     */
    public static final Instruction0 IADD = createI0Def(0x60);
    public static final Instruction0 FADD = createI0Def(0x62);
    public static final Instruction0 LADD = createI0Def(0x61);

    /**
     * At run time IDIV and LDIV throw ArithmeticException on a zero divisor, while FDIV and DDIV
     * give infinity or NaN.
     */
    public static final Instruction0 DDIV = createI0Def(0x6F);
    public static final Instruction0 IDIV = createI0Def(0x6C);
    public static final Instruction0 FDIV = createI0Def(0x6E);
    public static final Instruction0 LDIV = createI0Def(0x6D);

    public static final Instruction0 DMUL = createI0Def(0x6B);
    public static final Instruction0 FMUL = createI0Def(0x6A);
    public static final Instruction0 IMUL = createI0Def(0x68);
    public static final Instruction0 LMUL = createI0Def(0x69);

    /**
     * Negation needs no operand; INEG of Integer.MIN_VALUE yields Integer.MIN_VALUE again because
     * of two's complement overflow.
     */
    public static final Instruction0 DNEG = createI0Def(0x77);
    public static final Instruction0 FNEG = createI0Def(0x76);
    public static final Instruction0 INEG = createI0Def(0x74);
    public static final Instruction0 LNEG = createI0Def(0x75);

    /**
     * IREM and LREM also throw ArithmeticException on a zero divisor, and the result takes the
     * sign of the dividend, so -7 rem 3 is -1.
     */
    public static final Instruction0 DREM = createI0Def(0x73);
    public static final Instruction0 FREM = createI0Def(0x72);
    public static final Instruction0 IREM = createI0Def(0x70);
    public static final Instruction0 LREM = createI0Def(0x71);

    public static final Instruction0 DSUB = createI0Def(0x67);
    public static final Instruction0 FSUB = createI0Def(0x66);
    public static final Instruction0 ISUB = createI0Def(0x64);
    public static final Instruction0 LSUB = createI0Def(0x65);

    // LD
    // --

    public static final Instruction1_Index ALOAD = new Instruction1_Index(0x19);
    /**
     * The _0 to _3 forms encode the local slot in the opcode itself and save the operand byte.
     * Slot 4 and above need the indexed form of length 2, and slots above 255 need WIDE.
     */
    public static final Instruction0 ALOAD_0 = createI0Def(0x2A);
    public static final Instruction0 ALOAD_1 = createI0Def(0x2B);
    public static final Instruction0 ALOAD_2 = createI0Def(0x2C);
    public static final Instruction0 ALOAD_3 = createI0Def(0x2D);

    /**
     * DLOAD and LLOAD read a two-slot local, so DLOAD_1 reads slots 1 and 2.
     */
    public static final Instruction1_Index DLOAD = new Instruction1_Index(0x18);
    public static final Instruction0 DLOAD_0 = createI0Def(0x26);
    public static final Instruction0 DLOAD_1 = createI0Def(0x27);
    public static final Instruction0 DLOAD_2 = createI0Def(0x28);
    public static final Instruction0 DLOAD_3 = createI0Def(0x29);

    public static final Instruction1_Index FLOAD = new Instruction1_Index(0x17);
    public static final Instruction0 FLOAD_0 = createI0Def(0x22);
    public static final Instruction0 FLOAD_1 = createI0Def(0x23);
    public static final Instruction0 FLOAD_2 = createI0Def(0x24);
    public static final Instruction0 FLOAD_3 = createI0Def(0x25);

    /**
     * The indexed loads run from 0x15 to 0x19 in the order I, L, F, D, A. Each type's four short
     * forms follow from 0x1A in the same order, e.g. ILOAD_0 0x1A, LLOAD_0 0x1E, ALOAD_0 0x2A.
     */
    public static final Instruction1_Index ILOAD = new Instruction1_Index(0x15);
    public static final Instruction0 ILOAD_0 = createI0Def(0x1A);
    public static final Instruction0 ILOAD_1 = createI0Def(0x1B);
    public static final Instruction0 ILOAD_2 = createI0Def(0x1C);
    public static final Instruction0 ILOAD_3 = createI0Def(0x1D);

    public static final Instruction1_Index LLOAD = new Instruction1_Index(0x16);
    public static final Instruction0 LLOAD_0 = createI0Def(0x1E);
    public static final Instruction0 LLOAD_1 = createI0Def(0x1F);
    public static final Instruction0 LLOAD_2 = createI0Def(0x20);
    public static final Instruction0 LLOAD_3 = createI0Def(0x21);

    // ST
    // --

    public static final Instruction1_Index ASTORE = new Instruction1_Index(0x3A);
    /**
     * The stores mirror the loads: the indexed forms run from ISTORE 0x36 to ASTORE 0x3A, and the
     * short forms run from ISTORE_0 0x3B to ASTORE_3 0x4E.
     */
    public static final Instruction0 ASTORE_0 = createI0Def(0x4B);
    public static final Instruction0 ASTORE_1 = createI0Def(0x4C);
    public static final Instruction0 ASTORE_2 = createI0Def(0x4D);
    public static final Instruction0 ASTORE_3 = createI0Def(0x4E);

    public static final Instruction1_Index DSTORE = new Instruction1_Index(0x39);
    public static final Instruction0 DSTORE_0 = createI0Def(0x47);
    public static final Instruction0 DSTORE_1 = createI0Def(0x48);
    public static final Instruction0 DSTORE_2 = createI0Def(0x49);
    public static final Instruction0 DSTORE_3 = createI0Def(0x4A);

    public static final Instruction1_Index FSTORE = new Instruction1_Index(0x38);
    public static final Instruction0 FSTORE_0 = createI0Def(0x43);
    public static final Instruction0 FSTORE_1 = createI0Def(0x44);
    public static final Instruction0 FSTORE_2 = createI0Def(0x45);
    public static final Instruction0 FSTORE_3 = createI0Def(0x46);

    public static final Instruction1_Index ISTORE = new Instruction1_Index(0x36);
    public static final Instruction0 ISTORE_0 = createI0Def(0x3B);
    public static final Instruction0 ISTORE_1 = createI0Def(0x3C);
    public static final Instruction0 ISTORE_2 = createI0Def(0x3D);
    public static final Instruction0 ISTORE_3 = createI0Def(0x3E);

    public static final Instruction1_Index LSTORE = new Instruction1_Index(0x37);
    public static final Instruction0 LSTORE_0 = createI0Def(0x3F);
    public static final Instruction0 LSTORE_1 = createI0Def(0x40);
    public static final Instruction0 LSTORE_2 = createI0Def(0x41);
    public static final Instruction0 LSTORE_3 = createI0Def(0x42);

    // Conversion
    // ----------

    public static final Instruction0 D2F = createI0Def(0x90);
    /**
     * Narrowing conversions such as D2I and L2I lose range or precision without throwing; D2I maps
     * NaN to 0 and saturates at the int limits.
     */
    public static final Instruction0 D2I = createI0Def(0x8E);
    public static final Instruction0 D2L = createI0Def(0x8F);

    public static final Instruction0 F2D = createI0Def(0x8D);
    public static final Instruction0 F2I = createI0Def(0x8B);
    public static final Instruction0 F2L = createI0Def(0x8C);

    /**
     * I2B and I2S keep the low 8 or 16 bits and sign-extend them back to an int, while I2C
     * zero-extends, so I2B of 200 gives -56 but I2C of -1 gives 65535.
     */
    public static final Instruction0 I2B = createI0Def(0x91);
    public static final Instruction0 I2C = createI0Def(0x92);
    public static final Instruction0 I2D = createI0Def(0x87);
    public static final Instruction0 I2F = createI0Def(0x86);
    public static final Instruction0 I2L = createI0Def(0x85);
    public static final Instruction0 I2S = createI0Def(0x93);

    public static final Instruction0 L2D = createI0Def(0x8A);
    public static final Instruction0 L2F = createI0Def(0x89);
    public static final Instruction0 L2I = createI0Def(0x88);

    // Compare
    // -------

    public static final Instruction0 LCMP = createI0Def(0x94);

    public static final Instruction0 DCMG = createI0Def(0x98);
    public static final Instruction0 DCMPL = createI0Def(0x97);

    /**
     * The G and L compare forms differ only when an operand is NaN: the G form pushes 1 and the L
     * form pushes -1. LCMP has no NaN case.
     */
    public static final Instruction0 FCMPG = createI0Def(0x96);
    public static final Instruction0 FCMPL = createI0Def(0x95);

    // IF
    // --

    public static final Instruction1_Branch IFEQ = new Instruction1_Branch(0x99);
    /**
     * Each IF form is an Instruction1_Branch of length 3 with a signed two-byte offset counted
     * from the branch's own first byte. The target is kept as an Instruction reference and is
     * turned into an offset only from the surrounding instruction array.
     */
    public static final Instruction1_Branch IFNE = new Instruction1_Branch(0x9A);
    public static final Instruction1_Branch IFLT = new Instruction1_Branch(0x9B);
    public static final Instruction1_Branch IFGE = new Instruction1_Branch(0x9C);
    public static final Instruction1_Branch IFGT = new Instruction1_Branch(0x9D);
    public static final Instruction1_Branch IFLE = new Instruction1_Branch(0x9E);

    /**
     * The IF_ICMP forms pop two ints and compare them with each other, rather than comparing one
     * int with zero like the forms above.
     */
    public static final Instruction1_Branch IF_ICMPEQ = new Instruction1_Branch(0x9F);
    public static final Instruction1_Branch IF_ICMPNE = new Instruction1_Branch(0xA0);
    public static final Instruction1_Branch IF_ICMPLT = new Instruction1_Branch(0xA1);
    public static final Instruction1_Branch IF_ICMPGE = new Instruction1_Branch(0xA2);
    public static final Instruction1_Branch IF_ICMPGT = new Instruction1_Branch(0xA3);
    public static final Instruction1_Branch IF_ICMPLE = new Instruction1_Branch(0xA4);

    /**
     * IF_ACMPEQ and IF_ACMPNE compare two references by identity, not by equals.
     */
    public static final Instruction1_Branch IF_ACMPEQ = new Instruction1_Branch(0xA5);
    public static final Instruction1_Branch IF_ACMPNE = new Instruction1_Branch(0xA6);

    // Special Branch
    // --------------

    public static final Instruction1_Branch GOTO = new Instruction1_Branch(0xA7);
    public static final Instruction1_Branch JSR = new Instruction1_Branch(0xA8);
    /**
     * RET takes a local-variable index rather than a branch target, so it is an
     * Instruction1_Index. Because that class does not implement InstructionAddressCorrection, RET
     * is not retargeted through instructionChanged.
     */
    public static final Instruction1_Index RET = new Instruction1_Index(0xA9);

    // Table
    // -----

    public static final Instruction_Opcode170 TABLESWITCH = new Instruction_Opcode170();
    /**
     * In the JVM format both switches have variable length: the opcode is followed by padding to a
     * four-byte boundary, so the size depends on where the instruction sits.
     */
    public static final Instruction_Opcode171 LOOKUPSWITCH = new Instruction_Opcode171();

    // Throw, return and monitors
    // --------------------------

    public static final Instruction0 ATHROW = createI0Def(0xBF);

    /**
     * The return opcodes run from 0xAC to 0xB1 in the order I, L, F, D, A, followed by plain
     * RETURN for void methods.
     */
    public static final Instruction0 ARETURN = createI0Def(0xB0);
    public static final Instruction0 DRETURN = createI0Def(0xAF);
    public static final Instruction0 FRETURN = createI0Def(0xAE);
    public static final Instruction0 IRETURN = createI0Def(0xAC);
    public static final Instruction0 LRETURN = createI0Def(0xAD);

    public static final Instruction0 RETURN = createI0Def(0xB1);

    /**
     * MONITORENTER and MONITOREXIT each pop an object reference; a synchronized block compiles to
     * a balanced pair of them.
     */
    public static final Instruction0 MONITORENTER = createI0Def(0xC2);
    public static final Instruction0 MONITOREXIT = createI0Def(0xC3);

    // Fields
    // ------

    public static final Instruction1_Cp GETFIELD = createI1_CpDef(0xB4);
    /**
     * GETFIELD and PUTFIELD act on an object popped from the stack, while the STATIC forms act on
     * the class. All four name the field through a two-byte constant pool reference.
     */
    public static final Instruction1_Cp GETSTATIC = createI1_CpDef(0xB2);

    public static final Instruction1_Cp PUTFIELD = createI1_CpDef(0xB5);
    public static final Instruction1_Cp PUTSTATIC = createI1_CpDef(0xB3);

    // Invokes
    // -------

    //bin 		: 1011 1001
    //dec 		: 185 
    //hex		: B9
    //mnemonick	: invokeinterface
    //comment	: invoke interface method
    public static final Instruction_Opcode185 INVOKEINTERFACE = new Instruction_Opcode185();

    //bin		: 1011 1010
    //dec		: 186
    //hex		: 0xBA
    //mnemonick	: invokedynamic
    //comment	: invoke dynamically computed call site; same 5-byte layout as invokeinterface,
    //		  with the two trailing bytes zero
    public static final Instruction_Opcode185 INVOKEDYNAMIC = new Instruction_Opcode185(0xBA);
    
    //bin		: 1011 0111
    //dec		: 183
    //hex		: 0xB7
    //mnemonick	: INVOKESPECIAL
    //comment	: invoke super, private and constructor methods
    public static final Instruction1_Cp INVOKESPECIAL = createI1_CpDef(0xB7);
    
    //bin		: 1011 1000
    //dec		: 184
    //hex		: 0xB8
    //mnemonick	: invokestatic
    //comment	: invoke static method
    public static final Instruction1_Cp INVOKESTATIC = createI1_CpDef(0xB8);
   
    //bin		: 1011 0110
    //dec		: 182
    //hex 		: 0xB6
    //mnemonick	: invokevirtual
    //comment	: invoke instance method
    public static final Instruction1_Cp INVOKEVIRTUAL = createI1_CpDef(0xB6);

    // Logical
    // -------

    public static final Instruction0 IAND = createI0Def(0x7E);
    public static final Instruction0 LAND = createI0Def(0x7F);

    public static final Instruction0 IOR = createI0Def(0x80);
    public static final Instruction0 LOR = createI0Def(0x81);

    /**
     * The shift count is always an int. ISHL uses its low 5 bits and LSHL its low 6, so ISHL by 33
     * shifts by 1.
     */
    public static final Instruction0 ISHL = createI0Def(0x78);
    public static final Instruction0 LSHL = createI0Def(0x79);

    public static final Instruction0 ISHR = createI0Def(0x7A);
    public static final Instruction0 LSHR = createI0Def(0x7B);

    /**
     * IUSHR and LUSHR fill with zeros from the left, whereas ISHR and LSHR copy the sign bit, so
     * -8 >>> 1 is large and positive but -8 >> 1 is -4.
     */
    public static final Instruction0 IUSHR = createI0Def(0x7C);
    public static final Instruction0 LUSHR = createI0Def(0x7D);

    public static final Instruction0 IXOR = createI0Def(0x82);
    public static final Instruction0 LXOR = createI0Def(0x83);

    // IINC
    // ----

    public static final Instruction_Opcode132 IINC = new Instruction_Opcode132();

    // Wide
    // ----

    public static final Instruction_Opcode196 WIDE = new Instruction_Opcode196();

    // Others
    // ------

    public static final Instruction1_BranchWide GOTO_W = new Instruction1_BranchWide(0xC8);
    /**
     * GOTO_W and JSR_W carry a four-byte offset and have length 5, for jumps beyond the signed
     * 16-bit range of GOTO and JSR.
     */
    public static final Instruction1_BranchWide JSR_W = new Instruction1_BranchWide(0xC9);

    /**
     * IFNULL and IFNONNULL test a single reference against null and use the same three-byte branch
     * form as the IF group.
     */
    public static final Instruction1_Branch IFNULL = new Instruction1_Branch(0xC6);
    public static final Instruction1_Branch IFNONNULL = new Instruction1_Branch(0xC7);

    // New Opcodes
    // -----------

    public static final Instruction1_Cp NEW = createI1_CpDef(0xBB);
    /**
     * NEWARRAY's operand byte is an array type code for a primitive array, while ANEWARRAY names a
     * class through the constant pool.
     */
    public static final Instruction1_Byte NEWARRAY = new Instruction1_Byte(0xBC);

    /**
     * In the JVM format MULTINEWARRAY has a two-byte constant pool index followed by a dimensions
     * byte, for a length of 4.
     */
    public static final Instruction_Opcode197 MULTINEWARRAY = new Instruction_Opcode197();

    /**
     * CHECKCAST throws ClassCastException on a mismatch and lets null pass, while INSTANCEOF
     * pushes 1 or 0, and pushes 0 for null.
     */
    public static final Instruction1_Cp CHECKCAST = createI1_CpDef(0xC0);
    public static final Instruction1_Cp INSTANCEOF = createI1_CpDef(0xC1);

    /**
     * SWAP exchanges two single-slot values; there is no form for long or double values.
     */
    public static final Instruction0 SWAP = createI0Def(0x5F);

    /**
     * BREAKPOINT, IMPDEP1 and IMPDEP2 are reserved opcodes in the JVM specification and must not
     * appear in a class file.
     */
    public static final Instruction0 BREAKPOINT = createI0Def(0xCA);
    public static final Instruction0 IMPDEP1 = createI0Def(0xFE);
    public static final Instruction0 IMPDEP2 = createI0Def(0xFF);
}
