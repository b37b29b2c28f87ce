package com.norsanor.util;

import com.norsanor.io.FileUtilities;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A property file abstraction. This gives access to the strongly typed properties
 * more convenient access without going through String conversions. 
 */
public class PropertyFile
{
	/**
	 * Value to specify that there is no actual value for the property.
	 * Use especially in combination with Color classes when the property
	 * is specified as <code>"none"</code>
	 */
    public static final String NO_VALUE = "none";

	/**
	 * Storage for standard properties.
	 */
    private Properties  m_properties = new Properties();
    
	/**
	 * Storage for non standard properties (Lists, Dates...).
	 */
    private HashMap     m_dataList = new HashMap();

	/**
	 * File this properties belong to.
	 */
    private String      m_fileName;
    
	/**
	 * Who is creating this file.
	 */
    private String      m_creator;


	/**
	 * Construct a new empty property file instance with no name.
	 */
    public PropertyFile()
    {
        // Without a file name, load and store fail and return false until setFileName is called,
        // because the file stream cannot be opened on a null name.
        this(null, null);
    }

	/**
	 * Construct a new property file instance with a file name.
	 *
	 * @param   fileName    File name of this property file
	 */
    public PropertyFile(String fileName)
    {
        this(fileName, null);
    }

	/**
	 * Construct a new property file instance with a file name and a creator info.
	 *
	 * @param   fileName    File name of this property file
	 * @param   creator     Text saved in the comment field of the file
	 */
    public PropertyFile(String fileName, String creator)
    {
        m_fileName = fileName;
        // A null creator makes store write the file without a comment line.
        m_creator = creator;
    }


	/**
	 * Get the file name of this property file.
	 * 
	 * @return   File name of this property file
	 */
    public String getFileName()
    {
        return m_fileName;
    }

	/**
	 * Set the file name of this property file.
	 * 
	 * @param   newFileName     New file name of this property file
	 */
    public void setFileName(String newFileName)
    {
        m_fileName = newFileName;
    }

	/**
	 * Get the creator info of this property file.
	 *
	 * @return   Text saved in the comment field of the file
	 */
    public String getCreator()
    {
        return m_creator;
    }

	/**
	 * Set the creator info of this property file.
	 *
	 * @param   newCreator  Text saved in the comment field of the file
	 */
    public void setCreator(String newCreator)
    {
        m_creator = newCreator;
    }

	/**
	 * Get properties held in this property file.
	 *
	 * @return   Properties held in this property file
	 */
    public Properties getProperties()
    {
		// This is the live object, not a copy, so changes made through it are seen by every getter
		// and written by store.
		return m_properties;
    }


	/**
	 * Reload properties from the file.
	 */
    public boolean load()
    {
        // Loaded keys are added on top of the current ones: keys missing from the file keep their
        // values and are not cleared. Any failure, such as a missing file, is reported only as
        // false.
        try {
			FileInputStream inputStream;
            inputStream = new FileInputStream(m_fileName);
            try {
                m_properties.load(inputStream);
            } finally {
                inputStream.close();
            }

            return true;
        } catch(Exception ex) {
        }

        return false;
    }

	/**
	 * Save all properties to the file.
	 */
    public boolean store()
    {
        // The whole file is rewritten from m_properties only. Objects kept with putObject are
        // never written.
        try {
			FileOutputStream outputStream;
			outputStream = new FileOutputStream(m_fileName);
			try {
				m_properties.store(outputStream, m_creator);
			} finally {
				outputStream.close();
			}

            return true;
        } catch(Exception ex) {
        }

        return false;
    }


	/**
	 * Get a String property. If the key is not found, the 
	 * default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    String to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public String getString(String key, String defaultValue)
	{
		return m_properties.getProperty(key,defaultValue);
	}

	/**
	 * Save a new String property value to the properties.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   String to be stored with the given key.
	 */
    public void putString(String key, String value)
	{
        // Properties rejects null values, so null is stored as an empty string. For such a key
        // getString returns "" rather than the caller's default.
        if (value == null )
            m_properties.setProperty(key, "");
        else
            m_properties.setProperty(key, value);
    }


