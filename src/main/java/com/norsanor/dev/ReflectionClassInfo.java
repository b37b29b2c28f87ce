/*
 * Describes a loaded class through reflection. The constructor copies the class's signature,
 * modifiers, primitive flag, superclass name, interface names and nested class names. It then
 * wraps each declared constructor, method and field in a ReflectionConstructorInfo,
 * ReflectionMethodInfo or ReflectionFieldInfo. Each wrapper receives the provider and this class's
 * getName() as its declaring class.
 */
package com.norsanor.dev;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Built by reflection from a loaded class; the counterpart of BytecodeClassInfo.
 */
class ReflectionClassInfo extends AbstractClassInfo
{
  public ReflectionClassInfo (
           ClassInfoProvider provider,
           Class theClass)
  {
    super(provider);
    // Must run first, because the members get getName() as their declaring class.
    setSignature(TypeNames.getSignature(theClass));
    setModifiers(theClass.getModifiers());
    setPrimitive(theClass.isPrimitive());
    Class  superclass = theClass.getSuperclass();
    // getSuperclass returns null for Object, interfaces, primitives and void, so the superclass
    // name stays null for those.
    setSuperclassName((superclass != null) ? superclass.getName() : null);
    setInterfaceNames(extractNames(theClass.getInterfaces()));
    setDeclaredClassNames(extractNames(theClass.getDeclaredClasses()));
    setDeclaredConstructorInfos(extractDeclaredConstructorInfos(theClass));
    setDeclaredMethodInfos(extractDeclaredMethodInfos(theClass));
    setDeclaredFieldInfos(extractDeclaredFieldInfos(theClass));
  }


  /**
   * Class.getName gives binary names, so a nested class appears as "pkg.Outer$Inner"; an empty
   * input gives an empty array.
   */
  private String[] extractNames (Class[] classes)
  {
    String[]  names = new String[classes.length];
    for (int i = 0; i < classes.length; i++)
    {
      names[i] = classes[i].getName();
    }
    return names;
  }


  /**
   * Only constructors declared here, private ones included; interfaces, primitives and arrays
   * yield an empty array.
   */
  private ConstructorInfo[] extractDeclaredConstructorInfos (Class theClass)
  {
    Constructor[]  constructors = theClass.getDeclaredConstructors();

    ConstructorInfo[]  infos = new ConstructorInfo[constructors.length];
    for (int i = 0; i < constructors.length; i++)
    {
      infos[i] = new ReflectionConstructorInfo(getProvider(), constructors[i], getName());
    }
    return infos;
  }


  /**
   * Declared methods only, with no inherited ones and no constructors or static initializers, in
   * the unspecified order reflection returns them.
   */
  private MethodInfo[] extractDeclaredMethodInfos (Class theClass)
  {
    Method[]  methods = theClass.getDeclaredMethods();

    MethodInfo[]  infos = new MethodInfo[methods.length];
    for (int i = 0; i < methods.length; i++)
    {
      infos[i] = new ReflectionMethodInfo(getProvider(), methods[i], getName());
    }
    return infos;
  }


  /**
   * Declared fields only, static and private ones included, inherited ones excluded.
   */
  private FieldInfo[] extractDeclaredFieldInfos (Class theClass)
  {
    Field[]  fields = theClass.getDeclaredFields();

    FieldInfo[]  infos = new FieldInfo[fields.length];
    for (int i = 0; i < fields.length; i++)
    {
      infos[i] = new ReflectionFieldInfo(getProvider(), fields[i], getName());
    }
    return infos;
  }

}
