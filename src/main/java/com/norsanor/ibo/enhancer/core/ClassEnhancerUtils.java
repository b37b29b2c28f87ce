/*
 * Builds lists of bytecode instructions that route a persistence-capable object's field reads,
 * field writes and field transfers through a state manager object held in an instance field. Each
 * builder first asks EnhancerInfo for the constant-pool entries it needs: the field, the state
 * manager field, the flags field, the inherited field count and interface methods on the state
 * manager type. It then appends instructions in execution order. Forward branches are wired by
 * creating the jump target later and calling setTarget on the branch. getMethodInformation picks
 * the typed state manager method name, its parameter type and whether a CHECKCAST is needed. The
 * static registeredClasses list is consulted by the builders that emit CHECKCAST.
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
import java.util.List;

/**
 * Utilities related to class enhancement
 * 
 */
public class ClassEnhancerUtils {
  /**
   * Static switch for the println tracing in createDelegatedStateManagerMethodInstructions; while
   * it is false nothing is printed.
   */
  private static boolean DEBUG = false;
  
  /**
   * A class name found here skips addReferencedClass before getClassInfo looks it up; the lookup
   * with indexOf means equals decides a match.
   */
  private static List registeredClasses = new ArrayList();

  //creates the array of instructions for the state manager
  //method that is overriding the source system method
  public static List createDelegatedStateManagerMethodInstructions(EnhancerInfo info, String methodName, Class returnClass) throws Exception {
    // Generated shape: if the state manager field is null, return a default; otherwise return
    // stateManager.methodName(this). Object return types use null and ARETURN. Every primitive
    // return type uses the int constant 0 and IRETURN.
    List al = new ArrayList();
    Instruction defaultRetValue;
    Instruction returnCode;
    if (!returnClass.isPrimitive()) { //immutable and mutable objects
      if (DEBUG) System.out.println("returnClass is "+returnClass.getName().replace('/','.'));
      // Object return types are registered with the class file under their dotted name, with each
      // '/' replaced by '.'.
      ClassFileUtilities.addReferencedClass(info.getClassFile(),returnClass.getName().replace('/','.'));
      defaultRetValue = Instruction.ACONST_NULL;
      returnCode = Instruction.ARETURN; 
    }
    else { //primitive
      defaultRetValue = Instruction.ICONST_0;
      returnCode = Instruction.IRETURN;
    }
    //create an interface method definition
    Cp_Info delegatedMethodInfo = info.getMethodCallInfo(
                EnhancerInfo.INTERFACE_METHOD,
                Constants.CLASS_StateManager,
                methodName,
                new Class[]{Constants.CLASS_PersistenceCapable},
                returnClass,
                true);
    if (DEBUG) System.out.println("method is "+delegatedMethodInfo);
    // The state manager is read twice, once for the null test and once as the call's receiver, and
    // then this is pushed as the only argument.
    al.add(Instruction0.create(Instruction.ALOAD_0));
    al.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
    // The branch target does not exist yet; it is set once the default-value instruction is
    // created below.
    Instruction1_Branch branch = Instruction1_Branch.create(Instruction.IFNULL);
    al.add(branch);
    al.add(Instruction0.create(Instruction.ALOAD_0));
    al.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
    al.add(Instruction0.create(Instruction.ALOAD_0));
    // Count 2 is the invokeinterface argument-word count: the receiver plus this, one slot each.
    al.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, delegatedMethodInfo, 2));
    al.add(Instruction0.create(returnCode));
    // The null branch lands here: null or 0 is pushed and returned with the same return opcode as
    // the delegated path.
    Instruction target = Instruction0.create(defaultRetValue);
    al.add(target);
    branch.setTarget(target);
    al.add(Instruction0.create(returnCode));
    return al;
  }

  /**
   * Returns the shared list itself, not a copy, so names a caller adds change which classes the
   * CHECKCAST builders treat as already registered.
   */
  public static List getRegisteredClasses ()
  {
    return registeredClasses;
  }

  //standardized creation of transferField instructions for state managers
  //methods.  
  public static List createTransferFieldInstructions(EnhancerInfo info, String fieldName, Class fieldType, boolean toStateManager) throws Exception {
    // With toStateManager, the field's value is handed out through
    // stateManager.provided<KIND>Field(this, n, this.field). Otherwise the code does this.field =
    // (cast) stateManager.replacing<KIND>Field(this, n). In both cases n is read from local 1, so
    // the enclosing method must hold the field number there as an int.
    List ret = new ArrayList();
    String methodStem = toStateManager? "provided":"replacing";
    // checkCast is passed as !toStateManager, since only the replacing call returns a value;
    // getMethodInformation still drops it for primitives and String. Example: replacing a
    // java.util.Date field gives replacingObjectField, callClass Object and checkCast true.
    MethodSignatureInformation mi = getMethodInformation(methodStem,!toStateManager,fieldType);
    Cp_Info fieldInfo = info.getFieldInfo(fieldName);
    Cp_Info methodInfo;
    if (toStateManager) {
      // The provided method takes the value as a third parameter and its return class is null. The
      // replacing method below takes two parameters and returns callClass.
      methodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName, new Class[]{Constants.CLASS_PersistenceCapable, int.class, mi.callClass}, null, true);
    }
    else {
      methodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD, Constants.CLASS_StateManager, mi.methodName, new Class[]{Constants.CLASS_PersistenceCapable, int.class}, mi.callClass, true);
    }
    CONSTANT_Class_Info classInfo = null;
    if (mi.checkCast) 
    {
      String classInfoName = fieldType.getName();

      if (registeredClasses.indexOf(classInfoName) == -1)
      {
        ClassFileUtilities.addReferencedClass(info.getClassFile(),classInfoName);
      }

      classInfo = ClassFileUtilities.getClassInfo(info.getClassFile(),classInfoName);
    }
    // Only the replacing path pushes this first; it stays under the call's result as the object
    // for the later PUTFIELD.
    if (!toStateManager) ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getStateManagerInfo()));
    ret.add(Instruction0.create(Instruction.ALOAD_0)); //argument 1
    ret.add(Instruction0.create(Instruction.ILOAD_1)); //argument 2
    if (toStateManager) {
      ret.add(Instruction0.create(Instruction.ALOAD_0));
      ret.add(Instruction1_Cp.create(Instruction.GETFIELD, fieldInfo));
    }
    // Argument words for the provided call are the receiver, this, the field number and the value,
    // giving 4. A long or double value takes two slots, giving 5. The replacing call has no value
    // argument, hence 3.
    if (toStateManager) {
      int numArgs = 4;
      if (fieldType == long.class
       || fieldType == double.class) numArgs++;
      ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, methodInfo, numArgs));
    }
    else
    {
      int numArgs = 3;
      ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, methodInfo, numArgs)); 
    }
    // The cast narrows the Object returned by replacingObjectField to the field's declared class
    // before the PUTFIELD stores it.
    if (mi.checkCast) ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, classInfo));
    if (!toStateManager) ret.add(Instruction1_Cp.create(Instruction.PUTFIELD, fieldInfo));
    // The closing GOTO is returned with no target set, so the caller must set it to where the
    // transfer code continues.
    ret.add(Instruction1_Branch.create(Instruction.GOTO)); 
    return ret;
  }

  /**
   * The result is jdoGet or jdoSet followed by the field name, e.g. jdoGetname for field name with
   * isGetMethod true. The class name and the field type play no part in the result.
   */
  public static String getMethodName(String thisClassName, String fieldName, Class fieldType, boolean isGetMethod) {
    StringBuffer sb = new StringBuffer();
    sb.append(isGetMethod?"jdoGet":"jdoSet");
    sb.append(fieldName);
    return sb.toString();
  }
  
  // simply returns this.field
  public static List createGetFieldInstructionsTransactionalField (EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception
  {
    // Emits return this.field with no state manager check; the return opcode is chosen from
    // fieldType.
    List ret = new ArrayList();
    Cp_Info fieldInfo = info.getFieldInfo(fieldName);

    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedRETURN(fieldType));
		
    return ret;
  }
  
  public static List createGetFieldInstructionsDefaultFetchGroup (EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception
  {
    // Generated logic: if the flags field is 0 or less, return this.field. Otherwise, if the state
    // manager is null or reports the field as loaded, return this.field. Failing both, return
    // stateManager.get<KIND>Field(this, n, this.field), cast when needed. Here n is the inherited
    // field count plus the value that addSetIndexingInstructions pushes for fieldIndex.
    List ret = new ArrayList();
     Cp_Info fieldInfo = info.getFieldInfo(fieldName);
                        
    Cp_Info isLoadedInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,"isLoaded",new Class[]{Constants.CLASS_PersistenceCapable,int.class},boolean.class, true);
                                                
    //generates: "get<KIND>Field"
    MethodSignatureInformation mi = getMethodInformation("get",true,fieldType);
                
    // The typed getter both takes and returns callClass; for example, an int field yields
    // getIntField with an int value parameter and an int result.
    Cp_Info accessMethodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,mi.methodName,new Class[]{Constants.CLASS_PersistenceCapable,int.class,mi.callClass},mi.callClass, true);
            
    CONSTANT_Class_Info classInfo = null;
    // Only object fields other than String need the cast, because getObjectField yields Object.
    // The class entry is looked up here so the CHECKCAST below can reference it.
    if (mi.checkCast) 
    {
      String classInfoName = fieldType.getName();

      if (registeredClasses.indexOf(classInfoName) == -1)
      {
        ClassFileUtilities.addReferencedClass(info.getClassFile(),classInfoName);
      }

      classInfo = ClassFileUtilities.getClassInfo(info.getClassFile(), classInfoName);
    }
        
    // if (jdoFlags <= 0) return this.field
        ret.add(Instruction0.create(Instruction.ALOAD_0));  
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getFlagsInfo() ));
        // IFGT jumps to the state manager path when the flags are positive; zero or negative falls
        // through to the direct read.
        Instruction1_Branch branch1 = Instruction1_Branch.create(Instruction.IFGT);
    ret.add(branch1);
    ret.add(Instruction0.create(Instruction.ALOAD_0));      //field operand of GETFIELD
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedRETURN(fieldType));
        // if ((jdoStateManager != null)
    Instruction target1 = Instruction0.create(Instruction.ALOAD_0);
    ret.add(target1);
    branch1.setTarget(target1);
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
    // keep the state manager in local 1
    ret.add(Instruction0.create(Instruction.ASTORE_1));
    ret.add(Instruction0.create(Instruction.ALOAD_1));
    // A null state manager jumps to the final plain read of the field; the later calls read the
    // state manager field again rather than local 1.
    Instruction1_Branch smNull = Instruction1_Branch.create(Instruction.IFNULL);
    ret.add(smNull);
        
    //          && (jdoStateManager.isLoaded(this, fieldIndex) == false))

    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    // Pushes the index for fieldIndex. The IADD after it adds this to the inherited field count,
    // e.g. 3 inherited fields and index 2 give field number 5.
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);

    ret.add(Instruction0.create(Instruction.IADD));

    // Count 3 covers the receiver, this and the int field number, one slot each.
    ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, isLoadedInfo, 3));
    // IFEQ jumps when isLoaded returns false, reaching the state manager read; a loaded field
    // falls through to the plain return.
    Instruction1_Branch branch2 = Instruction1_Branch.create(Instruction.IFEQ);
        ret.add(branch2);
        // return this.field
        ret.add(Instruction0.create(Instruction.ALOAD_0));      //field operand of GETFIELD
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedRETURN(fieldType));
    // Target of the not-loaded branch; this ALOAD_0 is the object for the state manager GETFIELD
    // that follows.
    Instruction target2 = Instruction0.create(Instruction.ALOAD_0);
    ret.add(target2);
    branch2.setTarget(target2);
    // return jdoStateManager.
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
        ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);
        ret.add(Instruction0.create(Instruction.IADD));
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    // Argument words for get<KIND>Field are the receiver, this, the field number and the current
    // value, giving 4. When the value is a long or double it takes two slots, giving 5.
    int numArgs = 4;
    if (fieldType == long.class
     || fieldType == double.class) numArgs++;
    ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, accessMethodInfo, numArgs));
    if (mi.checkCast) ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, classInfo));
    ret.add(InstructionUtilities.createTypedRETURN(fieldType));

    // Reached only when the state manager is null; the ALOAD_0 starts the plain read of the field.
    Instruction target = Instruction0.create(Instruction.ALOAD_0);
    ret.add(target);
    smNull.setTarget(target);
    //  		return jdo_<name>
        ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedRETURN(fieldType));
    return ret;
  }

  public static List createGetFieldInstructions (EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception
  {
    // Same logic as the default-fetch-group getter, without the flags test and without storing the
    // state manager in a local. A null state manager or a loaded field returns this.field;
    // otherwise the state manager supplies the value.
    List ret = new ArrayList();
		Cp_Info fieldInfo = info.getFieldInfo(fieldName);
					
		Cp_Info isLoadedInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,"isLoaded",new Class[]{Constants.CLASS_PersistenceCapable,int.class},boolean.class, true);
												
		//generates: "get<KIND>Field"
		MethodSignatureInformation mi = getMethodInformation("get",true,fieldType);
								
    Cp_Info accessMethodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,mi.methodName,new Class[]{Constants.CLASS_PersistenceCapable,int.class,mi.callClass},mi.callClass, true);

		CONSTANT_Class_Info classInfo = null;
		if (mi.checkCast) 
		{
      String classInfoName = fieldType.getName();

      if (registeredClasses.indexOf(classInfoName) == -1)
      {
        ClassFileUtilities.addReferencedClass(info.getClassFile(),classInfoName);
      }

		  classInfo = ClassFileUtilities.getClassInfo(info.getClassFile(), classInfoName);
		}
		
		// if (jdoStateManager != null) {
		ret.add(Instruction0.create(Instruction.ALOAD_0));	  //field operand of GETFIELD
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
		// A null state manager jumps past both calls to the direct read at the end.
		Instruction1_Branch branch1 = Instruction1_Branch.create(Instruction.IFNULL);
		ret.add(branch1);	

		// if (!jdoStateManager.isLoaded()) {
		ret.add(Instruction0.create(Instruction.ALOAD_0));
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
		ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);

		ret.add(Instruction0.create(Instruction.IADD));

		ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, isLoadedInfo, 3));
		// Falls through to the direct read when isLoaded is true, and jumps to the state manager
		// getter when it is false.
		Instruction1_Branch branch2 = Instruction1_Branch.create(Instruction.IFEQ);
    ret.add(branch2);
    // return this.field
		ret.add(Instruction0.create(Instruction.ALOAD_0));	  //field operand of GETFIELD
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
		ret.add(InstructionUtilities.createTypedRETURN(fieldType));
		Instruction target2 = Instruction0.create(Instruction.ALOAD_0);
    ret.add(target2);
    branch2.setTarget(target2);
		// return jdoStateManager.
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
		ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);

		ret.add(Instruction0.create(Instruction.IADD));
		ret.add(Instruction0.create(Instruction.ALOAD_0));
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    int numArgs = 4;
    if (fieldType == long.class
     || fieldType == double.class) numArgs++;
    ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, accessMethodInfo, numArgs));
    // Object fields other than String get the Object result narrowed to the field's class before
    // the typed return.
    if (mi.checkCast) ret.add(Instruction1_Cp.create(Instruction.CHECKCAST, classInfo));
		ret.add(InstructionUtilities.createTypedRETURN(fieldType));

		// Landing point of the null state manager branch; the ALOAD_0 starts return this.field.
		Instruction target1 = Instruction0.create(Instruction.ALOAD_0);
	  ret.add(target1);
    branch1.setTarget(target1);
		//  		return jdo_<name>
			ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
	  ret.add(InstructionUtilities.createTypedRETURN(fieldType));
    return ret;
  }

  public static List createSetFieldInstructionsDefaultFetchGroup (EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception
  {
    // Generated setter body: if the flags field is 0, assign the argument and return. Otherwise,
    // with a non-null state manager, call stateManager.set<KIND>Field(this, n, this.field, value)
    // and return without storing. With a null state manager, assign the argument directly. The new
    // value is read from local 1 with the load opcode for fieldType.
    List ret = new ArrayList();
    Cp_Info fieldInfo = info.getFieldInfo(fieldName);
    //generates: "set<KIND>Field"
    MethodSignatureInformation mi = getMethodInformation("set",true,fieldType);                        
    // Both value parameters use callClass and the method's return class is null. mi.checkCast is
    // not consulted, because nothing is stored from this call.
    Cp_Info accessMethodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,mi.methodName,new Class[]{Constants.CLASS_PersistenceCapable,int.class,mi.callClass,mi.callClass},null, true);

    // if (jdoFlags == 0) { this.field = value; return; }
    ret.add(Instruction0.create(Instruction.ALOAD_0));  
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD, info.getFlagsInfo() ));
    ret.add(Instruction0.create(Instruction.ICONST_0));
    Instruction1_Branch icmpneBranch;
    // IF_ICMPNE compares the flags with 0 and jumps to the state manager path on any nonzero
    // value.
    ret.add(icmpneBranch = Instruction1_Branch.create(Instruction.IF_ICMPNE));
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(InstructionUtilities.createTypedLOAD(fieldType,1));
    ret.add(Instruction1_Cp.create(Instruction.PUTFIELD,fieldInfo));
    ret.add(Instruction0.create(Instruction.RETURN));
    Instruction icmpneTarget;
    ret.add(icmpneTarget = Instruction0.create(Instruction.ALOAD_0));
    icmpneBranch.setTarget(icmpneTarget);
    // if (jdoStateManager != null)
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
    // The state manager is kept in the first local after this and the value parameter. A long or
    // double parameter fills locals 1 and 2, so the state manager goes in 3; any other type fills
    // only local 1, so it goes in 2.
    if ((fieldType == long.class) || (fieldType == double.class))
    {
      ret.add(Instruction0.create(Instruction.ASTORE_3));
      ret.add(Instruction0.create(Instruction.ALOAD_3));
    }
    else
    {
      ret.add(Instruction0.create(Instruction.ASTORE_2));
      ret.add(Instruction0.create(Instruction.ALOAD_2));
    }
    Instruction1_Branch nullBranch;
    ret.add(nullBranch = Instruction1_Branch.create(Instruction.IFNULL));

    // jdoStateManager.set<KIND>Field(this, index, this.field, value);
    if ((fieldType == long.class) || (fieldType == double.class))
    {
      ret.add(Instruction0.create(Instruction.ALOAD_3));
    }
    else
    {
      ret.add(Instruction0.create(Instruction.ALOAD_2));
    }
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);
    ret.add(Instruction0.create(Instruction.IADD));
    ret.add(Instruction0.create(Instruction.ALOAD_0));
    ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedLOAD(fieldType,1));
    // Argument words are the receiver, this, the field number, the old value and the new value,
    // giving 5. Long and double values take two slots each, giving 7.
    int numArgs = 5;
    if (fieldType == long.class
     || fieldType == double.class) numArgs = numArgs + 2;
    ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, accessMethodInfo, numArgs));
    Instruction1_Branch gotoEnd;
    // After the call, control jumps to the shared RETURN and skips the direct store below.
    ret.add(gotoEnd = Instruction1_Branch.create(Instruction.GOTO));
    Instruction nullTarget;
    // Reached when the state manager is null: the argument is stored into the field.
    ret.add(nullTarget = Instruction0.create(Instruction.ALOAD_0));
    nullBranch.setTarget(nullTarget);
    // jdo_<field_name>=<field_name>
    ret.add(InstructionUtilities.createTypedLOAD(fieldType,1));
    ret.add(Instruction1_Cp.create(Instruction.PUTFIELD,fieldInfo));
    Instruction endTarget;
    // Shared exit for the state manager call path and the direct store.
    ret.add(endTarget = Instruction0.create(Instruction.RETURN));
    gotoEnd.setTarget(endTarget);
    return ret;
  }

  public static List createSetFieldInstructions (EnhancerInfo info, String fieldName, Class fieldType, int fieldIndex) throws Exception
  {
    // Same logic as the default-fetch-group setter, without the flags test. A non-null state
    // manager receives set<KIND>Field(this, n, this.field, value); a null one leads to a direct
    // store of the argument from local 1.
    List ret = new ArrayList();
		Cp_Info fieldInfo = info.getFieldInfo(fieldName);
        		
    //generates: "set<KIND>Field"
    MethodSignatureInformation mi = getMethodInformation("set",true,fieldType);                        
		
    Cp_Info accessMethodInfo = info.getMethodCallInfo(EnhancerInfo.INTERFACE_METHOD,Constants.CLASS_StateManager,mi.methodName,new Class[]{Constants.CLASS_PersistenceCapable,int.class,mi.callClass,mi.callClass},null, true);

		// if (jdoStateManager != null)
		ret.add(Instruction0.create(Instruction.ALOAD_0));
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,info.getStateManagerInfo()));
	 	// The state manager goes in local 3 for long and double parameters, which occupy locals 1
	 	// and 2, and in local 2 otherwise.
	 	if ((fieldType == long.class) || (fieldType == double.class))
		 {
   	 	ret.add(Instruction0.create(Instruction.ASTORE_3));
		 	ret.add(Instruction0.create(Instruction.ALOAD_3));
		 }
		 else
		 {
			ret.add(Instruction0.create(Instruction.ASTORE_2));
			ret.add(Instruction0.create(Instruction.ALOAD_2));
		 }
		Instruction1_Branch nullBranch;
    ret.add(nullBranch = Instruction1_Branch.create(Instruction.IFNULL));

		// jdoStateManager.set<KIND>Field(this, index, this.field, value);
		if ((fieldType == long.class) || (fieldType == double.class))
		{
			ret.add(Instruction0.create(Instruction.ALOAD_3));
		}
		else
		{
			ret.add(Instruction0.create(Instruction.ALOAD_2));
		}
		ret.add(Instruction0.create(Instruction.ALOAD_0));
		ret.add(Instruction1_Cp.create(Instruction.GETSTATIC,info.getInheritedFieldCountInfo()));
    InstructionUtilities.addSetIndexingInstructions(ret,fieldIndex);
		ret.add(Instruction0.create(Instruction.IADD));
		ret.add(Instruction0.create(Instruction.ALOAD_0));
		ret.add(Instruction1_Cp.create(Instruction.GETFIELD,fieldInfo));
    ret.add(InstructionUtilities.createTypedLOAD(fieldType,1));
    int numArgs = 5;
    if (fieldType == long.class
     || fieldType == double.class) numArgs = numArgs + 2;
    ret.add(Instruction_Opcode185.create(Instruction.INVOKEINTERFACE, accessMethodInfo, numArgs));
		Instruction1_Branch gotoEnd;
    ret.add(gotoEnd = Instruction1_Branch.create(Instruction.GOTO));
		Instruction nullTarget;
    ret.add(nullTarget = Instruction0.create(Instruction.ALOAD_0));
    nullBranch.setTarget(nullTarget);
			// jdo_<field_name>=<field_name>
    ret.add(InstructionUtilities.createTypedLOAD(fieldType,1));
		ret.add(Instruction1_Cp.create(Instruction.PUTFIELD,fieldInfo));	
    Instruction endTarget;
		ret.add(endTarget = Instruction0.create(Instruction.RETURN));
    gotoEnd.setTarget(endTarget);
    return ret;
  }
  
	/**
	 * Maps each primitive type and String to itself, and every other class to Object.class; this
	 * is the same grouping used for the typed method names.
	 */
	public static Class createTypedReturnType(Class fieldType) {
		Class returnType;
		if (fieldType == byte.class) {
			returnType = byte.class;
		}
		else if (fieldType == char.class) {
			returnType = char.class;
		}
		else if (fieldType == double.class) {
			returnType = double.class;
		}
		else if (fieldType == float.class) {
			returnType = float.class;
		}
		else if (fieldType == int.class) {
			returnType = int.class;
		}
		else if (fieldType == long.class) {
			returnType = long.class;
		}
		else if (fieldType == short.class) {
			returnType = short.class;
		}
		else if (fieldType == boolean.class) {
			returnType = boolean.class;
		}
		else if (fieldType == String.class){
			returnType = String.class;
		}
		else {//assume some form of object
			returnType = Object.class;
		}
		return returnType;
	}

	/**
	 * Appends the kind suffix for fieldType to prefix. For example, get with long.class gives
	 * getLongField, and an array or any other object type gives getObjectField.
	 */
	public static String createTypedMethodName(String prefix, Class fieldType) {
		String suffix;
		if (fieldType == byte.class) {
			suffix = "ByteField";
		}
		else if (fieldType == char.class) {
			suffix = "CharField";
		}
		else if (fieldType == double.class) {
			suffix = "DoubleField";
		}
		else if (fieldType == float.class) {
			suffix = "FloatField";
		}
		else if (fieldType == int.class) {
			suffix = "IntField";
		}
		else if (fieldType == long.class) {
			suffix = "LongField";
		}
		else if (fieldType == short.class) {
			suffix = "ShortField";
		}
		else if (fieldType == boolean.class) {
			suffix = "BooleanField";
		}
		else if (fieldType == String.class){
			suffix = "StringField";
		}
		else {//assume some form of object
			suffix = "ObjectField";
		}
		return new StringBuffer().append(prefix).append(suffix).toString();
	}
	
	/**
	 * Returns the typed state manager method name, the parameter type used in its descriptor, and
	 * whether a result needs CHECKCAST. Primitives keep their own type and String maps to String,
	 * both with checkCast forced to false. Every other class maps to Object and keeps the caller's
	 * checkCast. Example: set with int.class gives setIntField, int.class and false.
	 */
	public static MethodSignatureInformation getMethodInformation(String prefix, boolean checkCast, Class fieldType) {
		String suffix = "";
		Class callClass;
		if (fieldType.isPrimitive()) {
			callClass = fieldType;
			if (fieldType == byte.class) {
				suffix = "ByteField";
			}
			else if (fieldType == char.class) {
				suffix = "CharField";
			}
			else if (fieldType == double.class) {
				suffix = "DoubleField";
			}
			else if (fieldType == float.class) {
				suffix = "FloatField";
			}
			else if (fieldType == int.class) {
				suffix = "IntField";
			}
			else if (fieldType == long.class) {
				suffix = "LongField";
			}
			else if (fieldType == short.class) {
				suffix = "ShortField";
			}
			else if (fieldType == boolean.class) {
				suffix = "BooleanField";
			}
			checkCast = false;
		}
		else if (fieldType == String.class){
			suffix = "StringField";
			callClass = String.class;
			checkCast = false;
		}
		else {//assume some form of object
			suffix = "ObjectField";
			callClass = Object.class;
		}
		String methodName = new StringBuffer().append(prefix).append(suffix).toString();
		return MethodSignatureInformation.create(methodName, checkCast, callClass);
	}

  /**
   * Plain result holder filled by create; the builders read its three public fields directly.
   */
  static class MethodSignatureInformation {
    public String methodName;
    public boolean checkCast;
    public Class callClass;
    public static MethodSignatureInformation create(String methodName, boolean checkCast, Class callClass) {
      MethodSignatureInformation ret = new MethodSignatureInformation();
      ret.methodName = methodName;
      ret.checkCast = checkCast;
      ret.callClass = callClass;
      return ret;
    }
  }
}
