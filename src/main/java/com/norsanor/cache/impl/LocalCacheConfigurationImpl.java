/*
 * Configuration for per-thread and per-transaction caches, with LocalMemoryCacheImpl as the
 * default implementation class.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.LocalCacheConfiguration;
import com.norsanor.cache.conf.ObjectReference;
import com.norsanor.cache.impl.memory.LocalMemoryCacheImpl;

/** Configuration implementation Object. */
public class LocalCacheConfigurationImpl extends BaseCacheConfigurationImpl 
  implements LocalCacheConfiguration 
{
  private static final long serialVersionUID = 2901969488529235722L;
  
  private static final Class DEFAULT_IMPL_CLASS;
  
  static {
    DEFAULT_IMPL_CLASS = LocalMemoryCacheImpl.class;
  }
  
  /**
   * Installs the default descriptor with no class and hard references for both reading and
   * writing. For every class without its own descriptor, getClassDescriptor in the base class
   * hands out these same reference objects.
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
  
  private Class m_implClass = DEFAULT_IMPL_CLASS;
}
