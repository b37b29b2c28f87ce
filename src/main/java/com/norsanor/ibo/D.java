/*
 * Holds the logging switches for the IBO layer, with one trio per category: a public-log flag, a
 * debug flag and the dotted category name, where "IBO" is the shortest name. The flags start false
 * and are not final, so code elsewhere can switch them at runtime. Loading the class registers it
 * with LogHelper through the static initializer. Two static helpers format objects for log text,
 * treating a Class argument as the class it stands for.
 */
package com.norsanor.ibo;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LogHelper;

public class D extends DBase {
	/**
	 * The first of the per-category trios; every category below keeps the same order of public-log
	 * flag, debug flag and name constant.
	 */
	public static boolean publicLogIBO_CONF = false;
	public static boolean debugIBO_CONF = false;
	public static final String IBO_CONF = "IBO.CONF";
	public static boolean publicLogIBO_CORE = false;
	public static boolean debugIBO_CORE = false;	
	public static final String IBO_CORE = "IBO.CORE";
	public static boolean publicLogIBO_JDO_TX = false;
	public static boolean debugIBO_JDO_TX = false;	
	public static final String IBO_JDO_TX = "IBO.JDO.TX";
	public static boolean publicLogIBO_NAMING = false;
	public static boolean debugIBO_NAMING = false;	
	public static final String IBO_NAMING = "IBO.NAMING";
	public static boolean publicLogIBO_TRANSFER = false;
	public static boolean debugIBO_TRANSFER = false;	
	public static final String IBO_TRANSFER = "IBO.TRANSFER";
	public static boolean publicLogIBO_SQL = false;
	public static boolean debugIBO_SQL = false;	
	public static final String IBO_SQL = "IBO.SQL";
	public static boolean publicLogIBO_PMFACTORY = false;
	public static boolean debugIBO_PMFACTORY = false;	
	public static final String IBO_PMFACTORY = "IBO.PMFACTORY";
	public static boolean publicLogIBO_PM = false;
	public static boolean debugIBO_PM = false;	
	public static final String IBO_PM = "IBO.PM";
	public static boolean publicLogIBO_STATE = false;
	public static boolean debugIBO_STATE = false;
	public static final String IBO_STATE = "IBO.STATE";
	public static boolean publicLogIBO_DATASTORE = false;
	public static boolean debugIBO_DATASTORE = false;	
	public static final String IBO_DATASTORE = "IBO.DATASTORE";
	public static boolean publicLogIBO_DATASTORE_JDBC = false;
	public static boolean debugIBO_DATASTORE_JDBC = false;	
	public static final String IBO_DATASTORE_JDBC = "IBO.DATASTORE.JDBC";
	public static boolean publicLogIBO_MAPPING = false;
	public static boolean debugIBO_MAPPING = false;	
	public static final String IBO_MAPPING = "IBO.MAPPING";
	public static boolean publicLogIBO_FETCHGROUP = false;
	public static boolean debugIBO_FETCHGROUP = false;	
	public static final String IBO_FETCHGROUP = "IBO.FETCHGROUP";
	public static boolean publicLogIBO_MAPPING_JDBC = false;
	public static boolean debugIBO_MAPPING_JDBC = false;	
	public static final String IBO_MAPPING_JDBC = "IBO.MAPPING.JDBC";
	public static boolean publicLogIBO_DBSUPPORT_INTERNAL = false;
	public static boolean debugIBO_DBSUPPORT_INTERNAL = false;	
	public static final String IBO_DBSUPPORT_INTERNAL = "IBO.DBSUPPORT.INTERNAL";
	public static boolean publicLogIBO_RM_JDBC = false;
	public static boolean debugIBO_RM_JDBC = false;	
	public static final String IBO_RM_JDBC = "IBO.RM.JDBC";
	public static boolean publicLogIBO_QUERY = false;
	public static boolean debugIBO_QUERY = false;	
	public static final String IBO_QUERY = "IBO.QUERY";
	public static boolean publicLogIBO_QUERY_JDBC = false;
	public static boolean debugIBO_QUERY_JDBC = false;	
	public static final String IBO_QUERY_JDBC = "IBO.QUERY.JDBC";
	public static boolean publicLogIBO_QUERY_MEMORY = false;
	public static boolean debugIBO_QUERY_MEMORY = false;	
	public static final String IBO_QUERY_MEMORY = "IBO.QUERY.MEMORY";
	public static boolean publicLogIBO_QUERY_MEMORYPLAN = false;
	public static boolean debugIBO_QUERY_MEMORYPLAN = false;	
	public static final String IBO_QUERY_MEMORYPLAN = "IBO.QUERY.MEMORYPLAN";
	public static boolean publicLogIBO_JTA = false;
	public static boolean debugIBO_JTA = false;	
	public static final String IBO_JTA = "IBO.JTA";
	public static boolean publicLogIBO_RM = false;
	public static boolean debugIBO_RM = false;	
	public static final String IBO_RM = "IBO.RM";
	public static boolean publicLogIBO_LOCK = false;
	public static boolean debugIBO_LOCK = false;
	public static final String IBO_LOCK = "IBO.LOCK";
	public static boolean publicLogIBO_THREAD = false;
	public static boolean debugIBO_THREAD = false;	
	public static final String IBO_THREAD = "IBO.THREAD";
	public static boolean publicLogIBO_OID = false;
	public static boolean debugIBO_OID = false;	
	public static final String IBO_OID = "IBO.OID";
	public static boolean publicLogIBO = false;
	public static boolean debugIBO = false;	
	public static final String IBO = "IBO";
	
	static {
		// This block follows all the field initializers, so by the time the class is registered
		// every flag and name already holds its starting value.
		LogHelper.registerDebugClass(D.class);
		
	}

	/**
	 * Returns the name of the class of an object.
	 *
	 * @param object the object
	 * @return the name of the class of the object; <code>null</code> when objects is <code>null</code>
	 */
	public static String getClassName(Object object) {
		// A null argument returns null instead of throwing, so callers can pass possibly missing
		// values straight into log text.
		if (object == null) {
			return null;
		}
		// A Class argument reports the class it represents, so getClassName(String.class) and
		// getClassName("x") both return "java.lang.String" rather than the first giving
		// "java.lang.Class".
		if (object instanceof Class) {
			return ((Class) object).getName();
		}
		return object.getClass().getName();
	}

	/**
	 * Returns the name and the hash of the class of an object.
	 *
	 * @param object the object
	 * @return String in the format [classname]@[hash];
	 *         <code>null</code> when objects is <code>null</code>
	 */
	public static String getClassNameAndHash(Object object) {
		if (object == null) {
			return null;
		}
		// For a Class argument the hash is taken from the Class object itself, not from any
		// instance of it.
		if (object instanceof Class) {
			return "" + ((Class) object).getName() + "@" +
				Integer.toHexString(object.hashCode());
		}
		// For other objects the hash comes from their own hashCode, which the class may override;
		// a hashCode of 255 prints as "@ff".
		return "" + object.getClass().getName() + "@" +
			Integer.toHexString(object.hashCode());
	}

}
