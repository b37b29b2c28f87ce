/*
 * Base for enumeration values identified by a code and a text, plus static helpers that resolve
 * enum instances. Each enum class gets one ClassState, found by class name in a shared
 * synchronized map, which holds the EnumFactory registered through setFactory. getCastValue uses
 * that factory to turn an Integer key into an instance. getInstance resolves a
 * "ClassName.CONSTANT" description by reflection, accepting Identifiable classes or subclasses of
 * java.lang.Enum.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.mapping.EnumFactory;
import com.norsanor.ibo.mapping.Identifiable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEnum
    implements
    Identifiable {

  /**
   * Returns null rather than throwing for a null value, a null class, a non-Integer value, a
   * missing factory or a failing lookup; for example Integer 3, for a class with a registered
   * factory, yields getObjectForKey(3).
   */
  public static Object getCastValue(Object in, Class c) {
	if (in == null) return null;
	if (c == null) return null;
	if (!(in instanceof Integer)) return null;
	try {
	  Object factory = getFactory(c);
	  if (factory == null) {
		if (D.debugIBO_DATASTORE)
		  D.debug("IBO.DATASTORE",
				  "no enum factory found for " + c);
		return null;
	  }
	  if (! (factory instanceof EnumFactory)) return null;
	  return ( (EnumFactory) factory).getObjectForKey(in);
	} catch (Exception ex) {
	  if (D.debugIBO_DATASTORE)
		D.debug("IBO.DATASTORE",
				"could not cast value. reason: " + ex.getMessage());
	  return null;
	}
  }

  public static final EnumFactory getFactory(Class clazz) {
	// Creates an empty ClassState on the first lookup, so the result is null until setFactory has
	// run for the class.
	return ClassState.instance(clazz).factory;
  }

  /**
   * Splits at the last dot: for "a.b.Color.RED" the class is "a.b.Color" and the field is "RED".
   * Input without a dot, an unresolvable class or field, or any exception yields null.
   */
  public static Object getInstance(String description) {
	if (description == null) return null;
	description = description.trim();
	try {
	  int lastIdx = description.lastIndexOf(".");
	  if (lastIdx == -1) return null;
	  String className = description.substring(0, lastIdx);
	  String instanceName = description.substring(lastIdx + 1);
	  Class c = JDOUtilities.classForName(
		  AbstractEnum.class.getClassLoader(),
		  null, className);
	  if (!DevUtils.implementsInterface(c,
										Identifiable.class)) {
		// otherwise accept only subclasses of java.lang.Enum
		try {
		  Class enumClass = Class.forName("java.lang.Enum");
		  boolean found = false;
		  // Walks up the superclass chain comparing names; only the ancestors are checked, not the
		  // class itself.
		  for (Class workClass = c; workClass != null; ) {
			Class superClass = workClass.getSuperclass();
			if (superClass == null) break;
			if (superClass.getName().equals(enumClass.getName())) {
			  found = true;
			  break;
			}
			workClass = superClass;
		  }
		  if (!found) return null;
		} catch (Exception ex) {
		  ex.printStackTrace();
		  return null;
		}
	  }
	  Field f = JDOUtilities.findField(c, instanceName);
	  // Reads a static field, which is why the target object is null.
	  return f.get(null);
	} catch (Exception ex) {
	  if (D.debugIBO_DATASTORE)
		D.debug("IBO.DATASTORE",
				"could not read value. reason: " + ex.getMessage());
	  return null;
	}
  }

  public static final void setFactory(Class clazz, EnumFactory aFactory) {
	ClassState.instance(clazz).factory = aFactory;
  }

  private ClassState classState;
  private Object code;
  private String text;

  protected AbstractEnum(Object code, String text) {
	// This state is shared with every other instance of the same runtime class.
	classState = AbstractEnum.ClassState.instance(this.getClass());
	this.code = code;
	this.text = text;
  }

  protected AbstractEnum(int code, String text) {
	this(new Integer(code), text);
  }

  public final Object getCode() {
	return code;
  }

  public Object getId() {
	return getCode();
  }

  public final String getText() {
	return text;
  }

  final ClassState getTypeManager() {
	return classState;
  }

  public final String toString() {
	return text;
  }

  private static final class ClassState {
	static final Map instances = new HashMap();

	/**
	 * Keyed by class name, so classes with equal names from different loaders share one state.
	 */
	static synchronized ClassState instance(Class clazz) {
	  String fullClassName = clazz.getName();
	  ClassState ret = (ClassState) instances.get(fullClassName);
	  if (ret == null) {
		ret = new ClassState();
		instances.put(fullClassName, ret);
	  }
	  return ret;
	}

	EnumFactory factory;

	ClassState() {
	}
  }
}
