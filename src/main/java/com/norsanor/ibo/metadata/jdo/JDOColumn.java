/*
 * Wraps a column element and gives typed access to its naming, mapping and SQL type attributes.
 * Integer attributes read as 0 when absent, so each has a has method to tell absence from an
 * explicit 0. allows-null is tri-state, and jdbc-type is converted through JDOJDBCType.
 */
package com.norsanor.ibo.metadata.jdo;

import org.w3c.dom.Element;

public class JDOColumn extends JDOExtendable implements JDOIndexable {

	public static final String ELEMENT_NAME = "column";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_TARGET = "target";
	
	private static final String ATTR_TARGET_FIELD = "target-field";

	private static final String ATTR_JDBC_TYPE = "jdbc-type";
	
	private static final String ATTR_SQL_TYPE = "sql-type";

	private static final String ATTR_LENGTH = "length";

	private static final String ATTR_SCALE = "scale";

	private static final String ATTR_ALLOWS_NULL = "allows-null";
	
	private static final String ATTR_DEFAULT_VALUE = "default-value";
	
	private static final String ATTR_INSERT_VALUE = "insert-value";
	
	/**
	 * Accepts any JDOExtendable as parent, not only a version.
	 */
	public JDOColumn( JDOExtendable jdoVersion, Element columnElement ) {
		super( jdoVersion, columnElement );
	}
	
	public void setName( String name ) {
		setAttributeValue( ATTR_NAME, name );
	}
	
	public String getName() {
		return getAttributeValue( ATTR_NAME );
	}

	public void setTarget( String target ) {
		setAttributeValue( ATTR_TARGET, target );
	}
	
	public String getTarget() {
		return getAttributeValue( ATTR_TARGET );
	}

	public void setTargetField( String targetField ) {
		setAttributeValue( ATTR_TARGET_FIELD, targetField );
	}
	
	public String getTargetField() {
		return getAttributeValue( ATTR_TARGET_FIELD );
	}

	/**
	 * Null removes the attribute, so getJdbcType returns null afterwards; otherwise the text form
	 * of the constant is stored.
	 */
	public void setJdbcType( JDOJDBCType jdbcType ) {
		if ( jdbcType == null )
			removeAttribute( ATTR_JDBC_TYPE );
		else
			setAttributeValue( ATTR_JDBC_TYPE, JDOJDBCType.toString( jdbcType ) );
	}
	
	public boolean hasJdbcType() {
		return isAttributeSpecified( ATTR_JDBC_TYPE );
	}
	
	/**
	 * parse is called only when the attribute is present, so absence gives null rather than an
	 * exception.
	 */
	public JDOJDBCType getJdbcType() {
		String jdbcType = getAttributeValue( ATTR_JDBC_TYPE );
		if ( jdbcType != null )
			return JDOJDBCType.parse( jdbcType );
		return null;
	}

	public boolean hasSqlType() {
		return isAttributeSpecified( ATTR_SQL_TYPE );
	}
	
	public void setSqlType( int sqlType ) {
		setIntAttribute( ATTR_SQL_TYPE, sqlType );
	}
	
	/**
	 * An absent sql-type reads as 0; hasSqlType tells that case apart from a stored 0.
	 */
	public int getSqlType() {
		return getIntAttribute( ATTR_SQL_TYPE, 0 );
	}

	public void setLength( int length ) {
		setIntAttribute( ATTR_LENGTH, length );
	}

	public boolean hasLength() {
		return isAttributeSpecified( ATTR_LENGTH );
	}
	
	/**
	 * Example: with no length attribute, getLength() is 0 and hasLength() is false; after
	 * setLength(0), getLength() is still 0 but hasLength() is true.
	 */
	public int getLength() {
		return getIntAttribute( ATTR_LENGTH, 0 );
	}

	public void setScale( int scale ) {
		setIntAttribute( ATTR_SCALE, scale );
	}

	public boolean hasScale() {
		return isAttributeSpecified( ATTR_SCALE );
	}

	public int getScale() {
		return getIntAttribute( ATTR_SCALE, 0 );
	}

	/**
	 * Returns null when allows-null is absent, otherwise the stored flag.
	 */
	public Boolean getAllowsNull() {
		return getBooleanObjectAttribute( ATTR_ALLOWS_NULL, null );
	}
	
	public void setAllowsNull( Boolean allowsNull ) {
		setBooleanObjectAttribute( ATTR_ALLOWS_NULL, allowsNull );
	}

	/**
	 * Stored as raw text; no conversion to the column's type is made.
	 */
	public void setDefaultValue( String defaultValue ) {
		setAttributeValue( ATTR_DEFAULT_VALUE, defaultValue );
	}

	public String getDefaultValue() {
		return getAttributeValue( ATTR_DEFAULT_VALUE );
	}

	public void setInsertValue( String insertValue ) {
		setAttributeValue( ATTR_INSERT_VALUE, insertValue );
	}

	public String getInsertValue() {
		return getAttributeValue( ATTR_INSERT_VALUE );
	}
}
