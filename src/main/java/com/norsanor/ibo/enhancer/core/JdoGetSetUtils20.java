/*
 * Generates the JVM instruction lists that form the bodies of enhanced field setters and getters,
 * in four variants: a setter and a getter that first test the flags field, and a setter and a
 * getter that do not. Each method looks up constant pool entries through EnhancerInfo, appends
 * instructions to a fresh list and returns that list for the caller to place into a method.
 * Forward branches are created with no target and patched with setTarget once the target
 * instruction exists, so a target always sits later in the list than its branch. When the instance
 * has a state manager, access can be routed through StateManager interface calls; otherwise the
 * field is read or written directly, with extra detached-state handling when jdoIsDetached returns
 * true. In every generated body local 0 holds the instance and, for setters, local 1 holds the new
 * value.
 */
package com.norsanor.ibo.enhancer.core;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction_Opcode185;
import com.norsanor.bytecode.java.ClassFileUtilities;
import com.norsanor.bytecode.java.InstructionUtilities;
import com.norsanor.ibo.enhancer.EnhancerInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import javax.jdo.JDODetachedFieldAccessException;

/**
 * Holds only static builders and no fields, so the methods can be called in any order; each call
 * builds its own list, though the getters may add a class reference to the class file held by
 * info.
 */
public class JdoGetSetUtils20 {

    /**
     * Builds a setter body that goes to the state manager only when the flags field is nonzero and
     * a state manager is set. Otherwise it stores the new value directly and, if the instance is
     * detached, sets the field's bit in the BitSet at element 3 of the detached-state array. The
     * two paths end in separate RETURN instructions.
     */
    public static List createSetFieldInstructionsDefaultFetchGroup(
            EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex)
            throws Exception {
        List ret = new ArrayList();
        // Constant pool entry for the persistent field, used both for the GETFIELD of the current
        // value and for the PUTFIELD of the new one.
        Cp_Info fieldInfo = info.getFieldInfo(fieldName);
        // Chooses the StateManager method name and value class for fieldType; the reference below
        // lists that class twice, once for the current value and once for the new value.
        ClassEnhancerUtils.MethodSignatureInformation mi =
                ClassEnhancerUtils.getMethodInformation("set", true, fieldType);
        // Interface method reference on StateManager taking the instance, the absolute field
        // number, the current value and the new value, with null given as the return type.
        Cp_Info accessMethodInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName,
                new Class[] {Constants.CLASS_PersistenceCapable, int.class, mi.callClass, mi.callClass},
                null,
                true);

        // Pushes the flags field; IFEQ leaves the delegating path when it is zero, and its target
        // is patched further down.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getFlagsInfo()));
        Instruction1_Branch flagsBranch = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(flagsBranch);
        
        // A null state manager also goes to the direct store, sharing the flags test's target.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        Instruction1_Branch stateManagerBranch = Instruction1_Branch.create(Instruction.IFNULL);
        ret.add(stateManagerBranch);
        
        // Argument stack for the interface call: the state manager as receiver, the instance, the
        // absolute field number, the current field value and the new value from local 1.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        // The absolute field number is the inherited field count plus the value pushed for
        // fieldIndex, summed by IADD; for example, 4 inherited fields and fieldIndex 2 give field
        // 6.
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        ret.add(InstructionUtilities.createTypedLOAD(fieldType, 1));

