package com.norsanor.cache.conf;

/**
 * Clone settings for a described class: a factory class, a factory method name and a java-clone
 * flag.
 */
public interface CloneMethod {

  public void setFactoryClass(Class factoryClass);

  public Class getFactoryClass();

  public void setFactoryMethod(String factoryMethod);

  public String getFactoryMethod();

  public void setJavaClone(boolean javaClone);

  public boolean isJavaClone();

}
