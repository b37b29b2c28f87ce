/*
 * Describes a field whose declaring class and type are held as strings and resolved through the
 * provider on demand. toString renders the modifiers, the type and the name.
 */
package com.norsanor.dev;

import java.lang.reflect.Modifier;

public abstract class AbstractFieldInfo extends AbstractInfo
  implements FieldInfo
{
  private String  name;
  private int     modifiers;
  private String  declaringClassName;
  private String  typeSignature;


  public AbstractFieldInfo (
           ClassInfoProvider provider, String declaringClassName)
  {
    super(provider);
    this.declaringClassName = declaringClassName;
  }


  @Override
  public String getName ()
  {
    return name;
  }


  @Override
  public int getModifiers ()
  {
    return modifiers;
  }


  @Override
  public ClassInfo getDeclaringClass ()
    throws ClassNotFoundException
  {
    return getProvider().getClassInfo(declaringClassName);
  }


  @Override
  public ClassInfo getType ()
    throws ClassNotFoundException
  {
    // The signature is null until setTypeSignature runs, and it is passed to the provider as is.
    return getProvider().getClassInfo(typeSignature);
  }


  public String getDisplayString ()
  {
    StringBuffer  s = new StringBuffer();

    try
    {
      s.append(getType().getDisplayString());
    }
    catch (ClassNotFoundException ex)
    {
      // An unresolved type is rendered as a marker, so the display methods never throw
      // ClassNotFoundException.
      s.append("<unknown>");
    }

    s.append(" " + getName());

    return s.toString();
  }


  @Override
  public String toString ()
  {
    StringBuffer  s = new StringBuffer();

    s.append(Modifier.toString(getModifiers()));

    // A space is added only if the modifiers produced text; modifiers 0 give "int x".
    if (s.length() > 0)
    {
      s.append(" ");
    }

    s.append(getDisplayString());

    return s.toString();
  }


  protected void setName (String name)
  {
    this.name = name;
  }


  protected void setModifiers (int modifiers)
  {
    this.modifiers = modifiers;
  }


  protected void setTypeSignature (String typeSignature)
  {
    this.typeSignature = typeSignature;
  }

}
