/*
 * Holds the settings that local and shared cache configurations have in common: an enabled flag, a
 * default class descriptor, per-class descriptors keyed by Class, and named properties keyed by
 * name. getClassDescriptor falls back to the default descriptor, so a subclass must install one
 * before any lookup. Both concrete subclasses do this in their constructors.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.conf.BaseCacheConfiguration;
import com.norsanor.cache.conf.ClassDescriptor;
import com.norsanor.cache.conf.ConfProperty;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCacheConfigurationImpl implements BaseCacheConfiguration
{
  public boolean isEnabled()                { return m_enabled; }
  public void    setEnabled(boolean enabled) { m_enabled = enabled; }
  
  public ClassDescriptor getDefaultClassDescriptor()           { return m_cdDefault; }
  public void            setDefaultClassDescriptor(ClassDescriptor cd)  { m_cdDefault = cd; }
  
  /**
   * Keyed by the descriptor's Class, which is the same key getClassDescriptor looks up. Adding a
   * second descriptor for the same class replaces the first.
   */
  public void addClassDescriptor(ClassDescriptor cd)    { m_classDescriptors.put(cd.getClassName(), cd); }
  public void removeClassDescriptor(ClassDescriptor cd) { m_classDescriptors.remove(cd); }
  
  /** Get the cd for a given class. If no cd defined for this class,
   *  the default cd is cloned and returned */
  public ClassDescriptor getClassDescriptor(Class c)
  {
    ClassDescriptor cd = (ClassDescriptor) m_classDescriptors.get(c);
    
    // The new descriptor reuses the default's read and write reference objects rather than copies
    // of them. Changing one of those references later therefore changes it for the default and for
    // every class created this way. The descriptor is stored, so later calls for the same class
    // return this instance.
    if (cd == null)
    {
      cd = new ClassDescriptorImpl(c, m_cdDefault.getReadReference(),
                                       m_cdDefault.getWriteReference());
      m_classDescriptors.put(c, cd);
    }
    
    return cd;
  }

  public void addProperty(ConfProperty    p) { m_confProperties.put(p.getName(), p);}
  public ConfProperty getProperty(String name) { return (ConfProperty) m_confProperties.get(name);}
  public void removeProperty(ConfProperty p) { m_confProperties.remove(p.getName()); }

  public ConfProperty[] getProperties() 
  {
    return (ConfProperty[]) m_confProperties.values().toArray(new ConfProperty[0]);
  }
  
  private static final boolean DEFAULT_ENABLED = true;
  
  private ClassDescriptor m_cdDefault;
  private Map m_classDescriptors = new HashMap();
  private Map m_confProperties = new HashMap();

  private boolean m_enabled = DEFAULT_ENABLED;
}
