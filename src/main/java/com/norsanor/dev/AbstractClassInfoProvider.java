/*
 * Resolves signature strings to ClassInfo objects, caching each result under the exact signature
 * string. This base handles array and primitive signatures by reflection and returns null for all
 * others, leaving class loading to loadClass and to subclasses.
 */
package com.norsanor.dev;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractClassInfoProvider
  implements ClassInfoProvider
{
  /**
   * Maps signature string to ClassInfo; entries leave it only through remove or clear.
   */
  private Map  cache;


  public AbstractClassInfoProvider ()
  {
    cache = new HashMap();
  }


  @Override
  public ClassInfo getClassInfo (String signature)
    throws ClassNotFoundException
  {
    // The key is the literal string, so two different spellings of one type get separate entries.
    ClassInfo  classInfo = get(signature);
    if (classInfo != null)
    {
      return classInfo;
    }

    Signature  sig = Signature.parse(signature);

    if (sig.isArray())
    {
      // Loads the component type, then builds the array class of the requested dimension; for
      // example, int with dimension 2 gives int[][].
      Class  aClass = loadClass(sig.getTypeName());
      if (aClass == null)
      {
        return null;
      }

      Class  arrayClass = DevUtils.createArrayType(
                            aClass, sig.getArrayDimension());

      classInfo = new ReflectionClassInfo(this, arrayClass);
      put(signature, classInfo);

      return classInfo;
    }

    if (sig.isPrimitiveType())
    {
      classInfo = new ReflectionClassInfo(this,
                    loadClass(sig.getTypeName()));
      put(signature, classInfo);

      return classInfo;
    }

    // This result is not cached, so each later lookup of the same signature parses it again.
    return null;
  }


  protected ClassInfo get (String signature)
  {
    return (ClassInfo)cache.get(signature);
  }


  protected void put (String signature, ClassInfo classInfo)
  {
    cache.put(signature, classInfo);
  }


  protected void remove (String signature)
  {
    cache.remove(signature);
  }


  protected void clear ()
  {
    cache.clear();
  }
}
