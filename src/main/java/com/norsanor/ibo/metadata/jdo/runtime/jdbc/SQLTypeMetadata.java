package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

/**
 * This class' instances hold all information about a transfer
 * type used in the database. This is typically included as JDO extension
 * with the mapping of the field/attribute it applies to.
 */
public class SQLTypeMetadata
{
	/**
	 * -1 marks a dimension that was not given.
	 */
	public static final int UNDEFINED_LENGTH = -1;
	public static final int UNDEFINED_PRECISION = -1;
	public static final int UNDEFINED_SCALE = -1;

	public static final String EXT_LENGTH = "length";
	public static final String EXT_PRECISION = "precision";
	public static final String EXT_SCALE = "scale";
	public static final String EXT_FORMAT = "format";

	/**
	 * The combined type
	 */
	private SQLType sqlType;
	/**
	 * The (maximum) length an instance needs on a database
	 */
	private int length;
	/**
	 * The precision of numbers
	 */
	private int precision;
	/**
	 * The scale of numbers
	 */
	private int scale;
	/**
	 * The specific format to be used when settings/retrieving the value
	 * in the database. Depends on the SQL type.
	 */
	private String format;

	/**
	 * Constructor creating an instance with an undefined SQL type and
	 * undefined length/precision.
	 *
	 * @see java.sql.Types
	 */
	public SQLTypeMetadata()
	{
		this(new SQLType());
	}

	/**
	 * Constructor creating an instance with a specified
	 * SQL type but undefined length/precision.
	 *
	 * @param type - the SQL type
	 *
	 * @see java.sql.Types
	 */
	public SQLTypeMetadata(SQLType type)
	{
		sqlType = type;
		length = UNDEFINED_LENGTH;
		precision = UNDEFINED_PRECISION;
		// Format stays null in this form.
		scale = UNDEFINED_SCALE;
	}

	/**
	 * Constructor creating an instance from the specified JDO extension
	 *
	 * @see java.sql.Types
	 */
	public SQLTypeMetadata(JDOExtension extension) throws MetadataException
	{
		// The extension's own value names the type, as parsed by SQLType.parse. Length, precision
		// and scale come from nested "ssibo" extensions.
		sqlType = SQLType.parse(extension.getValue());
		length = parseInt(extension.getExtensionValue("ssibo", EXT_LENGTH), UNDEFINED_LENGTH);
		precision = parseInt(extension.getExtensionValue("ssibo", EXT_PRECISION), UNDEFINED_PRECISION);
		scale = parseInt(extension.getExtensionValue("ssibo", EXT_SCALE), UNDEFINED_SCALE);
		format = extension.getExtensionValue("ssibo", EXT_FORMAT);
	}

	/**
	 * This method returns the SQL type of the instance without any additional
	 * rules.
	 *
	 * @return the SQL type
	 * @see java.sql.Types
	 */
	public SQLType getType()
	{
		return sqlType;
	}

	/**
	 * This function returns the defined length value for this field/attribute type.
	 *
	 * @return the defined length, or UNDEFINED_LENGTH if not defined
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * This function returns the defined precision value for this field/attribute type.
	 *
	 * @return the defined precision, or UNDEFINED_PRECISION if not defined
	 */
	public int getPrecision()
	{
		return precision;
	}

	/**
	 * This function returns the defined scale value for this field/attribute type.
	 *
	 * @return the defined scale, or UNDEFINED_SCALE if not defined
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Returns the defined format; depends on the SQL type.
	 *
	 * @return the format, or null
	 */
	public String getFormat()
	{
		return format;
	}

	/**
	 * Integer.parseInt also throws NumberFormatException for null, so a missing or non-numeric
	 * value yields the default. Negative numbers are accepted as given.
	 */
	private int parseInt(String aValue, int defaultValue)
	{
		try
		{
			return Integer.parseInt(aValue);
		}
		catch( NumberFormatException ex )
		{
			return defaultValue;
		}
	}
}
