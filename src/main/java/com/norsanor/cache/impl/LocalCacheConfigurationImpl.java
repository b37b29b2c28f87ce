package com.norsanor.cache.impl;

import com.norsanor.cache.conf.LocalCacheConfiguration;
import com.norsanor.cache.conf.ObjectReference;

/** Configuration implementation Object. */
public class LocalCacheConfigurationImpl extends BaseCacheConfigurationImpl 
  implements LocalCacheConfiguration 
{
  private static final long serialVersionUID = 2901969488529235722L;
  
  private static final Class DEFAULT_IMPL_CLASS;
  
  static {
    // Resolved once at class load. If the memory implementation class is missing, the
    // NoClassDefFoundError stops this class, and any configuration creating it, from loading.
    DEFAULT_IMPL_CLASS = (LocalCacheConfigurationImpl.localMemoryCacheImplClass == null)
        ? (localMemoryCacheImplClass = classForName("com.norsanor.cache.impl.memory.LocalMemoryCacheImpl"))
        : LocalCacheConfigurationImpl.localMemoryCacheImplClass;
  }
  
  /**
   * The default descriptor has no class; getClassDescriptor copies its references for each class
   * asked for.
   */
  public LocalCacheConfigurationImpl() 
  {
    // read and write references default to type 0 (hard)
    super.setDefaultClassDescriptor(new ClassDescriptorImpl(null, 
                                        new ObjectReferenceImpl(ObjectReference.TYPE_HARD), 
                                              new ObjectReferenceImpl(ObjectReference.TYPE_HARD)));  
  }

  public Class getImplClass() { return m_implClass; }
  
  public void setImplClass(Class impl)
  {
    m_implClass = impl;
  }
  
  /**
   * Loads a class by name, turning a missing class into a NoClassDefFoundError.
   * 
   * @param className fully qualified name of the class
   * @return A class by the given name.
   */
  static Class classForName(String className)
  {
    try
    {
      // Uses the loader of this class.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  private Class m_implClass = DEFAULT_IMPL_CLASS;
  static Class localMemoryCacheImplClass;
}
