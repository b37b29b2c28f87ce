/*
 * Static helpers over parsed class-file structures. They read method and field names and
 * descriptors from their constant-pool UTF-8 entries and turn '/' separators into '.'. Method
 * descriptors are split into a return part and a parameter part, and separateSignatures cuts the
 * parameter part into one string per parameter.
 */
package com.norsanor.bytecode.utils;

import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.Instruction;
import com.norsanor.bytecode.cff.InstructionAddressCorrection;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.dev.TypeNames;
import com.norsanor.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class BytecodeUtils {

  public final static String INITIALIZER_NAME = "<clinit>";

  public final static String CONSTRUCTOR_NAME = "<init>";

  /**
   * Only elements implementing InstructionAddressCorrection receive instructionChanged(from, to);
   * all other instructions are left untouched.
   */
  public static void correctInstructionAddress(final Instruction[] iBlock, 
      final Instruction from, final Instruction to) {
    
    for(int i = 0; i < iBlock.length; i++) {
      if (iBlock[i] instanceof InstructionAddressCorrection) {
        final InstructionAddressCorrection iac = (InstructionAddressCorrection)iBlock[i];
        iac.instructionChanged(from, to);
      }
    }
  }

  public static String[] extractMethodParameterTypeSignatures(final Method_Info m) {
    final CONSTANT_Utf8_Info signature = m.getDescriptorIndex();
    String txt = signature.getUtf8String();
    // Keeps the text from the second character up to, but not including, the last char code 41, so
    // only the parameter list is split.
    txt = txt.substring(1, txt.lastIndexOf(41));
    return separateSignatures(txt);
  }

  public static String extractMethodReturnTypeSignature(final Method_Info m) {
    final CONSTANT_Utf8_Info signature = m.getDescriptorIndex();
    String txt = signature.getUtf8String();
    // Everything after the last char code 41 is taken as the return type, converted to dotted
    // form.
    txt = txt.substring(txt.lastIndexOf(41) + 1);
    return txt.replace('/', '.');
  }

  public static String extractMethodName(final Method_Info m) {
    final CONSTANT_Utf8_Info name = m.getNameIndex();
    final String n = name.getUtf8String();
    return n.replace('/', '.');
  }

  public static String extractFieldName(final Field_Info f) {
    final CONSTANT_Utf8_Info name = f.getNameIndex();
    // Unlike the other extractors, the field name is returned without replacing '/'.
    return name.getUtf8String();
  }

  public static String extractFieldTypeSignature(final Field_Info f) {
    final CONSTANT_Utf8_Info signature = f.getDescriptorIndex();
    String type = signature.getUtf8String();
    return type.replace('/', '.');
  }

  /**
   * Scans left to right: each '[' raises arrayDepth, and the next primitive or class type takes
   * that many '[' prefixes and resets it. Example: "I[JLjava/lang/String;" yields "I", "[J",
   * "java.lang.String".
   */
  private static String[] separateSignatures(final String descriptor) {

    final List aList = new ArrayList();

    final String extendedLess = descriptor.replace('/', '.');

    final char[] chars = extendedLess.toCharArray();

    int i = 0;
    int arrayDepth = 0;

    while(i < chars.length) {

      // first check if the char is a primitive one...
      final char c = chars[i];
      final int primIdx = ArrayUtils.indexOf(TypeNames.primitiveTypeSignatureChars, c);

      if (primIdx >= 0) {

        i++;
        String s = "";

        if (arrayDepth > 0) {

          for(int a = 0; a < arrayDepth; a++) {
            s += '[';
          }

          arrayDepth = 0;
        }

        s += c;

        aList.add(s);

      } else if (c == '[') {

        i++;
        arrayDepth++;

      } else if (c == 'L') {
        // if c == 'L' than the type name has to be read
        // until ';' is reachded
        i++;

        int j = i + 1;
        while(j < chars.length) {

          final char t = chars[j];

          if (t == ';') {
            String s = "";

            if (arrayDepth > 0) {

              for(int a = 0; a < arrayDepth; a++) {
                s += '[';
              }

              arrayDepth = 0;
            }
            // Copies from the character after 'L' up to, but not including, the ';', so the class
            // name appears without its L and ; markers.
            s += new String(chars, i, j - i);

            aList.add(s);

            break;

          } else {
            j++;
          }
        }
        // Resumes scanning after the ';' just consumed.
        i = j + 1;
      }
    }

    return (String[])aList.toArray(new String[0]);
  }
}
