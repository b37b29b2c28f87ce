/*
 * Wraps a JDBC type code and translates it to and from a name through one class-wide registry. The
 * registry is filled once at class load, first from a sqltypes.properties resource beside this
 * class and then from the public constants of java.sql.Types, so a Types constant replaces a file
 * entry with the same name. Instances hold the code, or null for undefined, while parse, setName
 * and getName translate through the registry. defineSQLType and undefineSQLType change that
 * registry at runtime for every instance.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class represents a SQL type the object handles.
 * The provided transfer types are defined in java.sql.Types.
 *
 * @see java.sql.Types
 */
@SuppressWarnings({"ALL"})
public class SQLType
{
	/**
	 * This value is used as a marker for undefined type.
	 */
	public static final int UNDEFINED = Integer.MAX_VALUE;


	// Null means undefined; getValue reports it as UNDEFINED, and setValue(UNDEFINED) stores null
	// again.
	private Integer m_value;

	/** The known SQL types determined in a file or from the runtime */
	private static Map knownSQLTypes = new HashMap();
	static
	{
		InputStream is = getSQLType().getResourceAsStream("sqltypes.properties");
		// A missing resource is skipped, and the Types constants below are still loaded.
		if( is != null )
		{
			try
			{
				try
				{
					Properties props = new Properties();
					props.load(is);
					for(Iterator it = props.keySet().iterator(); it.hasNext();)
					{
						String name = (String)it.next();
						// A value that is not an integer throws here and ends this loop, so later
						// file entries are not loaded; the error is only printed.
						knownSQLTypes.put(name, new Integer(Integer.parseInt(props.getProperty(name))));
					}
				}
				finally
				{
					is.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try
		{
			Class clazz = getSQLTypesClass();
			Field[] fields = clazz.getFields();
			for(int i=0; i<fields.length; i++)
			{
				// getInt(null) reads each static constant, and put replaces any file entry with
				// the same name.
				knownSQLTypes.put(fields[i].getName(), new Integer(fields[i].getInt(null)));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public SQLType()
	{
		m_value = null;
	}

	public SQLType(String name) throws MetadataException
	{
		setName(name);
	}

	public SQLType(int value)
	{
		setValue(value);
	}

	public void setName(
			String aName) throws MetadataException
	{
		// Unknown names are rejected rather than left undefined.
		Integer tmp = getSQLTypeValue(aName);
		if( tmp == null )
		{
			throw MetadataException.create("[MDEX#10020]", new Object[]{aName});
		}
		m_value = tmp;
	}

	public String getName()
	{
		// Undefined instances look up UNDEFINED, which gives null unless some entry uses that
		// code.
		return getSQLTypeName(getValue());
	}

	public void setValue(
			int aValue)
	{
		if(aValue!=UNDEFINED)
		{
			m_value = new Integer(aValue);
		}
		else
		{
			m_value = null;
		}
	}

	public int getValue()
	{
		if( m_value != null )
		{
			return m_value.intValue();
		}
		return UNDEFINED;
	}

	public String toString()
	{
		String s = getName();
		if(s != null)
		{
			return s;
		}
		else if(m_value != null)
		{
			return m_value.toString();
		}
		else
		{
			return "";
		}
	}

	public static SQLType parse(
			String aString) throws MetadataException
	{
		SQLType value;
		// Null or empty gives an undefined type; a numeric string such as "12" becomes code 12
		// with no registry check, and any other string must be a registered name or setName
		// throws.
		if( aString == null || aString.length() == 0 )
		{
			value = new SQLType();
		}
		else
		{
			try
			{
				int i = Integer.parseInt(aString);
				value = new SQLType(i);
			}
			catch( NumberFormatException nfex )
			{
				value = new SQLType(aString);
			}
		}
		return value;
	}

	public synchronized static String[] getSQLTypeNames()
	{
		Map types = getSQLTypes();
		return (String[]) types.keySet().toArray(new String[types.size()]);
	}

	public synchronized static String getSQLTypeName(
			int aValue)
	{
		Map types = getSQLTypes();
		// The reverse lookup scans every entry; if several names share a code, the one HashMap
		// iteration reaches first is returned, and null if none matches.
		for( Iterator it = types.keySet().iterator(); it.hasNext(); )
		{
			String name = (String) it.next();
			Integer i = (Integer) types.get(name);
			if( i.intValue() == aValue )
			{
				return name;
			}
		}
		return null;
	}

	public synchronized static Integer getSQLTypeValue(
			String aName)
	{
		return (Integer) getSQLTypes().get(aName);
	}

	public synchronized static void defineSQLType(
			String aName, int aValue) throws MetadataException
	{
		Map types = getSQLTypes();
		// Codes must stay unique so each maps back to one name; reusing a registered name with a
		// new code is not rejected and replaces the old code.
		if( types.containsValue(new Integer(aValue)) )
		{
			throw MetadataException.create("[MDEX#10021]",
					new Object[]{new Integer(aValue)});
		}
		types.put(aName, new Integer(aValue));
	}

	public synchronized static void undefineSQLType(
			String aName)
	{
		getSQLTypes().remove(aName);
	}

	public synchronized static String[] getRegisteredSQLTypeNames()
	{
		Set keySet = getSQLTypes().keySet();
		return (String[]) keySet.toArray(new String[keySet.size()]);
	}

	// All static accessors synchronize on the SQLType class, so registry reads and changes are
	// serialized against each other.
	private synchronized static Map getSQLTypes()
	{
		return knownSQLTypes;
	}

	private static Class getSQLType() {
        return SQLType.class;
	}

	private static Class getSQLTypesClass() {
        return Types.class;
	}
}
