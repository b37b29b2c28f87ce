package com.norsanor.ibo.conf.impl;

import com.norsanor.ibo.conf.CEntry;

/**
 * One <entry key="..." value="..."/> of the configuration file.
 */
public class CEntryImpl implements CEntry
{
	public CEntryImpl( String key, String value)
	{
		m_key				= key;
		m_value				= value;
	}

	public String getKey()
	{
		return m_key;
	}

	public String getValue()
	{
		return m_value;
	}

	/**
	 * True only for "true" in any case, as Boolean.valueOf(String); a missing value is false.
	 */
	public boolean getBoolean()
	{
		return Boolean.valueOf( m_value).booleanValue();
	}

	/**
	 * The value as a decimal int; a value that is no number throws NumberFormatException.
	 */
	public int getInt()
	{
		return Integer.parseInt( m_value);
	}

	public String toString()
	{
		return m_key + "=" + m_value;
	}

	private String			m_key;
	private String			m_value;

	private static final long  serialVersionUID = 1L;
}
