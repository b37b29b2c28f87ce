package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;

import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Default inheritance class provider ("default" and "classname"). The discriminator of a class is
 * the id given for it in the inheritance descriptor, or else its fully qualified class name. It
 * also works when init is never called; then only class names are used.
 */
public class ClassNameInheritanceClassProvider implements InheritanceClassProvider {

	private InheritanceDescriptor desc;

	public ClassNameInheritanceClassProvider() {
	}

	public void init(InheritanceDescriptor desc, Properties properties) {
		this.desc = desc;
	}

	/**
	 * Looks the id up among the subclass ids of the descriptor; an id not found there is taken as
	 * a class name. Returns null when no class can be resolved.
	 */
	public Class getClassForId(Object id) {
		if (id == null) return null;
		if (desc != null) {
			for (Iterator it = desc.getSubClassDescriptions().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (id.equals(entry.getValue())) return (Class) entry.getKey();
			}
		}
		try {
			return JDOUtilities.classForName(null, null, id.toString());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public Object getIdForClass(Class clazz) {
		if (desc != null) {
			Object id = desc.getSubClassDescriptions().get(clazz);
			if (id != null) return id;
		}
		return clazz.getName();
	}

	public int getSQLType() {
		return Types.VARCHAR;
	}

	public Class getJavaType() {
		return String.class;
	}
}
