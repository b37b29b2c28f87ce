package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;

import java.util.Properties;

/**
 * Builds database names by putting a prefix before the upper-cased Java name and cutting the
 * result to a configured maximum length. The defaults are the "T" and "F" prefixes and 30
 * characters.
 */
public class PrefixNamingRule implements NamingRule
{
	public static final String RULE_NAME = "prefix";
	public static final String SOURCE_LOOKUP_PREFIX = "SRC";
	public static final String DESTINATION_LOOKUP_PREFIX = "DST";

	public static final String MAX_TABLE_NAME_LENGTH_PROPERTY = "max-table-name-length";
	public static final String MAX_FIELD_NAME_LENGTH_PROPERTY = "max-field-name-length";
	public static final String FIELD_PREFIX_PROPERTY = "field-prefix";
	public static final String TABLE_PREFIX_PROPERTY = "table-prefix";

	public static final String DEFAULT_FIELD_PREFIX = "F";
	public static final String DEFAULT_TABLE_PREFIX = "T";
	public static final int DEFAULT_MAX_TABLE_NAME_LENGTH = 30;
	public static final int DEFAULT_MAX_FIELD_NAME_LENGTH = 30;

	private int maxTableNameLength = DEFAULT_MAX_TABLE_NAME_LENGTH;
	private int maxFieldNameLength = DEFAULT_MAX_FIELD_NAME_LENGTH;
	private String tablePrefix = DEFAULT_TABLE_PREFIX;
	private String fieldPrefix = DEFAULT_FIELD_PREFIX;

	/**
	 * Initialize this naming rule. Reads configuration properties.
	 *
	 * @param aProperties - some properties/options applied to configure the rule
	 *
	 * @throws MetadataException - in case of a problem with the configuration
	 */
	public void init(
			Properties aProperties) throws MetadataException
	{
		// An absent property keeps the current value. A non-numeric length fails with MDEX#10010,
		// but any setting read before it has already been applied.
		try
		{
			String value = null;
			value = aProperties.getProperty(MAX_TABLE_NAME_LENGTH_PROPERTY);
			if(value != null)
			{
				maxTableNameLength = Integer.parseInt(value);
			}
			value = aProperties.getProperty(MAX_FIELD_NAME_LENGTH_PROPERTY);
			if(value != null)
			{
				maxFieldNameLength = Integer.parseInt(value);
			}

			value = aProperties.getProperty(TABLE_PREFIX_PROPERTY);
			if(value != null)
			{
				this.tablePrefix = value;
			}
			value = aProperties.getProperty(FIELD_PREFIX_PROPERTY);
			if(value != null)
			{
				this.fieldPrefix = value;
			}
		}
		catch(Exception ex)
		{
			throw MetadataException.create("[MDEX#10010]",ex);
		}
	}

	/**
	 * Creates a database table name belonging to a specified Java class.
	 *
	 * @param fullClassName - the name of the Java class the table represents
	 * @return - the database table name
	 */
	public String createDBTableName(
			String fullClassName)
	{
		// Only the extracted class name is upper-cased, not the prefix.
		return correctTableName(tablePrefix+DevUtils.extractClassName(fullClassName).toUpperCase());
	}

	/**
	 * Creates a database field name belonging to a specified Java class field.
	 *
	 * @param fieldName - the name of the Java field the table field represents
	 * @return - the database field name
	 */
	public String createDBFieldName(
			String fieldName)
	{
		// With the defaults, field "name" gives "FNAME".
		return correctFieldName(fieldPrefix+fieldName.toUpperCase());
	}

	/**
	 * Creates a look-up table name connecting the two tables
	 *
	 * @param srcTableName - source table name
	 * @param dstTableName - destination table name
	 * @return the look-up table name
	 */
	public String createDBLookupTableName(
			String srcTableName, String dstTableName)
	{
		// Both table names are joined as given, with no prefix and no case change. For example
		// "TORDER" and "TITEM" give "TORDER_TITEM".
		return correctTableName(srcTableName + '_' + dstTableName);
	}

	/**
	 * Creates a reference field name representing a relation between two objects
	 *
	 * @param dstDBTableName - destination database table name
	 * @param dstDBFieldName - destination database field name
	 * @return the name of the reference field
	 */
	public String createDBReferenceFieldName(
			String dstDBTableName, String dstDBFieldName)
	{
		// With the default prefix, table "TITEM" and field "FID" give "FTITEM_FID".
		return correctFieldName(fieldPrefix+dstDBTableName+'_'+dstDBFieldName);
	}

	/**
	 * Keeps only the first maxTableNameLength characters, so two long names that share that start
	 * come out equal. The limit must not be negative, or substring throws for every name.
	 */
	private String correctTableName(
			String aName)
	{
		if( aName.length()>maxTableNameLength )
		{
			return aName.substring(0, maxTableNameLength);
		}
		return aName;
	}

	/**
	 * Cuts like correctTableName but uses maxFieldNameLength. With the default, a 36-character
	 * name keeps its first 30 characters.
	 */
	private String correctFieldName(
			String aName)
	{
		if( aName.length()>maxFieldNameLength )
		{
			return aName.substring(0, maxFieldNameLength);
		}
		return aName;
	}

}
