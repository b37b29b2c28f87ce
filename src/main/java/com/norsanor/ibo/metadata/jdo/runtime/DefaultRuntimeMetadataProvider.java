/*
 * Loads JDO metadata as a resource, while the superclass handles caching. The constructors default
 * to a null class loader, with caching on.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;

public class DefaultRuntimeMetadataProvider extends CachingRuntimeMetadataProvider
{

	public DefaultRuntimeMetadataProvider()
	{
		this(null);
	}

	public DefaultRuntimeMetadataProvider(final ClassLoader classLoader)
	{
		this(classLoader, true);
	}

	public DefaultRuntimeMetadataProvider(final ClassLoader classLoader, final boolean enableCache)
	{
		super(classLoader, enableCache);
	}

	protected JDOMetadata loadMetadata(final Class theClass, final String baseName)
			throws MetadataException
	{
		// Resolves the resource through theClass's own loader, not through the loader given to the
		// constructor.
		return JDOMetadataLoader.loadResource(theClass.getClassLoader(), baseName);
	}

}
