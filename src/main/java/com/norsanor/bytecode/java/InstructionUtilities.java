package com.norsanor.bytecode.java;

import com.norsanor.bytecode.cff.CONSTANT_Fieldref_Info;
import com.norsanor.bytecode.cff.CONSTANT_Methodref_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Cp_Info;
import com.norsanor.bytecode.cff.FieldDescriptor;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.Instruction0;
import com.norsanor.bytecode.cff.Instruction1_Branch;
import com.norsanor.bytecode.cff.Instruction1_Byte;
import com.norsanor.bytecode.cff.Instruction1_Cp;
import com.norsanor.bytecode.cff.Instruction1_Index;
import com.norsanor.bytecode.cff.Instruction1_Short;
import com.norsanor.bytecode.cff.MethodDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that build instruction sequences for common bytecode patterns.
 * Registered primitives, constants and classes are cached statically and
 * can be reset with {@link #__clear()}.
 */
public class InstructionUtilities {
	private static final boolean DEBUG = false;

	/**
	 * Registries shared by every class file built in this JVM; they only say whether a constant or
	 * reference was already added, not to which ClassFile it was added.
	 */
	private static List registeredPrimitives = new ArrayList();
	private static List registeredConstants = new ArrayList();
	private static List registeredClasses = new ArrayList();

	/**
	 * @param type the type being returned
	 * 
	 * @return the correct return instruction for the type handled
	 */
	public static Instruction createTypedRETURN(Class type) {
		// Byte, short, int, char and boolean values all travel as int on the operand stack, so
		// they share IRETURN.
		if ( type == byte.class 
				|| type == short.class 
				|| type == int.class 
				|| type == char.class
				|| type == boolean.class) {
			return Instruction0.create(Instruction.IRETURN);
		}
		else if (type == long.class) {
			return Instruction0.create(Instruction.LRETURN);
		}
		else if (type == float.class) {
			return Instruction0.create(Instruction.FRETURN);
		}
		else if (type == double.class) {
			return Instruction0.create(Instruction.DRETURN);
		}
		else if (type == void.class) {
			return Instruction0.create(Instruction.RETURN);
		}
		else {
			return Instruction0.create(Instruction.ARETURN);
		}
	}

	
	/**
	 * Returns the load for the given local slot, or null for a negative index.
	 */
	public static Instruction createTypedLOAD(Class type, int index) {
		// Slots above 3 have no compact opcode and need the form that carries the index as an
		// operand.
		if (index > 3) {
			if ( type == byte.class 
					|| type == short.class 
					|| type == int.class 
					|| type == char.class
					|| type == boolean.class) {
				return Instruction1_Index.create(Instruction.ILOAD, index);
			}
			else if (type == long.class) {
				return Instruction1_Index.create(Instruction.LLOAD, index);
			}
			else if (type == float.class) {
				return Instruction1_Index.create(Instruction.FLOAD, index);
			}
			else if (type == double.class) {
				return Instruction1_Index.create(Instruction.DLOAD, index);
			}
			else {
				return Instruction1_Index.create(Instruction.ALOAD, index);
			}
		}

		// Slots 0 to 3 use the one-byte forms such as ILOAD_2 that encode the slot in the opcode.
		switch (index) {
			case 0:
				if (   type == boolean.class 
					|| type == byte.class 
					|| type == short.class 
					|| type == int.class 
					|| type == char.class) {
					return Instruction0.create(Instruction.ILOAD_0);
				}
				else if (type == long.class) {
					return Instruction0.create(Instruction.LLOAD_0);
				}
				else if (type == float.class) {
					return Instruction0.create(Instruction.FLOAD_0);
				}
				else if (type == double.class) {
					return Instruction0.create(Instruction.DLOAD_0);
				}
				else {
					return Instruction0.create(Instruction.ALOAD_0);
				}
			case 1:
				if (   type == boolean.class 
					|| type == byte.class 
					|| type == short.class 
					|| type == int.class 
					|| type == char.class) {
					return Instruction0.create(Instruction.ILOAD_1);
				}
				else if (type == long.class) {
					return Instruction0.create(Instruction.LLOAD_1);
				}
				else if (type == float.class) {
					return Instruction0.create(Instruction.FLOAD_1);
				}
				else if (type == double.class) {
					return Instruction0.create(Instruction.DLOAD_1);
				}
				else {
					return Instruction0.create(Instruction.ALOAD_1);
				}
			case 2:
				if (   type == boolean.class 
					|| type == byte.class 
					|| type == short.class 
					|| type == int.class 
					|| type == char.class) {
					return Instruction0.create(Instruction.ILOAD_2);
				}
				else if (type == long.class) {
					return Instruction0.create(Instruction.LLOAD_2);
				}
				else if (type == float.class) {
					return Instruction0.create(Instruction.FLOAD_2);
				}
				else if (type == double.class) {
					return Instruction0.create(Instruction.DLOAD_2);
				}
				else {
					return Instruction0.create(Instruction.ALOAD_2);
				}
			case 3:
				if (   type == boolean.class 
					|| type == byte.class 
					|| type == short.class 
					|| type == int.class 
					|| type == char.class) {
					return Instruction0.create(Instruction.ILOAD_3);
				}
				else if (type == long.class) {
					return Instruction0.create(Instruction.LLOAD_3);
				}
				else if (type == float.class) {
					return Instruction0.create(Instruction.FLOAD_3);
				}
				else if (type == double.class) {
					return Instruction0.create(Instruction.DLOAD_3);
				}
				else {
					return Instruction0.create(Instruction.ALOAD_3);
				}
			// Only a negative index reaches here.
			default:
				return null;
		}

	}

	/**
	 * Given a class name builds the NEW; DUP; &lt;init&gt;; ATHROW 
	 * instructions representing "throw new ..." with the no-argument 
	 * constructor.
	 * 
	 * @param cf
	 * @param className
	 * @return the instruction list
	 */
	public static List createThrowNewExceptionBlock(ClassFile cf, String className) throws NoSuchMethodException {
		return createThrowNewExceptionBlock(cf, className, null);
	}

	/**
	 * Given a class name builds the NEW; DUP; &lt;init&gt;; ATHROW 
	 * instructions representing "throw new ...". If a message is given the 
	 * String constructor is used.
	 * 
	 * @param cf
	 * @param className
	 * @param msg the exception message, or null
	 * @return the instruction list
	 */
	public static List createThrowNewExceptionBlock(ClassFile cf, String className, String msg) throws NoSuchMethodException {
		// The order NEW, DUP, [message], INVOKESPECIAL, ATHROW matters: INVOKESPECIAL of <init>
		// consumes one reference, so the DUP copy is what ATHROW throws.
		List al = new ArrayList();

		Cp_Info classInfo = ClassFileUtilities.getClassInfo(cf, className);

		al.add(Instruction1_Cp.create(Instruction.NEW, classInfo));
		al.add(Instruction0.create(Instruction.DUP));

		CONSTANT_Methodref_Info constructorInfo = null;
		if (msg == null) {
			constructorInfo = ClassFileUtilities.getMethodInfo(cf, className, "<init>", MethodDescriptor.toMethodDescriptor(null, null));
			al.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, constructorInfo));
		}
		else {
			// The message goes above both references, where the String constructor expects its
			// argument.
			Cp_Info msgInfo = ClassFileUtilities.getStringInfo(cf, msg);
			al.add(Instruction1_Cp.create(Instruction.LDC_W, msgInfo));
			constructorInfo = ClassFileUtilities.getMethodInfo(cf, className, "<init>", MethodDescriptor.toMethodDescriptor(
					new Class[] {
						String.class
					}, null));
			al.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, constructorInfo));
		}
		al.add(Instruction0.create(Instruction.ATHROW));

		return al;
	}

	/**
	 * Same shape as createThrowNewExceptionBlock, but the message is local slot 2 converted by
	 * Integer.toString(int), so slot 2 must hold an int in the target method.
	 */
	public static List createThrowNewExceptionBlockDEBUG_COPY(ClassFile cf, String className) throws NoSuchMethodException {
		List al = new ArrayList();

		Cp_Info classInfo = ClassFileUtilities.getClassInfo(cf, className);
		CONSTANT_Methodref_Info constructorInfo = null;
		CONSTANT_Methodref_Info intInfo = null;

		al.add(Instruction1_Cp.create(Instruction.NEW, classInfo));
		al.add(Instruction0.create(Instruction.DUP));

		al.add(Instruction0.create(Instruction.ILOAD_2));
		intInfo = ClassFileUtilities.getMethodInfo(cf, "java.lang.Integer", "toString", MethodDescriptor.toMethodDescriptor(
				new Class[] {
					int.class
				}, String.class));
		al.add(Instruction1_Cp.create(Instruction.INVOKESTATIC, intInfo));

		constructorInfo = ClassFileUtilities.getMethodInfo(cf, className, "<init>", MethodDescriptor.toMethodDescriptor(
				new Class[] {
					String.class
				}, null));
		al.add(Instruction1_Cp.create(Instruction.INVOKESPECIAL, constructorInfo));
		al.add(Instruction0.create(Instruction.ATHROW));

		return al;
	}

	/**
	 * Loads this and the local variable at cpOffset, then stores it into 
	 * the given field.
	 */
	public static void addSetFieldInstructions(List instructions, Cp_Info field, byte cpOffset) {
		// Slots 1 to 3 use ALOAD_n; ALOAD_0 always supplies this as the PUTFIELD receiver.
		switch (cpOffset) {
		case 1:
			// load this and parm 
			instructions.add(Instruction0.create(Instruction.ALOAD_0));
			instructions.add(Instruction0.create(Instruction.ALOAD_1));
			// store
			instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, field));
			break;
		case 2:
			// load this and parm 
			instructions.add(Instruction0.create(Instruction.ALOAD_0));
			instructions.add(Instruction0.create(Instruction.ALOAD_2));
			// store
			instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, field));
			break;
		case 3:
			// load this and parm 
			instructions.add(Instruction0.create(Instruction.ALOAD_0));
			instructions.add(Instruction0.create(Instruction.ALOAD_3));
			// store
			instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, field));
			break;
		default:
			// load this and parm 
			instructions.add(Instruction0.create(Instruction.ALOAD_0));
			instructions.add(Instruction1_Index.create(Instruction.ALOAD, cpOffset));
			// store
			instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, field));
			break;
		}
	}

	/**
	 * Loads this and the local variable at cpOffset, then stores it into 
	 * the given field. The instructions are inserted after codeIndex.
	 * 
	 * @return the first inserted instruction
	 */
	public static Instruction addSetFieldInstructions(List instructions, Cp_Info field, byte cpOffset, int codeIndex) {
		// Inserting at codeIndex + 1 and advancing idx keeps the new instructions in order right
		// after codeIndex; a codeIndex of -1 inserts at the front.
		int idx = codeIndex + 1;
		// The first inserted instruction is returned so a caller can aim a branch at the start of
		// the sequence.
		Instruction retValue = null;
		switch (cpOffset) {
		case 1:
			// load this and parm 
			retValue = Instruction0.create(Instruction.ALOAD_0);
			instructions.add(idx, retValue);
			idx++;
			instructions.add(idx, Instruction0.create(Instruction.ALOAD_1));
			idx++;
			// store
			instructions.add(idx, Instruction1_Cp.create(Instruction.PUTFIELD, field));
			idx++;
			break;
		case 2:
			// load this and parm 
			retValue = Instruction0.create(Instruction.ALOAD_0);
			instructions.add(idx, retValue);
			idx++;
			instructions.add(idx, Instruction0.create(Instruction.ALOAD_2));
			idx++;
			// store
			instructions.add(idx, Instruction1_Cp.create(Instruction.PUTFIELD, field));
			idx++;
			break;
		case 3:
			// load this and parm 
			retValue = Instruction0.create(Instruction.ALOAD_0);
			instructions.add(idx, retValue);
			idx++;
			instructions.add(idx, Instruction0.create(Instruction.ALOAD_3));
			idx++;
			// store
			instructions.add(idx, Instruction1_Cp.create(Instruction.PUTFIELD, field));
			idx++;
			break;
		default:
			// load this and parm 
			retValue = Instruction0.create(Instruction.ALOAD_0);
			instructions.add(idx, retValue);
			idx++;
			instructions.add(idx, Instruction1_Index.create(Instruction.ALOAD, cpOffset));
			idx++;
			// store
			instructions.add(idx, Instruction1_Cp.create(Instruction.PUTFIELD, field));
			idx++;
			break;
		}
		return retValue;
	}

	/**
	 * Loads this, pushes a constant and stores it into the field.
	 * 
	 * @param instructions
	 * @param field
	 * @param value the constant to push
	 */
	public static Instruction addSetFieldFromConstantInstructions(List instructions, Cp_Info field, byte value) {
		// Returned so callers can branch to the start of the sequence.
		Instruction retValue = Instruction0.create(Instruction.ALOAD_0);
		instructions.add(retValue);

		// The byte widens to int, so values 0 to 5 become ICONST_n and the rest BIPUSH.
		addSetIndexingInstructions(instructions, value);

		// store
		instructions.add(Instruction1_Cp.create(Instruction.PUTFIELD, field));
		return retValue;
	}

	/**
	 * Loads this, pushes a constant and stores it into the field. The 
	 * instructions are inserted after index.
	 * 
	 * @param instructions
	 * @param field
	 * @param value the constant to push
	 * @param index the position after which the instructions are inserted
	 */
	public static Instruction addSetFieldFromConstantInstructions(List instructions, Cp_Info field, byte value, int index) {
		int idx = index + 1;
		Instruction retValue = Instruction0.create(Instruction.ALOAD_0);
		instructions.add(idx, retValue);
		idx++;

		List push = new ArrayList();
		addSetIndexingInstructions(push, value);
		// addSetIndexingInstructions always appends exactly one instruction, so a single idx step
		// covers it.
		instructions.addAll(idx, push);
		idx++;

		// store
		instructions.add(idx, Instruction1_Cp.create(Instruction.PUTFIELD, field));
		idx++;
		return retValue;
	}

	/**
	 * Pushes the smallest constant form: 0 to 5 use ICONST_n, 100 becomes BIPUSH 100 (one operand
	 * byte), 200 becomes SIPUSH 200 (two operand bytes).
	 */
	public static void addSetIndexingInstructions(List instructions, int index) {
		switch (index) {
		case 0:
			instructions.add(Instruction0.create(Instruction.ICONST_0));
			break;

		case 1:
			instructions.add(Instruction0.create(Instruction.ICONST_1));
			break;

		case 2:
			instructions.add(Instruction0.create(Instruction.ICONST_2));
			break;

		case 3:
			instructions.add(Instruction0.create(Instruction.ICONST_3));
			break;

		case 4:
			instructions.add(Instruction0.create(Instruction.ICONST_4));
			break;

		case 5:
			instructions.add(Instruction0.create(Instruction.ICONST_5));
			break;

		default:
			if (index < 127) {
				instructions.add( Instruction1_Byte.create(Instruction.BIPUSH, (byte) index));
			}
			else {
				instructions.add( Instruction1_Short.create(Instruction.SIPUSH, index));
			}
			break;
		}
	}

	/**
	 * Clears the registered classes, constants and primitives.
	 */
	public static void __clear() {
		// Call this before building another class file; otherwise the registries make later calls
		// skip adding constants and references to the new ClassFile.
		registeredClasses.clear();
		registeredConstants.clear();
		registeredPrimitives.clear();
	}

	/**
	 * Adds the instructions that load a class object. Primitives are read 
	 * from the wrapper's TYPE field. Other classes are cached in a static 
	 * field of the class being built and resolved through its class$ 
	 * helper when the field is still null.
	 * 
	 * @param instructions the code to append to
	 * @param source the class file that provides the constant pool
	 * @param targetClass the class to load, or null for thisClassName
	 * @param thisClassName the internal name of the class being built
	 * 
	 * @return the GOTO instruction whose target is left to the caller, or 
	 * null for primitives or a null instruction list
	 */
	public static Instruction addExploreClassInstructions(List instructions, ClassFile source, Class targetClass, String thisClassName) throws Exception {
		// A null list returns early, leaving the class file untouched.
		if (instructions == null) {
			return null;
		}

		if (targetClass != null && targetClass.isPrimitive()) {
			// primitives resolve through the static TYPE field of their wrapper
			String className = null;
			if (targetClass == byte.class) {
				className = "java/lang/Byte";
			}
			else if (targetClass == char.class) {
				className = "java/lang/Character";
			}
			else if (targetClass == double.class) {
				className = "java/lang/Double";
			}
			else if (targetClass == float.class) {
				className = "java/lang/Float";
			}
			else if (targetClass == int.class) {
				className = "java/lang/Integer";
			}
			else if (targetClass == long.class) {
				className = "java/lang/Long";
			}
			else if (targetClass == short.class) {
				className = "java/lang/Short";
			}
			else if (targetClass == boolean.class) {
				className = "java/lang/Boolean";
			}
			else if (targetClass == void.class) {
				className = "java/lang/Void";
			}

			if (className != null) {
				// The TYPE field reference is added only once per wrapper name.
				if (registeredPrimitives.indexOf(className) == -1) {
					// 25 = public static final
					ClassFileUtilities.addReferencedField(source, className,
							25,
							"TYPE",
							FieldDescriptor.toFieldDescriptor(Class.class));
					registeredPrimitives.add(className);
				}

				CONSTANT_Fieldref_Info field = ClassFileUtilities.getFieldInfo(
						source, 
						className, 
						"TYPE");
				instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, field));
			}

			return null;
		}

		String className = null;
		String fieldName = null;

		if (targetClass != null && targetClass.isArray()) {
			// For String[] the descriptor "[Ljava/lang/String;" becomes "[Ljava.lang.String;" as
			// className, and the field name becomes "array$Ljava$lang$String". For int[] it
			// becomes "array$I".
			className = FieldDescriptor.toFieldDescriptor(targetClass).replace('/', '.');
			int length = className.length();
			if (className.endsWith(";")) {
				length -= 1;
			}
			fieldName = "array." +className.substring(1, length);
			fieldName = fieldName.replace('.', '$');
		}
		else if (targetClass != null) {
			// For java.util.List the cache field is "class$java$util$List".
			className = targetClass.getName();
			fieldName = "class." +className;
			fieldName = fieldName.replace('.', '$');
		}
		else {
			// A null target means the class being built; its internal name is converted from
			// slashes to dots.
			className = thisClassName.replace('/', '.');
			fieldName = "class." +className;
			fieldName = fieldName.replace('.', '$');
		}

		// reference the static class$ helper once (8 = static)
		if (registeredClasses.size() == 0) {
			ClassFileUtilities.addReferencedMethodCall(
					source, thisClassName, 8, "class$", 
					MethodDescriptor.toMethodDescriptor(new Class[] {
						String.class
					}, Class.class));		
		}

		CONSTANT_Methodref_Info getClassMethod = ClassFileUtilities.getMethodInfo(
				source, thisClassName, "class$", 
				MethodDescriptor.toMethodDescriptor(new Class[] {
					String.class
				}, Class.class));		


		// Each class name gets its static Class cache field once; findField keeps an existing
		// field from being added twice.
		if (registeredClasses.indexOf(className) == -1) {
			if (JavaField.findField(source, fieldName, Class.class) == null) {
					JavaField.addField(source, 8, fieldName, Class.class);
			}
			ClassFileUtilities.addReferencedField(source, thisClassName,
					8 ,
					fieldName,
					FieldDescriptor.toFieldDescriptor(Class.class));
			registeredClasses.add(className);
		}


		CONSTANT_Fieldref_Info classField = ClassFileUtilities.getFieldInfo(
				source, 
				thisClassName, 
				fieldName);
		// The emitted sequence is GETSTATIC f; IFNONNULL L; LDC name; INVOKESTATIC class$; DUP;
		// PUTSTATIC f; GOTO ?; L: GETSTATIC f. Either path leaves exactly one Class reference on
		// the stack.
		instructions.add(Instruction1_Cp.create(Instruction.GETSTATIC, classField));

		// when the cached field is still null, resolve and store it
		Instruction1_Branch branch = Instruction1_Branch.create(Instruction.IFNONNULL);
		instructions.add(branch);
		addLoadStringInstructions(instructions, source, className);
		instructions.add(Instruction1_Cp.create(Instruction.INVOKESTATIC, getClassMethod));
		// PUTSTATIC consumes one copy, and the DUP leaves the resolved class on the stack.
		instructions.add(Instruction0.create(Instruction.DUP));
		instructions.add(Instruction1_Cp.create(Instruction.PUTSTATIC, classField));

		// goto here
		Instruction retValue = Instruction1_Branch.create(Instruction.GOTO);
		instructions.add(retValue);

		// branch target: the field is already set, load it
		Instruction target = Instruction1_Cp.create(Instruction.GETSTATIC, classField);
		instructions.add(target);

		branch.setTarget(target);

		return retValue;
	}

	/**
	 * Adds an LDC_W for a string constant, registering the constant in the 
	 * class file on first use.
	 * @param instructions for the code attribute
	 * @param source for the class file lookup
	 * @param text for constant access
	 */
	public static void addLoadStringInstructions(List instructions, ClassFile source, String text) {
		if (instructions == null || text == null) {
			return;
		}

		// Prefixes keep strings and longs apart in the shared registry: the string "ff" is "Sff",
		// while the long 255 is "Lff".
		String key = "S" +text;
		if (registeredConstants.indexOf(key) == -1) {
			ClassFileUtilities.addStringConstant(source, text);
			registeredConstants.add(key);
		}

		instructions.add(Instruction1_Cp.create(Instruction.LDC_W, ClassFileUtilities.getStringInfo(source, text)));
	}

	/**
	 * Adds an LDC2_W for a long constant, registering the constant in the 
	 * class file on first use.
	 * 
	 * @param instructions
	 * @param source
	 * @param value
	 */
	public static void addLoadLongInstructions(List instructions, ClassFile source, long value) {
		if (instructions == null) {
			return;
		}

		// Long.toHexString(255) is "ff", giving the key "Lff"; -1 gives "Lffffffffffffffff".
		String key = "L" +Long.toHexString(value);
		if (registeredConstants.indexOf(key) == -1) {
			ClassFileUtilities.addLongConstant(source, value);
			registeredConstants.add(key);
		}

		Cp_Info longInfo = ClassFileUtilities.getLongInfo(source, value);

		// Long constants take two constant pool slots and can only be loaded with LDC2_W.
		instructions.add(Instruction1_Cp.create(Instruction.LDC2_W, longInfo));
	}
}
