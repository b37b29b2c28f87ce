/*
 * Reads and writes the hidden optimistic lock value of a PersistenceCapable instance by reaching
 * its jdoStateManager field through reflection and calling the InstanceManager stored there. It
 * also loads classes through a chain of fallback class loaders and creates instances, turning
 * failures into coded runtime exceptions from ExceptionManager. The remaining helpers look up
 * fields, cast to PersistenceCapable and filter arrays by class, and they keep no state between
 * calls.
 */
package com.norsanor.ibo.core;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.state.InstanceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

/**
 * Reflection and class loading helpers for PersistenceCapable instances
 */
public class JDOUtilities {
	/**
	 * @param pc
	 *            PersistenceCapable instance
	 * @param value
	 *            new hidden lock value
	 */
	public static final void setOptimisticLockValue(PersistenceCapable pc,
			Object value) throws Exception {
		// findField searches the superclasses too, so a jdoStateManager declared in an enhanced
		// base class is still found.
		java.lang.reflect.Field jdoStateManagerField = findField(pc.getClass(),
				"jdoStateManager");
		// If no such field exists or the instance has no state manager yet, the call does nothing
		// and raises no error.
		if (jdoStateManagerField != null) {
			jdoStateManagerField.setAccessible(true);
			InstanceManager jdoIM = (InstanceManager) jdoStateManagerField
					.get(pc);
			if (jdoIM != null) {
				jdoIM.setField(HiddenField.LOCK, value, false);
			}
		}
	}

	/**
	 * @param pc
	 *            PersistenceCapable instance
	 * @return current hidden lock value of the PersistenceCapable instance
	 */
	public static final Object getOptimisticLockValue(PersistenceCapable pc)
			throws Exception {
		// Stays null when the field is missing or no state manager is attached, so callers cannot
		// tell that case apart from a stored null lock.
		Object value = null;

		java.lang.reflect.Field jdoStateManagerField = findField(pc.getClass(),
				"jdoStateManager");
		if (jdoStateManagerField != null) {
			jdoStateManagerField.setAccessible(true);
			InstanceManager jdoIM = (InstanceManager) jdoStateManagerField
					.get(pc);
			if (jdoIM != null) {
				value = jdoIM.getField(HiddenField.LOCK, false);
			}
		}
		return value;
	}

	/**
	 * Tries the loaders in a fixed order: cLoader if it is not null, then the plain Class.forName
	 * lookup, then the current thread's context loader, then the loader of cClass. Each attempt
	 * initializes the class, and the first success is returned at once. cClass's loader is tried
	 * only after the context loader fails. When every attempt fails, a runtime exception coded
	 * [IBO#2020] is thrown.
	 */
	public static final Class classForName(ClassLoader cLoader, Class cClass,
			String cName) {
		Class c = null;
		if (cLoader != null) {
			try {
				c = Class.forName(cName, true, cLoader);
				if (D.debugIBO)
					D.debug("IBO", "found class via cLoader: " + cName);
				return c;
			} catch (ClassNotFoundException e) {
			}
		}
		if (c == null) {
			try {
				c = Class.forName(cName);
				if (D.debugIBO)
					D.debug("IBO", "found class via Class.forName(cName): " + cName);
				return c;
			} catch (ClassNotFoundException e) {
				// now try with the calling Thread contextClassLoader
				try {
					c = Class.forName(cName, true, Thread.currentThread()
							.getContextClassLoader());
					if (D.debugIBO)
						D.debug("IBO", "found class via Thread: " + cName);
					return c;
				} catch (ClassNotFoundException e1) {
					if (c == null && cClass != null) {
						try {
							c = Class.forName(cName, true, cClass
									.getClassLoader());
							if (D.debugIBO)
								D.debug("IBO",
										"found class via cClass: " + cName);
							return c;
						} catch (ClassNotFoundException e2) {
						}
					}
				}
			}
		}
		if (c == null) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2020]", "class=" + cName);
		}
		return null;
	}

	/**
	 * Needs an accessible no-argument constructor; InstantiationException and
	 * IllegalAccessException are both wrapped into [IBO#2003].
	 */
	public static final Object newInstance(Class c) {
		try {
			return c.newInstance();
		} catch (InstantiationException e) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2003]", e, "class=" + c.getName());
		} catch (IllegalAccessException e) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2003]", e, "class=" + c.getName());
		}
	}

	/**
	 * A class that cannot be found fails with [IBO#2020] from classForName before instantiation is
	 * tried, while instantiation failures become [IBO#2003].
	 */
	public static final Object newInstance(ClassLoader cLoader, Class cClass,
			String cName) {
		try {
			Class c = classForName(cLoader, cClass, cName);
			return c.newInstance();
		} catch (InstantiationException e) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2003]", e, "class=" + cName);
		} catch (IllegalAccessException e) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2003]", e, "class=" + cName);
		}
	}

	public static final PersistenceCapable castToPersistenceCapable(Object pc) {
		// A null argument also fails the instanceof test and so raises [IBO#2010].
		if (!(pc instanceof PersistenceCapable)) {
			throw ExceptionManager.createRuntimeException("IBO",
					"[IBO#2010]", "pc=" + pc + " [internal="
							+ D.getClassNameAndHash(pc) + "]");
		}
		return (PersistenceCapable) pc;
	}

	/**
	 * Recurses up the superclass chain and returns null once it passes Object, so private and
	 * protected fields of any ancestor are found and made accessible.
	 */
	public static final Field findField(Class c, String fieldName) {
		if (c == null)
			return null;
		try {
			Field field = c.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			return findField(c.getSuperclass(), fieldName);
		}
	}

	public static final Field findPublicField(Class c, String fieldName) {
		try {
			// getField finds only public fields, inherited ones included, and any failure is
			// rethrown as [IBO#9999].
			return c.getField(fieldName);
		} catch (Exception e) {
			throw ExceptionManager.createRuntimeException("IBO", "[IBO#9999]",
					e, "cannot find field " + fieldName + " for class "
							+ c.getName());
		}
	}

	/**
	 * Keeps the input order. An exact class match is always kept, while a subclass, or an
	 * implementor when c is an interface, is kept only when includeSubclasses is true. A null
	 * array gives an empty list.
	 */
	public static Collection filterByBaseClass(PersistenceCapable[] pcs,
			Class c, boolean includeSubclasses) {
		List ret = new ArrayList();
		if (pcs != null) {
			for (int i = 0; i < pcs.length; i++) {
				PersistenceCapable pc = pcs[i];
				Class pcClass = pc.getClass();
				if (pcClass.equals(c))
					ret.add(pcs[i]);
				else if (c.isAssignableFrom(pcClass) && includeSubclasses)
					ret.add(pcs[i]);
			}
		}
		return ret;
	}
}
