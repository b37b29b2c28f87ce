package com.norsanor.ibo.mapping.jdbc;

import java.util.Properties;

/**
 * Interface for a Inheritance Class Provider. 
 *
 */
public interface InheritanceClassProvider {
	/**
	 * getClassForId and getIdForClass convert in opposite directions between the stored
	 * inheritance id and its class.
	 */
	public void init(InheritanceDescriptor desc, Properties properties);
	public Class getClassForId(Object id);
	public Object getIdForClass(Class clazz);
	/**
	 * Returns the SQL Type (int) of the inheritance column 
	 * @return the type
	 */
	public int getSQLType();
	/**
	 * Returns the Java Type (Class) of the inheritance ID (for Java usage)
	 * @return the type
	 */
	public Class getJavaType();
}
