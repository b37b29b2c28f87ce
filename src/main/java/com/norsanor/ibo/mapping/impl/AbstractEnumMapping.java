package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.EnumFactory;
import com.norsanor.ibo.mapping.EnumMapping;
import com.norsanor.ibo.mapping.Identifiable;

import java.lang.reflect.Method;

import javax.jdo.JDOException;

/**
 * Maps enumeration fields to stored keys via an EnumFactory.
 */
public abstract class AbstractEnumMapping
    extends AbstractValueMapping
    implements EnumMapping {
  /**
   * Blank names are ignored and keep the current factory. The named class needs a public static
   * no-argument getInstance. Failures surface as JDOException.
   */
  public void setEnumFactoryName(String name) {
	if (name == null || name.trim().length() == 0) return;
	try {
	  Class enumFactoryClass = JDOUtilities.classForName(null, null, name);
	  Method m = enumFactoryClass.getMethod("getInstance",
											  null);
	  Object ret = m.invoke(null, null);
	  enumFactory = (EnumFactory) ret;
	} catch (Exception ex) {
	  throw new JDOException("Exception while factory creation", ex);
	}
  }

  /**
   * Uses the factory registered with AbstractEnum.setFactory; it becomes null if none was
   * registered for that class.
   */
  public void setEnumClassName(String name) {
	if (name == null || name.trim().length() == 0) return;
	try {
	  Class enumClass = JDOUtilities.classForName(null,null,name);
	  enumFactory = AbstractEnum.getFactory(enumClass);
	} catch (Exception ex) {
	  throw new JDOException("Exception while factory creation", ex);
	}
  }

  /**
   * Identifiable gives its id, a Java enum gives its constant name, and anything else or any
   * reflection failure gives null.
   */
  public Object getEnumKey(Object en) {
	if (en == null) return null;
	if (en instanceof Identifiable)
	  return ( (Identifiable) en).getId();
	try {
	  Class enumClass = Class.forName("java.lang.Enum");
	  if (!enumClass.isAssignableFrom(en.getClass())) return null;
	  Method m = enumClass.getDeclaredMethod("name");
	  if (m == null) return null;
	  return m.invoke(en);
	} catch (Exception ex) {
	  return null;
	}
  }

  public Object getEnum(Object key) {
	// Checked before the null key, so a missing factory fails even for null input.
	if (enumFactory == null)
	  throw new IllegalStateException("AttributeEnumMapping: no enumFactory set");
	if (key == null) return null;
	return enumFactory.getObjectForKey(key);
  }
  
 /**
* Converts value retrieved from field <code>input</code> to 
* a field converted value.
* 
* @param input the field with the raw value .
* @return the converted field value.
*/
public Object convertFromDataStore(Object input){
	Object in = input;
	ExchangeOperation exchOp = getExchangeOperation();
	// The exchange operation runs before the key lookup; convertToDataStore uses the reverse
	// order.
	if (exchOp != null) in = exchOp.fromDatabase(in);
	return getEnum(in);
}


/**
* Converts raw value of field <code>input</code> to 
* an database converted value.
* 
* @param input the field with the raw value .
* @return the converted database value.
*/
public Object convertToDataStore(Object input){
	Object out = getEnumKey(input);
	ExchangeOperation exchOp = getExchangeOperation();
	if (exchOp != null) out = exchOp.toDatabase(out);
	return out;
}

  private EnumFactory enumFactory;
}
