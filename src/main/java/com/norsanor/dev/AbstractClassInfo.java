/*
 * Describes a class whose related types (superclass, interfaces, nested classes) are stored only
 * as names and resolved through the shared ClassInfoProvider on every query. Subclasses fill in
 * the state through the protected setters, and setSignature has to run before anything reads the
 * name, signature or array dimension. The queries for inherited members recurse up the superclass
 * chain, listing the ancestors' members first and this class's declared members last. toString
 * renders a Java-like declaration from the declared members alone.
 */
package com.norsanor.dev;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractClassInfo extends AbstractInfo
  implements ClassInfo
{
  /**
   * Parsed form of the type signature; it stays null until setSignature runs, so getName,
   * getSignature, isArray and toString throw NullPointerException before then.
   */
  private Signature  signature;
  private int        modifiers;
  private boolean    isPrimitive;
  /**
   * Null means there is no superclass; getSuperclass then returns null, which ends the superclass
   * walks.
   */
  private String     superclassName;

  /**
   * Only names are kept, so each getter resolves them again through the provider.
   */
  private String[]           interfaceNames        = new String[0];
  private String[]           declaredClassNames    = new String[0];
  private ConstructorInfo[]  declaredConstructorInfos;
  private MethodInfo[]       declaredMethodInfos;
  /**
   * Field infos keyed by field name, so a later field with the same name replaces an earlier one.
   * Iteration follows HashMap order, not declaration order.
   */
  private Map                declaredFieldInfos;


  public AbstractClassInfo (ClassInfoProvider provider)
  {
    // Starting with empty containers lets the member getters return empty arrays before any setter
    // runs.
    super(provider);
    declaredConstructorInfos =
      new ConstructorInfo[0];
    declaredMethodInfos =
      new MethodInfo[0];
    declaredFieldInfos = new HashMap();
  }


  @Override
  public String getSignature ()
  {
    return signature.getSignature();
  }


  @Override
  public String getName ()
  {
    return signature.getTypeName();
  }


  @Override
  public int getModifiers ()
  {
    return modifiers;
  }


  @Override
  public boolean isInterface ()
  {
    // Derived from the modifier bits rather than from a separate flag.
    return Modifier.isInterface(getModifiers());
  }


  @Override
  public boolean isPrimitive ()
  {
    return isPrimitive;
  }


  @Override
  public boolean isArray ()
  {
    // For example, a signature with dimension 2 gives true, and dimension 0 gives false.
    return (getArrayDimension() > 0);
  }


  @Override
  public int getArrayDimension ()
  {
    return signature.getArrayDimension();
  }


  @Override
  public ClassInfo getSuperclass ()
    throws ClassNotFoundException
  {
    if (superclassName != null)
    {
      // The provider's result is returned as is, so a null from it also ends the chain walk in
      // getSuperClasses.
      return getProvider().getClassInfo(superclassName);
    }

    return null;
  }


  @Override
  public ClassInfo[] getSuperClasses ()
    throws ClassNotFoundException
  {
    // Nearest ancestor first; for C extends B extends A this yields [B, A, ...], continuing until
    // some getSuperclass call returns null.
    List  superClasses = new ArrayList();

    ClassInfo  superClass = this;
    while ((superClass = superClass.getSuperclass()) != null)
    {
      superClasses.add(superClass);
    }

    return (ClassInfo[])superClasses.toArray(
             new ClassInfo[superClasses.size()]);
  }


  @Override
  public ClassInfo[] getInterfaces ()
    throws ClassNotFoundException
  {
    ClassInfo[]  interfaces =
      new ClassInfo[interfaceNames.length];

    for (int i = 0; i < interfaceNames.length; i++)
    {
      interfaces[i] =
        getProvider().getClassInfo(interfaceNames[i]);
    }

    return interfaces;
  }


  @Override
  public ClassInfo[] getClasses ()
    throws ClassNotFoundException
  {
    List  list = new ArrayList();

    ClassInfo  superclass = getSuperclass();
    if (superclass != null)
    {
      // The recursion places ancestor-declared classes before this class's own, with no removal of
      // duplicates.
      list.addAll(Arrays.asList(superclass.getClasses()));
    }

    list.addAll(Arrays.asList(getDeclaredClasses()));

    return (ClassInfo[])list.toArray(new ClassInfo[list.size()]);
  }


  @Override
  public ClassInfo[] getDeclaredClasses ()
    throws ClassNotFoundException
  {
    ClassInfo[]  declaredClasses =
      new ClassInfo[declaredClassNames.length];

    for (int i = 0; i < declaredClassNames.length; i++)
    {
      declaredClasses[i] = 
        getProvider().getClassInfo(declaredClassNames[i]);
    }

    return declaredClasses;
  }


  @Override
  public ConstructorInfo[] getConstructors ()
    throws ClassNotFoundException
  {
    List  list = new ArrayList();

    ClassInfo  superclass = getSuperclass();
    if (superclass != null)
    {
      // Constructors of every ancestor are included, ahead of this class's declared ones.
      list.addAll(Arrays.asList(superclass.getConstructors()));
    }

    list.addAll(Arrays.asList(getDeclaredConstructors()));

    return (ConstructorInfo[])list.toArray(
             new ConstructorInfo[list.size()]);
  }


  @Override
  public ConstructorInfo[] getDeclaredConstructors ()
  {
    return declaredConstructorInfos;
  }


  @Override
  public FieldInfo[] getFields ()
    throws ClassNotFoundException
  {
    List  list = new ArrayList();

    ClassInfo  superclass = getSuperclass();
    if (superclass != null)
    {
      list.addAll(Arrays.asList(superclass.getFields()));
    }

    list.addAll(Arrays.asList(getDeclaredFields()));

    return (FieldInfo[])list.toArray(
             new FieldInfo[list.size()]);
  }


  @Override
  public FieldInfo[] getDeclaredFields ()
  {
    // A new array is built from the map values on each call, in HashMap order.
    Collection  fields = declaredFieldInfos.values();
    return (FieldInfo[])fields.toArray(
             new FieldInfo[fields.size()]);
  }


  @Override
  public FieldInfo getDeclaredField (String fieldName)
  {
    // Returns null when no field with that name was set.
    return (FieldInfo)declaredFieldInfos.get(fieldName);
  }


  @Override
  public MethodInfo[] getMethods ()
    throws ClassNotFoundException
  {
    List  list = new ArrayList();

    ClassInfo  superclass = getSuperclass();
    if (superclass != null)
    {
      list.addAll(Arrays.asList(superclass.getMethods()));
    }

    list.addAll(Arrays.asList(getDeclaredMethods()));

    return (MethodInfo[])list.toArray(
             new MethodInfo[list.size()]);
  }


  @Override
  public MethodInfo[] getDeclaredMethods ()
  {
    // Returns the stored array itself, so changes a caller makes to it are visible here.
    return declaredMethodInfos;
  }


  @Override
  public boolean implementsInterface (String interfaceName)
    throws ClassNotFoundException
  {
    // Checks the direct interfaces first, then recurses into each interface's own interfaces.
    // Interfaces that are reachable only through the superclass are not searched.
    ClassInfo[]  interfaces = getInterfaces();
    for (int i = 0; i < interfaces.length; i++)
    {
      if (interfaceName.equals(interfaces[i].getName()))
      {
        return true;
      }
    }

    for (int i = 0; i < interfaces.length; i++)
    {
      if (interfaces[i].implementsInterface(interfaceName))
      {
        return true;
      }
    }

    return false;
  }


  @Override
  public boolean extendsClass (String className)
    throws ClassNotFoundException
  {
    // Only ancestors are compared, so passing this class's own name gives false unless that name
    // appears in the chain.
    ClassInfo[]  superClasses = getSuperClasses();
    for (int i = 0; i < superClasses.length; i++)
    {
      if (className.equals(superClasses[i].getName()))
      {
        return true;
      }
    }

    return false;
  }


  @Override
  public String getDisplayString ()
  {
    return signature.toString();
  }


  @Override
  public String toString ()
  {
    StringBuffer  s = new StringBuffer();

    // For an interface, Modifier.toString already contains "interface", so " class" is added only
    // for other types. With modifiers 0 the result begins " class Foo", because the empty modifier
    // text is followed by " class" and then a space.
    s.append(Modifier.toString(getModifiers()));

    if (!isInterface())
    {
      s.append(" class");
    }

    if (s.length() > 0)
    {
      s.append(" ");
    }

    s.append(getDisplayString());

    try
    {
      // Failing to resolve the superclass writes a marker instead of propagating, so toString
      // never throws ClassNotFoundException.
      ClassInfo  superclass = getSuperclass();
      if (superclass != null)
      {
        s.append(" extends " + superclass.getDisplayString());
      }
    }
    catch (ClassNotFoundException ex)
    {
      s.append(" extends <unknwon>");
    }

    try
    {
      ClassInfo[]  interfaces = getInterfaces();
      if (interfaces.length != 0)
      {
        s.append(" implements ");

        for (int i = 0; i < interfaces.length; i++)
        {
          if (i > 0)
          {
            s.append(", ");
          }

          s.append(interfaces[i].getDisplayString());
        }
      }
    }
    catch (ClassNotFoundException ex)
    {
      s.append(" implements <unknown>");
    }

    s.append("\n");
    s.append("{\n");

    // Only declared members are listed, not inherited ones.
    FieldInfo[]        fields = getDeclaredFields();
    ConstructorInfo[]  constructors = getDeclaredConstructors();
    MethodInfo[]       methods = getDeclaredMethods();

    for (int i = 0; i < fields.length; i++)
    {
      s.append("  " + fields[i] + ";\n");
    }

    if (constructors.length != 0)
    {
      s.append("\n");
      for (int i = 0; i < constructors.length; i++)
      {
        s.append("  " + constructors[i] + " {};\n");
      }
    }

    if (methods.length != 0)
    {
      s.append("\n");
      for (int i = 0; i < methods.length; i++)
      {
        s.append("  " + methods[i] + " {};\n");
      }
    }

    s.append("}");

    return s.toString();
  }


  protected void setSignature (String signature)
  {
    // The signature is parsed once here, and every signature-based getter reads the parsed result.
    this.signature = Signature.parse(signature);
  }


  protected void setModifiers (int modifiers)
  {
    this.modifiers = modifiers;
  }


  protected void setPrimitive (boolean isPrimitive)
  {
    this.isPrimitive = isPrimitive;
  }


  protected void setSuperclassName (String superclassName)
  {
    this.superclassName = superclassName;
  }


  protected void setInterfaceNames (String[] interfaceNames)
  {
    // Null becomes an empty array so the loops need no null checks; a non-null array is stored as
    // given.
    if (interfaceNames != null)
    {
      this.interfaceNames = interfaceNames;
    }
    else
    {
      this.interfaceNames = new String[0];
    }
  }


  protected void setDeclaredClassNames (String[] declaredClassNames)
  {
    if (declaredClassNames != null)
    {
      this.declaredClassNames = declaredClassNames;
    }
    else
    {
      this.declaredClassNames = new String[0];
    }
  }


  protected void setDeclaredConstructorInfos (
                   ConstructorInfo[] declaredConstructorInfos)
  {
    if (declaredConstructorInfos != null)
    {
      this.declaredConstructorInfos = declaredConstructorInfos;
    }
    else
    {
      this.declaredConstructorInfos = new ConstructorInfo[0];
    }
  }


  protected void setDeclaredMethodInfos (
                   MethodInfo[] declaredMethodInfos)
  {
    if (declaredMethodInfos != null)
    {
      this.declaredMethodInfos = declaredMethodInfos;
    }
    else
    {
      this.declaredMethodInfos = new MethodInfo[0];
    }
  }


  protected void setDeclaredFieldInfos (
                   FieldInfo[] declaredFieldInfos)
  {
    // Clearing first makes this a replacement rather than a merge; a null argument leaves no
    // fields. Each element must be non-null because its getName is called.
    this.declaredFieldInfos.clear();
    if (declaredFieldInfos != null)
    {
      for (int i = 0; i < declaredFieldInfos.length; i++)
      {
        this.declaredFieldInfos.put(
          declaredFieldInfos[i].getName(),
          declaredFieldInfos[i]);
      }
    }
  }

}
