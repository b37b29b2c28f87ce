/*
 * Describes a map field: the key class and the value class, each with a flag for whether it is
 * embedded. All four values are set once in the constructor and never changed by this class, and
 * toString lists them for diagnostics.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

public class MapMetadata
{

	private Class keyType;
	private boolean embeddedKey;
	private Class valueType;
	private boolean embeddedValue;

	public MapMetadata(final Class keyType, final boolean embeddedKey, final Class valueType,
			final boolean embeddedValue)
	{
		this.keyType = keyType;
		this.embeddedKey = embeddedKey;
		this.valueType = valueType;
		this.embeddedValue = embeddedValue;
	}

	public Class getKeyType()
	{
		return keyType;
	}

	public boolean isEmbeddedKey()
	{
		return embeddedKey;
	}

	public Class getValueType()
	{
		return valueType;
	}

	public boolean isEmbeddedValue()
	{
		return embeddedValue;
	}

	public String toString()
	{
		return new StringBuffer().append("key type: ").append(getKeyType())
						.append(", embedded key: ").append(isEmbeddedKey()).append(", value type: ")
						.append(getValueType()).append(", embedded value: ")
						.append(isEmbeddedValue()).toString();
	}
}