	/**
	 * Get a list of Strings for the given key.
	 */
    public List getStringList(String key)
	{
		// A missing key gives an empty list. StringTokenizer drops empty fields, so "a,,b" yields
		// [a, b]. A field holding only spaces yields "".
		String string = getString(key, "");

		StringTokenizer aTokenizer = new StringTokenizer(string, ",");

		List answer = new ArrayList();

		while ( aTokenizer.hasMoreTokens() )
		{
			String value = aTokenizer.nextToken();
			answer.add(value.trim());
		}

		return answer;
	}

	/**
	 * Save a list of String objects into one line as a comma separated list.
	 * Null and empty Strings are skipped.
	 *
	 * @param   key     Property key to be used to store the list of Strings
	 * @param   list    List of String objects to be saved under the given key.
	 */
    public void putStringList(String key, List list)
	{
		// Items are not escaped, so an item containing a comma splits on reading: ["a", "b,c"] is
		// stored as "a,b,c" and read back as three items. Every element must be a String or null,
		// otherwise the cast throws ClassCastException.
		String propertyValue = "";

		for ( int i = 0; i < list.size(); i++ )
		{
			String item = (String)list.get(i);

			if (item == null || item.length() == 0)
				continue;

			if ( propertyValue.length() > 0 && !propertyValue.endsWith(",") )
				propertyValue = propertyValue.concat(",");

			propertyValue = propertyValue.concat(item);
		}

		putString(key, propertyValue);
    }


	/**
	 * Get an int property. If the key is not found, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    int to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public int getIntValue(String key, int defaultValue)
	{
		// The default is passed in as text so that a missing key parses back to the same number.
		// Text that does not parse, including " 5" with a space, also gives the default.
		String buf = getString(key, Integer.toString(defaultValue));

		try {
			return Integer.parseInt(buf);
		} catch ( Exception ex ) { }
		
		return defaultValue;
	}

	/**
	 * Get an Integer property. If the key is not found, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    Integer to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public Integer getInteger(String key, Integer defaultValue)
	{
		// defaultValue must not be null, even when the key exists, because it is unboxed before
		// the lookup.
		return new Integer(getIntValue(key, defaultValue.intValue()));
	}


	/**
	 * Get an int property which lies within the given inclusive range.
	 * If the value lies outside the given range, the default value is retuned
	 *
	 * @param   key             Property key to be looked for
	 * @param   minValue        Minimum allowed value
	 * @param   maxValue        Maximum allowed value
	 * @param   defaultValue    int to be assumed if property is not found or
	 *							its stored value is outside of the allowed range
	 *
	 * @return  Property value
	 */
    public int getIntValue(String key, int minValue, int maxValue, int defaultValue)
	{
		// A stored value outside the inclusive range gives defaultValue. With min 1, max 10 and a
		// stored 12, the default is returned. The default itself is not range checked.
		int answer = getIntValue(key, defaultValue);

		if ( answer >= minValue && answer <= maxValue )
			return answer;
		else
			return defaultValue;
	}


	/**
	 * Save a int property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   int to be stored with the given key.
	 */
    public void putIntValue(String key, int value)
	{
        putString(key, Integer.toString(value));
    }

	/**
	 * Save an Integer property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   Integer to be stored with the given key.
	 */
    public void putInteger(String key, Integer value)
	{
		// value must not be null.
		putIntValue(key, value.intValue());
    }


	/**
	 * Save a int property which lies within the given inclusive range.
	 * If the value lies outside the given range, the default value is
	 * stored.
	 *
	 * @param   key             Property key to be used to store the value
	 * @param   value           int to be stored with the given key.
	 * @param   minValue        Minimum allowed value
	 * @param   maxValue        Maximum allowed value
	 * @param   defaultValue    int to be stored if the value is outside
	 *							of the allowed range
	 */
    public void putIntValue(String key, int value, int minValue, int maxValue, int defaultValue)
	{
		// The range is inclusive at both ends. defaultValue is stored without any range check.
		if ( value >= minValue && value <= maxValue )
			putIntValue(key, value);
		else
			putIntValue(key, defaultValue);
	}


