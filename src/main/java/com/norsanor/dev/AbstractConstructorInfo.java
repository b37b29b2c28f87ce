/*
 * Describes a constructor whose declaring class, parameter types and exception types are held as
 * strings and resolved through the provider on each call. getDisplayString renders the name and
 * the parameters, and toString adds the modifiers and the throws clause.
 */
package com.norsanor.dev;

import java.lang.reflect.Modifier;

public abstract class AbstractConstructorInfo extends AbstractInfo
  implements ConstructorInfo
{
  private String    name;
  private int       modifiers;
  private String    declaringClassName;
  private String[]  parameterTypeSignatures;
  private String[]  exceptionTypeNames;


  public AbstractConstructorInfo (
           ClassInfoProvider provider, String declaringClassName)
  {
    super(provider);
    this.declaringClassName = declaringClassName;
    // Arrays start empty so the getters work before the setters run; name stays null until
    // setName.
    parameterTypeSignatures = new String[0];
    exceptionTypeNames = new String[0];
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
  public ClassInfo[] getParameterTypes ()
    throws ClassNotFoundException
  {
    ClassInfo[]  parameters =
      new ClassInfo[parameterTypeSignatures.length];

    for (int i = 0; i < parameterTypeSignatures.length; i++)
    {
      parameters[i] =
        getProvider().getClassInfo(parameterTypeSignatures[i]);
    }

    return parameters;
  }


  @Override
  public ClassInfo[] getExceptionTypes ()
    throws ClassNotFoundException
 {
    ClassInfo[]  exceptions =
      new ClassInfo[exceptionTypeNames.length];

    for (int i = 0; i < exceptionTypeNames.length; i++)
    {
      exceptions[i] = getProvider().getClassInfo(
                        exceptionTypeNames[i]);
    }

    return exceptions;
  }


  public String getDisplayString ()
  {
    StringBuffer  s = new StringBuffer();

    s.append(getName());

    s.append("(");
    try
    {
      // Only types are recorded, so parameters get positional names: a constructor taking int and
      // String shows as "Foo(int p0, String p1)".
      ClassInfo[]  params = getParameterTypes();
      for (int i = 0; i < params.length; i++)
      {
        if (i > 0)
        {
          s.append(", ");
        }
        s.append(params[i].getDisplayString());
        s.append(" p" + i);
      }
    }
    catch (ClassNotFoundException ex)
    {
      s.append("<unknwon>");
    }
    s.append(")");

    return s.toString();
  }


  @Override
  public String toString ()
  {
    StringBuffer  s = new StringBuffer();

    s.append(Modifier.toString(getModifiers()));

    if (s.length() > 0)
    {
      s.append(" ");
    }

    s.append(getDisplayString());

    try
    {
      ClassInfo[]  exceptions = getExceptionTypes();
      if (exceptions.length != 0)
      {
        s.append(" throws ");
        for (int i = 0; i < exceptions.length; i++)
        {
          if (i > 0)
          {
            s.append(", ");
          }
          // Exceptions are shown by their full name, whereas parameters use the display string.
          s.append(exceptions[i].getName());
        }
      }
    }
    catch (ClassNotFoundException ex)
    {
      s.append(" throws <unknown>");
    }

    return s.toString();
  }


  protected void setName (String name)
  {
    // Keeps only the part after the last dot, so "com.x.Foo" becomes "Foo". A name with no dot
    // gives lastIndexOf -1, start index 0, and is kept whole; a null name throws
    // NullPointerException.
    this.name = name.substring(name.lastIndexOf('.') + 1);
  }


  protected void setModifiers (int modifiers)
  {
    this.modifiers = modifiers;
  }


  protected void setParameterTypeSignatures (
                   String[] parameterTypeSignatures)
  {
    // Null becomes an empty array; a non-null array is stored as given.
    if (parameterTypeSignatures != null)
    {
      this.parameterTypeSignatures = parameterTypeSignatures;
    }
    else
    {
      this.parameterTypeSignatures = new String[0];
    }
  }


  protected void setExceptionTypeNames (String[] exceptionTypeNames)
  {
    if (exceptionTypeNames != null)
    {
      this.exceptionTypeNames = exceptionTypeNames;
    }
    else
    {
      this.exceptionTypeNames = new String[0];
    }
  }

}
