/*
 * Builds MetadataExceptions for a field mapping, always putting the owning class's full name and
 * the field name first among the message arguments. The shorter overloads pass null for the cause
 * or the extra arguments.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;

public class FieldMappingExceptionUtils
{

	public static MetadataException create(final FieldMappingMetadata fieldMapping, final String id)
	{
		return create(fieldMapping, id, null, null);
	}

	public static MetadataException create(final FieldMappingMetadata fieldMapping,
			final String id, final Object arguments[])
	{
		return create(fieldMapping, id, null, arguments);
	}

	public static MetadataException create(final FieldMappingMetadata fieldMapping,
			final String id, final Throwable source)
	{
		return create(fieldMapping, id, source, null);
	}

	public static MetadataException create(final FieldMappingMetadata fieldMapping,
			final String id, final Throwable ex, final Object arguments[])
	{
		final Object defArgs[] =
				{fieldMapping.getClassMappingMetadata().getFullClassName(),
						fieldMapping.getFieldName()
				};
		Object args[] = defArgs;
		// Extra arguments go after the two defaults. For example, {x} gives {className, fieldName,
		// x}. Null or empty arguments leave just the two defaults.
		if (arguments != null && arguments.length != 0)
		{
			args = new Object[defArgs.length + arguments.length];
			System.arraycopy(defArgs, 0, args, 0, defArgs.length);
			System.arraycopy(arguments, 0, args, defArgs.length, arguments.length);
			return MetadataException.create(id, ex, args);
		}
		else
		{
			return MetadataException.create(id, ex, args);
		}
	}
}
