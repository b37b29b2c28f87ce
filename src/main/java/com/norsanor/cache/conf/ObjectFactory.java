package com.norsanor.cache.conf;

import com.norsanor.cache.impl.ClassDescriptorImpl;
import com.norsanor.cache.impl.ConfPropertyImpl;
import com.norsanor.cache.impl.ObjectReferenceImpl;

/**
 * Static factory methods that return the cache.impl implementations of the configuration
 * interfaces.
 */
public class ObjectFactory {

  public static ConfProperty newConfigurationProperty(String name){
    return new ConfPropertyImpl(name);
  }

  public static ClassDescriptor newClassDescriptor(Class pcClass){
    // Each descriptor gets two separate, newly created ObjectReference instances rather than one
    // shared instance.
    return new ClassDescriptorImpl(pcClass, newObjectReference(), newObjectReference());
  }

  public static ObjectReference newObjectReference(){
  	return new ObjectReferenceImpl();
  }

}
