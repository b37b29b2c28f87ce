package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

import java.util.Properties;

/**
 * Strategy for deriving database names. NamingRuleUtilities creates instances through a
 * no-argument constructor and does not call init.
 */
public interface NamingRule {

	/**
	 * Initialize the naming rule.
	 * 
	 * @param config
	 *            Configuration properties.
	 * @throws MetadataException
	 */
	void init(Properties config) throws MetadataException;

	/**
	 * Creates a database table name for a class name.
	 * 
	 * @param className
	 *            class name
	 * @return table name
	 */
	String createDBTableName(String className);

	/**
	 * Creates a database field name for some common sense.
	 * 
	 * @param fieldName
	 *            some common sense
	 * @return field name
	 */
	String createDBFieldName(String fieldName);

	/**
	 * Creates a lookup table name for a pair of table names (between which some
	 * many-to-many relation will connected in a database).
	 * 
	 * @param srcTableName
	 *            Source table name of a pair.
	 * @param dstTableName
	 *            Destination table name of a pair.
	 * @return Lookup table name
	 */
	String createDBLookupTableName(String srcTableName, String dstTableName);

	/**
	 * Creates a reference field name for a pair of table and field names
	 * (between which some reference relation will connected in a database).
	 * When a table and a field are a destination pair.
	 * 
	 * @param dstTableName
	 *            Destination table name of a pair
	 * @param dstFieldName
	 *            Destination field name of a pair
	 * @return Reference field name
	 */
	String createDBReferenceFieldName(String dstTableName, String dstFieldName);

}
