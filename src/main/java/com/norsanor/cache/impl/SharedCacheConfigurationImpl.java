/*
 * Configuration for the single shared cache, with SharedMemoryCacheImpl as the default
 * implementation class. It adds a flag for inheriting class descriptors, which starts false.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.ObjectReference;
import com.norsanor.cache.conf.SharedCacheConfiguration;
import com.norsanor.cache.impl.memory.SharedMemoryCacheImpl;

/** Configuration implementation Object. */
public class SharedCacheConfigurationImpl extends BaseCacheConfigurationImpl 
  implements SharedCacheConfiguration 
{
  private static final long serialVersionUID = -2196238284833886519L;
  
  private static final Class DEFAULT_IMPL_CLASS;
  
  static {
    DEFAULT_IMPL_CLASS = SharedMemoryCacheImpl.class;
  }
  
  /**
   * The default descriptor reads through soft references and writes through hard ones. Every class
   * without its own descriptor gets these same reference objects from getClassDescriptor.
   */
  public SharedCacheConfigurationImpl() 
  {
    // read reference defaults to type 1 (soft), write reference to type 0 (hard)
    super.setDefaultClassDescriptor(new ClassDescriptorImpl(null,
                                          new ObjectReferenceImpl(ObjectReference.TYPE_SOFT), 
                                              new ObjectReferenceImpl(ObjectReference.TYPE_HARD))); 
  }

  public Class getImplClass() { return m_implClass; }
  
  public void setImplClass(Class impl)
  {
    m_implClass = impl;
  }
  
  public void setInheritClassDescriptors(boolean inherit)
  { m_inheritCD = inherit; }
  
  public boolean isInheritClassDescriptors()
  { return m_inheritCD; }
  
  private boolean m_inheritCD;
  

  
  private Class m_implClass = DEFAULT_IMPL_CLASS;
}
