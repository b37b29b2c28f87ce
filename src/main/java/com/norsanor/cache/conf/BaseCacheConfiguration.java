package com.norsanor.cache.conf;

import java.io.Serializable;

/**
 * Settings shared by local and shared cache configurations: an enabled flag, the implementation
 * class, per-class ClassDescriptors with a default used when none matches, and named ConfProperty
 * entries. getProperty returns null for an unknown name.
 */
public interface BaseCacheConfiguration extends Serializable {

  /**
   * Configures the shared cache depending on the enabled flag
   * the calls to the cache will be passed to the cache
   * @param enabled true if the cache should be enabled
   */
  public void setEnabled(boolean enabled);

  /**
   * Indicates if the Cache is enabled and can be used
   * @return true if the cache is enabled
   */
  public boolean isEnabled();

  /**
   * @return the Cache Implementation Class
   */
  public Class getImplClass();

  /**
   * @param cacheImplClass the Cache Imlementation Class
   */
  public void setImplClass(Class cacheImplClass);

  /**
   * @return the default ClassDescriptor
   */
  public ClassDescriptor getDefaultClassDescriptor();

  /**
   * @param defaultClassDescriptor the ClassDescriptor that is used if no ClassDescriptor
   * can be found in the configuration
   */
  public void setDefaultClassDescriptor(ClassDescriptor defaultClassDescriptor);

  /**
   * @param classDescriptor the ClassDescriptor
   */
  public void addClassDescriptor(ClassDescriptor classDescriptor);

  /**
   * @param classDescriptor the ClassDescriptor
   */
  public void removeClassDescriptor(ClassDescriptor classDescriptor);

  /**
   * @param clazz the class of the ClassDescriptor
   * @return the ClassDescriptor
   */
  public ClassDescriptor getClassDescriptor(Class clazz);

  /**
   * Adds a property to the Configuration.
   *
   * @param configurationProperty the Property
   */
  public void addProperty(final ConfProperty configurationProperty);

  /**
   * @param propName the name of the property
   * @return the Property identified by the name, <code>null</code> if the property cannot be found
   */
  public ConfProperty getProperty(final String propName);

  /**
   * Removes the ConfProperty.
   *
   * @param configurationProperty the property that should be removed
   */
  public void removeProperty(final ConfProperty configurationProperty);

  /**
   * @return an Array of all Properties
   */
  public ConfProperty[] getProperties();

}