        // The INVOKEINTERFACE count is the number of argument slots including the receiver. The
        // receiver, instance and field number take 3, and each of the two values takes 1 slot
        // (total 5) or 2 slots for long and double (total 7).
        int numArgs = 5;
        if (fieldType == long.class || fieldType == double.class) {
            numArgs = 7;
        }
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE,
                accessMethodInfo, numArgs));
        // After delegating, the setter returns without storing the field or touching the detached
        // state itself.
        ret.add(Instruction0.create(Instruction.RETURN));
        
        // Shared target of the zero-flags and null-state-manager branches; it is added after the
        // RETURN above, so the delegating path never runs into it.
        Instruction setFieldTarget = Instruction0.create(Instruction.ALOAD_0);
        flagsBranch.setTarget(setFieldTarget);
        stateManagerBranch.setTarget(setFieldTarget);
        ret.add(setFieldTarget);
        // Direct store: the new value is loaded from local 1 with the load opcode matching
        // fieldType and written into the field.
        ret.add(InstructionUtilities.createTypedLOAD(fieldType, 1));
        ret.add(Instruction1_Cp.create(Instruction.PUTFIELD, fieldInfo));

        // IFEQ skips the detached bookkeeping when jdoIsDetached returns false, going straight to
        // the final RETURN.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        Cp_Info jdoIsDetached = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD, (String)null, "jdoIsDetached", null, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoIsDetached));
        Instruction1_Branch detachedBranch = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(detachedBranch);

        // Loads element 3 of the detached-state array. The CHECKCAST to BitSet is what lets the
        // later BitSet.set call on the array element pass verification.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        ret.add(Instruction0.create(Instruction.ICONST_3));
        ret.add(Instruction0.create(Instruction.AALOAD));
        Cp_Info bitSetInfo = info.getClassInfo("java.util.BitSet", true);
        ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, bitSetInfo));

        // Uses the same absolute field number as the delegating call, so a field number of 6 sets
        // bit 6.
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));

        // BitSet.set(int), with null given as the return type. The RETURN after it is also the
        // target of the not-detached branch, so both cases leave through one instruction.
        Cp_Info setMethod = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD,
                BitSet.class,
                "set", new Class[] {int.class}, null, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, setMethod));
        Instruction endTarget = Instruction0.create(Instruction.RETURN);
        detachedBranch.setTarget(endTarget);
        ret.add(endTarget);
        
        return ret;
    }

    /**
     * Builds a setter body with no flags test. A non-null state manager receives the call and a
     * null one leads to a direct store. Unlike the flags-testing variant, both paths then continue
     * to the detached check, which sets the field's bit in element 3 of the detached-state array
     * when jdoIsDetached is true.
     */
    public static List createSetFieldInstructions(EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception {
        List ret = new ArrayList();
        Cp_Info fieldInfo = info.getFieldInfo(fieldName);
        ClassEnhancerUtils.MethodSignatureInformation mi =
                ClassEnhancerUtils.getMethodInformation("set", true, fieldType);
        Cp_Info accessMethodInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName,
                new Class[] {Constants.CLASS_PersistenceCapable, int.class, mi.callClass, mi.callClass},
                null,
                true);

        // IFNONNULL jumps forward to the delegating block, so the direct store is the fall-through
        // path here.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        Instruction1_Branch stateManagerBranch = Instruction1_Branch.create(Instruction.IFNONNULL);
        ret.add(stateManagerBranch);

        // Direct store of local 1 into the field, followed by a GOTO over the delegating block to
        // the detached check.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(InstructionUtilities.createTypedLOAD(fieldType, 1));
        ret.add(Instruction1_Cp.create(Instruction.PUTFIELD, fieldInfo));
        Instruction1_Branch gotoEnd = Instruction1_Branch.create(Instruction.GOTO);
        ret.add(gotoEnd);
        
        // Target of the non-null branch. It pushes the state manager, instance, absolute field
        // number, current value and new value for the interface call.
        Instruction stateManagerLoad = Instruction0.create(Instruction.ALOAD_0);
        stateManagerBranch.setTarget(stateManagerLoad);
        ret.add(stateManagerLoad);
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        ret.add(InstructionUtilities.createTypedLOAD(fieldType, 1));

        // Same slot count as in the flags variant: 5 for one-slot values, or 7 when the long or
        // double values take two slots each.
        int numArgs = 5;
        if (fieldType == long.class || fieldType == double.class) {
            numArgs = 7;
        }
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE,
                accessMethodInfo, numArgs));
        // No RETURN comes before this instruction, so the delegating call falls through into the
        // detached check, and the direct store's GOTO also lands here. The ALOAD_0 is the receiver
        // for jdoIsDetached.
        Instruction jdoIsDetachedTarget = Instruction0.create(Instruction.ALOAD_0);
        gotoEnd.setTarget(jdoIsDetachedTarget);
        ret.add(jdoIsDetachedTarget);
        
        Cp_Info jdoIsDetached = info.getMethodCallInfo(EnhancerInfo.BASIC_METHOD, (String)null, "jdoIsDetached", null, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoIsDetached));
        Instruction1_Branch detachedBranch = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(detachedBranch);

        // When detached, element 3 of the detached-state array is cast to BitSet before BitSet.set
        // can be called on it with the absolute field number.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        ret.add(Instruction0.create(Instruction.ICONST_3));
        ret.add(Instruction0.create(Instruction.AALOAD));
        Cp_Info bitSetInfo = info.getClassInfo("java.util.BitSet", true);
        ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, bitSetInfo));

        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));

        Cp_Info setMethod = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD,
                BitSet.class,
                "set", new Class[] {int.class}, null, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, setMethod));
        // Single exit, shared with the not-detached branch.
        Instruction endTarget = Instruction0.create(Instruction.RETURN);
        detachedBranch.setTarget(endTarget);
        ret.add(endTarget);
        
        return ret;
    }

    /**
     * Builds a getter body that asks the state manager for the value only when the flags field is
     * positive, a state manager is set and isLoaded reports the field as not loaded. Every other
     * case reaches the detached check. That check throws JDODetachedFieldAccessException for a
     * detached instance whose bit is clear in element 2 of the detached-state array, and otherwise
     * returns the stored field.
     */
    public static List createGetFieldInstructionsDefaultFetchGroup(
            EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex)
            throws Exception {
        List ret = new ArrayList();
        Cp_Info fieldInfo = info.getFieldInfo(fieldName);
        // isLoaded takes the instance and the absolute field number and returns boolean.
        Cp_Info isLoadedInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, "isLoaded",
                new Class[] {Constants.CLASS_PersistenceCapable, int.class},
                boolean.class,
                true);
        String methodStem = "get";

        // The get method takes the instance, the field number and the current value, and returns
        // mi.callClass. When mi.checkCast is set, that result is cast to fieldType before it is
        // returned.
        ClassEnhancerUtils.MethodSignatureInformation mi =
                ClassEnhancerUtils.getMethodInformation(methodStem, true, fieldType);
        Cp_Info accessMethodInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName,
                new Class[] {Constants.CLASS_PersistenceCapable, int.class, mi.callClass},
                mi.callClass,
                true);
        // For a cast, fieldType must have a class entry. It is added as a referenced class when
        // its name is not in the registered classes list, and its CONSTANT_Class_Info is then
        // fetched in either case. classInfo stays null, and unused, when no cast is needed.
        CONSTANT_Class_Info classInfo = null;
        if (mi.checkCast) {
            String classInfoName = fieldType.getName();
            if (ClassEnhancerUtils.getRegisteredClasses().indexOf(classInfoName) == -1) {
                ClassFileUtilities.addReferencedClass(info.getClassFile(), classInfoName);
            }
            classInfo = ClassFileUtilities.getClassInfo(info.getClassFile(), classInfoName);
        }
        // IFLE sends a flags value of zero or below to the detached check, so only positive flags
        // reach the state manager.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getFlagsInfo()));
        Instruction1_Branch flagsBranch = Instruction1_Branch.create(Instruction.IFLE);
        ret.add(flagsBranch);
        
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        Instruction1_Branch stateManagerBranch = Instruction1_Branch.create(Instruction.IFNULL);
        ret.add(stateManagerBranch);

        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        // Count 3 covers the receiver, the instance and the field number. A true result (IFNE)
        // means the field is loaded, and the stored value is used.
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, isLoadedInfo, 3));
        Instruction1_Branch isLoadedBranch = Instruction1_Branch.create(Instruction.IFNE);
        ret.add(isLoadedBranch);
        
        // For a field that is not loaded, the state manager supplies the value; the current field
        // value is passed as the third argument.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        // Slot count is the receiver, instance and field number plus one value: 4, or 5 when the
        // value is long or double.
        int numArgs = 4;
        if (fieldType == long.class || fieldType == double.class) {
            numArgs = 5;
        }
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE,
                        accessMethodInfo, numArgs));
        if (mi.checkCast) {
            ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, classInfo));
        }
        // Returns with the opcode matching fieldType, ending the delegating path.
        ret.add(InstructionUtilities.createTypedRETURN(fieldType));

        // Target of the flags, state manager and isLoaded branches; the ALOAD_0 is the receiver
        // for jdoIsDetached.
        Instruction detachedCheckTarget = Instruction0.create(Instruction.ALOAD_0);
        flagsBranch.setTarget(detachedCheckTarget);
        stateManagerBranch.setTarget(detachedCheckTarget);
        isLoadedBranch.setTarget(detachedCheckTarget);
        ret.add(detachedCheckTarget);
        
        Cp_Info jdoIsDetached = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD, (String)null, "jdoIsDetached", null, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoIsDetached));
        // A non-detached instance jumps straight to the field read; a detached one goes on to test
        // the field's bit in the BitSet at element 2.
        Instruction1_Branch detachedBranch = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(detachedBranch);
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        ret.add(Instruction0.create(Instruction.ICONST_2));
        ret.add(Instruction0.create(Instruction.AALOAD));
        
        Cp_Info bitSetInfo = info.getClassInfo("java.util.BitSet", true);
        ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, bitSetInfo));
        
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        
        Cp_Info getMethod = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD,
                BitSet.class,
                "get", new Class[] {int.class}, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, getMethod));
        // A set bit jumps to the field read; a clear bit falls into the throw block, whose message
        // names the field.
        Instruction1_Branch detachedValueBranch = Instruction1_Branch.create(Instruction.IFNE);
        ret.add(detachedValueBranch);
        
        List exInstr = InstructionUtilities.createThrowNewExceptionBlock(
                info.getClassFile(),
                JDODetachedFieldAccessException.class.getName(),
                "Attempted to access field '" + fieldName + "'. This field was not detached " +
                "when you detached the object. Either dont access this field, or detach the " +
                "field when detaching the object.");
        ret.addAll(exInstr);
        // Plain read of the stored field, shared by the not-detached and bit-set branches.
        Instruction getFieldTarget = Instruction0.create(Instruction.ALOAD_0);
        detachedBranch.setTarget(getFieldTarget);
        detachedValueBranch.setTarget(getFieldTarget);
        ret.add(getFieldTarget);
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        ret.add(InstructionUtilities.createTypedRETURN(fieldType));
        
        return ret;
    }

    /**
     * Builds a getter body with no flags test. A null state manager or a loaded field leads to the
     * detached check; otherwise the state manager supplies the value. For a detached instance the
     * field may be read when its bit is set in the BitSet at element 2 or, failing that, at
     * element 3. JDODetachedFieldAccessException is thrown only when both bits are clear.
     */
    public static List createGetFieldInstructions(EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception {
        List ret = new ArrayList();
        Cp_Info fieldInfo = info.getFieldInfo(fieldName);
        Cp_Info isLoadedInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, "isLoaded",
                new Class[] {Constants.CLASS_PersistenceCapable, int.class},
                boolean.class,
                true);
        ClassEnhancerUtils.MethodSignatureInformation mi =
                ClassEnhancerUtils.getMethodInformation("get", true, fieldType);
        Cp_Info accessMethodInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName,
                new Class[] {Constants.CLASS_PersistenceCapable, int.class, mi.callClass},
                mi.callClass,
                true);
        CONSTANT_Class_Info classInfo = null;
        if (mi.checkCast) {
            String classInfoName = fieldType.getName();
            if (ClassEnhancerUtils.getRegisteredClasses().indexOf(classInfoName) == -1) {
                ClassFileUtilities.addReferencedClass(info.getClassFile(), classInfoName);
            }
            classInfo = ClassFileUtilities.getClassInfo(info.getClassFile(), classInfoName);
        }
        // Only the state manager's presence and isLoaded decide whether to delegate here.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        Instruction1_Branch stateManagerBranch = Instruction1_Branch.create(Instruction.IFNULL);
        ret.add(stateManagerBranch);

        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, isLoadedInfo, 3));
        Instruction1_Branch isLoadedBranch = Instruction1_Branch.create(Instruction.IFNE);
        ret.add(isLoadedBranch);
        
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        int numArgs = 4;
        if (fieldType == long.class || fieldType == double.class) {
            numArgs = 5;
        }
        ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE,
                        accessMethodInfo, numArgs));
        if (mi.checkCast) {
            ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, classInfo));
        }
        ret.add(InstructionUtilities.createTypedRETURN(fieldType));

        // Target of the null-state-manager and field-loaded branches.
        Instruction detachedCheckTarget = Instruction0.create(Instruction.ALOAD_0);
        stateManagerBranch.setTarget(detachedCheckTarget);
        isLoadedBranch.setTarget(detachedCheckTarget);
        ret.add(detachedCheckTarget);
        
        Cp_Info jdoIsDetached = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD, (String)null, "jdoIsDetached", null, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, jdoIsDetached));
        Instruction1_Branch detachedBranch = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(detachedBranch);
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        ret.add(Instruction0.create(Instruction.ICONST_2));
        ret.add(Instruction0.create(Instruction.AALOAD));
        
        Cp_Info bitSetInfo = info.getClassInfo("java.util.BitSet", true);
        ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, bitSetInfo));
        
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        
        // The same BitSet.get reference and BitSet class entry serve both lookups below.
        Cp_Info getMethod = info.getMethodCallInfo(
                EnhancerInfo.BASIC_METHOD,
                BitSet.class,
                "get", new Class[] {int.class}, boolean.class, true);
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, getMethod));

        // First lookup, in element 2: a set bit goes straight to the read.
        Instruction1_Branch detachedStateBranch = Instruction1_Branch.create(Instruction.IFNE);
        ret.add(detachedStateBranch);
        
        // Second lookup, in element 3, which the setters in this class mark. After a detached
        // setter call on field 6, for example, bit 6 of element 3 is set, so this read succeeds
        // even when element 2 lacks that bit.
        ret.add(Instruction0.create(Instruction.ALOAD_0));
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getDetachedStateInfo()));
        ret.add(Instruction0.create(Instruction.ICONST_3));
        ret.add(Instruction0.create(Instruction.AALOAD));
        ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, bitSetInfo));
        ret.add(Instruction1_Cp.create(Instruction.GETSTATIC, info.getInheritedFieldCountInfo()));
        InstructionUtilities.addSetIndexingInstructions(ret, fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
        ret.add(Instruction1_Cp.create(Instruction.INVOKEVIRTUAL, getMethod));
        Instruction1_Branch detachedValueBranch = Instruction1_Branch.create(Instruction.IFNE);
        ret.add(detachedValueBranch);
        // Reached only when both bits are clear.
        List exInstr = InstructionUtilities.createThrowNewExceptionBlock(
                info.getClassFile(),
                JDODetachedFieldAccessException.class.getName(),
                "Attempted to access field '" + fieldName + "'. This field was not detached " +
                "when you detached the object. Either dont access this field, or detach the " +
                "field when detaching the object.");
        ret.addAll(exInstr);
        // Shared target of the not-detached branch and both bit-set branches.
        Instruction getFieldTarget = Instruction0.create(Instruction.ALOAD_0);
        detachedBranch.setTarget(getFieldTarget);
        detachedStateBranch.setTarget(getFieldTarget);
        detachedValueBranch.setTarget(getFieldTarget);
        ret.add(getFieldTarget);
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
        ret.add(InstructionUtilities.createTypedRETURN(fieldType));

        return ret;
    }
}
