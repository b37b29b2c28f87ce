/*
 * Builds a class description from a parsed class file. It reads the access flags, resolves the
 * superclass and interface names through the constant pool (Class entry, then Utf8 name, with
 * slashes turned into dots) and splits the method table into constructors and ordinary methods.
 * setSignature must run before the extract calls, because each member info receives getName() as
 * its declaring class name. No nested-class data is read, so getDeclaredClasses is always empty.
 */
package com.norsanor.dev;

import com.norsanor.bytecode.cff.CONSTANT_Class_Info;
import com.norsanor.bytecode.cff.CONSTANT_Utf8_Info;
import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.cff.Field_Info;
import com.norsanor.bytecode.cff.Method_Info;
import com.norsanor.bytecode.utils.BytecodeUtils;

import java.util.ArrayList;
import java.util.List;

class BytecodeClassInfo extends AbstractClassInfo
{
  public BytecodeClassInfo (
           ClassInfoProvider provider,
           String signature,
           ClassFile classFile)
  {
    super(provider);
    setSignature(signature);
    setModifiers(classFile.getAccessFlagsMask());
    // A class file always describes a reference type, never a primitive.
    setPrimitive(false);
    setSuperclassName(extractSuperClassName(classFile));
    setInterfaceNames(extractInterfaceNames(classFile));
    setDeclaredClassNames(null);
    setDeclaredConstructorInfos(extractDeclaredConstructorInfos(classFile));
    setDeclaredMethodInfos(extractDeclaredMethodInfos(classFile));
    setDeclaredFieldInfos(extractDeclaredFieldInfos(classFile));
  }


  private String extractSuperClassName (ClassFile classFile)
  {
    int  infoIdx = classFile.getSuperClass();
    // Index 0 marks a class with no superclass, as for java.lang.Object; the null returned then
    // ends the superclass walks.
    if (infoIdx > 0)
    {
      CONSTANT_Class_Info  superclass = 
        (CONSTANT_Class_Info)classFile.getCpInfoAt(infoIdx);

      int  nameIdx = superclass.getNameIndex();

      CONSTANT_Utf8_Info  u8 =
        (CONSTANT_Utf8_Info)classFile.getCpInfoAt(nameIdx);

      String  s = u8.getUtf8String();

      // Internal names use slashes, so "java/lang/Object" becomes "java.lang.Object".
      return s.replace('/', '.');
    }
    else
    {
      return null;
    }
  }


  private String[] extractInterfaceNames (ClassFile classFile)
  {
    Integer[]  infoIdx = classFile.getInterfaceInfoArray();

    String[]  names = new String[infoIdx.length];
    for (int i = 0; i < infoIdx.length; i++)
    {
      CONSTANT_Class_Info  intf = 
        (CONSTANT_Class_Info)classFile.getCpInfoAt(infoIdx[i]);

      int  nameIdx = intf.getNameIndex();

      CONSTANT_Utf8_Info  u8 =
        (CONSTANT_Utf8_Info)classFile.getCpInfoAt(nameIdx);

      String  s = u8.getUtf8String();

      // Each interface goes through the same two-step constant pool lookup as the superclass.
      names[i] = s.replace('/', '.');
    }

    return names;
  }


  private ConstructorInfo[]
     extractDeclaredConstructorInfos (ClassFile classFile)
  {
    Method_Info[]  methods = classFile.getMethodInfoArray();

    List  constructorInfos = new ArrayList();
    for (int i = 0; i < methods.length; i++)
    {
      String  methodName = BytecodeUtils.extractMethodName(methods[i]);
      // Constructors appear in the method table under the name "<init>".
      if (methodName.equals("<init>"))
      {
        constructorInfos.add(
          new BytecodeConstructorInfo(
                getProvider(), getName(), classFile, methods[i]));
      }
    }

    return (ConstructorInfo[])constructorInfos.toArray(
                                new ConstructorInfo[constructorInfos.size()]);
  }


  private MethodInfo[] extractDeclaredMethodInfos (ClassFile classFile)
  {
    Method_Info[]  methods = classFile.getMethodInfoArray();

    List  methodInfos = new ArrayList();
    for (int i = 0; i < methods.length; i++)
    {
      String  methodName = BytecodeUtils.extractMethodName(methods[i]);

      // Constructors and the static initializer "<clinit>" are kept out of the method list, so the
      // static initializer appears in neither list.
      if (!methodName.equals("<init>") &&
          !methodName.equals("<clinit>"))
      {
        methodInfos.add(
          new BytecodeMethodInfo(
                getProvider(), getName(), classFile, methods[i]));
      }
    }

    return (MethodInfo[])methodInfos.toArray(
                           new MethodInfo[methodInfos.size()]);
  }


  private FieldInfo[] extractDeclaredFieldInfos (ClassFile classFile)
  {
    Field_Info[]  fields = classFile.getFieldInfoArray();

    List  fieldInfos = new ArrayList();
    for (int i = 0; i < fields.length; i++)
    {
      // Every field in the table is wrapped, with no filtering by access flags.
      fieldInfos.add(
        new BytecodeFieldInfo(
              getProvider(), getName(), classFile, fields[i]));
    }

    return (FieldInfo[])fieldInfos.toArray(
                          new FieldInfo[fieldInfos.size()]);
  }

}