	/**
	 * Get a list of Integers for the given key. Any part of the original
	 * string that can't be intepreted as Integer is skipped.
	 * It should not happen if values of thsi type are stored only using the
	 * putIntegerList function.
	 */
    public List getIntegerList(String key)
	{
		// Tokens that are not integers are dropped silently: "1,x,3" reads as [1, 3].
		String       string = getString(key, "");
        StringTokenizer  aTokenizer = new StringTokenizer(string, ",");
		List         answer = new ArrayList();

		while ( aTokenizer.hasMoreTokens() ) {
			String buf = aTokenizer.nextToken();

			try {
				answer.add(new Integer(buf.trim()));
			} catch ( Exception ignored) { }
		}
		
		return answer;
	}

	/**
	 * Save a list of Integer objects into one line as a comma separated list.
	 * Only objects of type Integer are saved. Other objects from the
	 * List are skipped.
	 *
	 * @param   key     Property key to be used to store the list of Integers
	 * @param   list    List of Integer objects to be saved under the given key.
	 *					The toSting method formats Integers.
	 */
    public void putIntegerList(String key, List list)
	{
		// Null entries fail the instanceof test, so they are skipped like any other non-Integer
		// item.
		String propertyValue = "";

		for ( int i = 0; i < list.size(); i++ )
		{
			Object item = list.get(i);

			if ( item instanceof Integer )
			{
				if ( propertyValue.length() > 0 && !propertyValue.endsWith(",") )
					propertyValue = propertyValue.concat(",");

				propertyValue = propertyValue.concat(item.toString());
			}
		}

		putString(key, propertyValue);
    }


	/**
	 * Get a double property. If the key is not found, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    double to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public double getDoubleValue(String key, double defaultValue)
	{
		// As with getIntValue, the default goes in as text so a missing key parses back to it.
		// Unparsable text also gives the default.
		String buf = getString(key, Double.toString(defaultValue));

		try {
			return Double.parseDouble(buf);
		} catch ( Exception ex ) { }
		
		return defaultValue;
	}

	/**
	 * Get an Double property. If the key is not found, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    Double to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public Double getDouble(String key, Double defaultValue)
	{
		// defaultValue must not be null, even when the key exists.
		return new Double(getDoubleValue(key, defaultValue.doubleValue()));
	}


	/**
	 * Save a double property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   double to be stored with the given key.
	 */
    public void putDoubleValue(String key, double value)
	{
        putString(key, Double.toString(value));
    }

	/**
	 * Save a Double property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   Double to be stored with the given key.
	 */
    public void putDouble(String key, Double value)
	{
		// value must not be null.
		putDoubleValue(key, value.doubleValue());
    }


	/**
	 * Get a boolean property. If the key is not found or its value can't be
	 * interpreted, the default value is returned. Besides "true" and "false",
	 * "1", "0", "T" and "F" are accepted.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    Boolean to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public boolean getBooleanValue(String key, boolean defaultValue)
	{
		// "true" and "false" and the letters "T" and "F" match in any case. "1" and "0" must match
		// exactly. Anything else, such as "yes", gives the default. putBooleanValue only ever
		// writes "true" or "false".
		String buf = getString(key, new Boolean(defaultValue).toString());

		if ( buf.equalsIgnoreCase("true") )
			return true;
		else if ( buf.equalsIgnoreCase("false") )
			return false;
		else if ( buf.equals("1") )
			return true;
		else if ( buf.equals("0") )
			return false;
		else if ( buf.equalsIgnoreCase("T") )
			return true;
		else if ( buf.equalsIgnoreCase("F") )
			return false;
		else
			return defaultValue;
	}

	/**
	 * Get a Boolean property. If the key is not found, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    Boolean to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public Boolean getBoolean(String key, Boolean defaultValue)
	{
		// defaultValue must not be null, even when the key exists.
		return new Boolean(getBooleanValue(key, defaultValue.booleanValue()));
	}


	/**
	 * Save a boolean property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   Boolean to be stored with the given key.
	 */
    public void putBooleanValue(String key, boolean value)
	{
		putString(key, new Boolean(value).toString());
    }

