/*
 * Describes a method whose declaring class, return type, parameter types and exception types are
 * held as strings and resolved through the provider on each call. getDisplayString renders the
 * return type, name, parameters and throws clause, and toString puts the modifiers in front.
 * Unlike the constructor description, the throws clause here is part of the display string.
 */
package com.norsanor.dev;

import java.lang.reflect.Modifier;

public abstract class AbstractMethodInfo extends AbstractInfo
  implements MethodInfo
{
  private String    name;
  private int       modifiers;
  private String    declaringClassName;
  private String    returnTypeSignature;
  private String[]  parameterTypeSignatures;
  private String[]  exceptionTypeNames;


  public AbstractMethodInfo (
           ClassInfoProvider provider, String declaringClassName)
  {
    super(provider);
    this.declaringClassName = declaringClassName;
    // Arrays start empty so the getters work before the setters run; name and return type stay
    // null until set.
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
  public ClassInfo getReturnType ()
    throws ClassNotFoundException
  {
    // The return type signature is null until setReturnTypeSignature runs, and it is passed to the
    // provider as is.
    return getProvider().getClassInfo(returnTypeSignature);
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

    try
    {
      s.append(getReturnType().getDisplayString());
    }
    catch (ClassNotFoundException ex)
    {
      // If the return type cannot be resolved, a marker takes its place and rendering continues.
      s.append("<unknown>");
    }

    s.append(" ");
    s.append(getName());

    s.append("(");
    try
    {
      ClassInfo[]  params = getParameterTypes();
      for (int i = 0; i < params.length; i++)
      {
        if (i > 0)
        {
          s.append(", ");
        }
        // Parameters get positional names, as in "int f(int p0, String p1)".
        s.append(params[i].getDisplayString());
        s.append(" p" + i);
      }
    }
    catch (ClassNotFoundException ex)
    {
      s.append("<unknown>");
    }
    s.append(")");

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
          // Exceptions are shown by their full name rather than their display string.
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

    return s.toString();
  }


  protected void setName (String name)
  {
    // Stored as given, without the qualifier stripping that the constructor description applies.
    this.name = name;
  }


  protected void setModifiers (int modifiers)
  {
    this.modifiers = modifiers;
  }


  protected void setReturnTypeSignature (String returnTypeSignature)
  {
    this.returnTypeSignature = returnTypeSignature;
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