	/**
	 * Save a Boolean property.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   Boolean to be stored with the given key.
	 */
    public void putBoolean(String key, Boolean value)
	{
		putBooleanValue(key, value.booleanValue());
    }


	/**
	 * Get a Color property. If the property isn't found,
	 * this returns the correspondig default value.
	 *
	 * @param	key				Property key to be looked for
	 * @param	defaultValue	Default color to be used when property can't be found or used
	 *
	 * @return  Property value
	 */
    public Color getColor(String key, Color defaultValue)
	{
		String s;

		// The default is handed over as its packed int so a missing key parses back to it. A null
		// default becomes "none", which fails to parse, so null comes back.
		if ( defaultValue != null )
			s = getString(key, new Integer(defaultValue.getRGB()).toString());
		else
			s = getString(key, NO_VALUE);

		try  {
			// Color(int) ignores the alpha byte, so a translucent colour reads back opaque. A
			// stored "none" fails to parse and yields the default. Only NumberFormatException is
			// caught.
			return new Color(Integer.parseInt(s));
		} catch ( NumberFormatException ex ) { }

		return defaultValue;
	}

	/**
	 * Set a color property. Pass null to register "none".
	 *
	 * @param	key		Property key to be used to store the value
	 * @param	value	Color to be stored with the given key, or null
	 */
    public void putColor(String key, Color value)
	{
		// getRGB includes alpha, so opaque colours are stored as negative numbers: opaque black is
		// stored as -16777216.
		if ( value != null )
			putIntValue(key, value.getRGB());
		else
			putString(key, NO_VALUE);
	}


	/**
	 * Get a path property. If the key is not found, the default value is returned.
	 * This function replaces the backslash usual on Windows systems.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    String to be assumed if property is not found
	 *
	 * @return  Property value
	 */
    public String getPath(String key, String defaultValue)
	{
		// The default value goes through the same separator conversion as a stored value.
		return FileUtilities.correctToSystemSeparator(getString(key, defaultValue), false);
	}

	/**
	 * Save a path property. Replaces all backslash characters with slashes.
	 *
	 * @param   key     Property key to be used to store the value
	 * @param   value   String to be stored with the given key.
	 */
    public void putPath(String key, String value)
	{
		putString(key, FileUtilities.correctToSlash(value));
    }



	/**
	 * Save a Date property as its time in milliseconds. Null values imply no value.
	 *
	 * @param   key     Property key to be used 
	 * @param   value   Date to be stored
	 */
    public void putDate(String key, Date value)
	{
		// Null writes an empty string rather than removing the key, so getDate later returns its
		// default for that key.
		if ( value == null )
			putString(key, "");
		else
			putString(key, Long.toString(value.getTime()));
    }

	/**
	 * Get a Date property. If the key is not found or can't be interpreted
	 * as long, the default value is returned.
	 *
	 * @param   key             Property key to be looked for
	 * @param   defaultValue    Default date to be used
	 *
	 * @return  Property value
	 */
    public Date getDate(String key, Date defaultValue)
	{
		try {
			// The value is milliseconds since the epoch. A missing key becomes "", which fails to
			// parse and gives the default.
			return new Date(Long.parseLong(getString(key, "")));
		} catch ( Exception ex ) { }
		return defaultValue;
	}


	/**
	 * Get a stored object. Use to retrieve objects not supported from
	 * the simplest property file.
	 *
	 * @param   key     Property key to be used to access the stored object
	 */
    protected Object getObject(String key)
	{
		// These objects live only in memory: load and store never touch m_dataList.
		return m_dataList.get(key);
	}

	/**
	 * Save a property not supported from the simplest property file.
	 *
	 * @param   key     Property key to be used to store the object
	 * @param   object  Object to be stored under this key.
	 */
    protected void putObject(String key, Object object)
	{
		m_dataList.put(key, object);
	}
}
