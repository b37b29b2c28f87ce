/*
 * Memoizes lookups in five maps. They hold persistence-capable verdicts per class, JDO metadata
 * per class and per base name, base names known to have no metadata, and class mappings per class.
 * Every put is skipped while the cache is disabled, and disabling first empties all maps, so a
 * disabled cache only ever misses. Entries are never removed one by one; clear drops all five maps
 * at once.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.jdo.JDOMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup caches keyed by Class or by resource base name. They are backed by synchronized
 * HashMaps, as providers of one class loader share the cache across threads.
 */
public class RuntimeMetadataCache
{

	private boolean enabled;
	/**
	 * Maps a Class to Boolean.TRUE or Boolean.FALSE. A missing entry means not yet known, so both
	 * isKnown methods return false for it.
	 */
	private Map pcCache;
	private Map classMetadata;
	private Map baseNameMetadata;
	/**
	 * Only the presence of a key matters here. The stored FALSE value is never read.
	 */
	private Map knownNoMetadata;
	private Map classMappings;

	public RuntimeMetadataCache()
	{
		enabled = true;
		pcCache = Collections.synchronizedMap(new HashMap());
		classMetadata = Collections.synchronizedMap(new HashMap());
		baseNameMetadata = Collections.synchronizedMap(new HashMap());
		knownNoMetadata = Collections.synchronizedMap(new HashMap());
		classMappings = Collections.synchronizedMap(new HashMap());
	}

	public void setEnabled(final boolean enabled)
	{
		// Turning caching on keeps nothing from before, because disabling already emptied the
		// maps.
		if (enabled)
		{
			this.enabled = true;
		}
		else
		{
			// Clears before switching off, so no stale entries can be served while puts are
			// ignored.
			clear();
			this.enabled = false;
		}
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void putKnownPersistenceCapable(final Class theClass)
	{
		if (enabled)
		{
			pcCache.put(theClass, Boolean.TRUE);
		}
	}

	public boolean isKnownPersistenceCapable(final Class theClass)
	{
		final Boolean isPC = (Boolean)pcCache.get(theClass);
		return isPC != null && isPC.booleanValue();
	}

	public void putKnownNonPersistenceCapable(final Class theClass)
	{
		if (enabled)
		{
			pcCache.put(theClass, Boolean.FALSE);
		}
	}

	public boolean isKnownNonPersistenceCapable(final Class theClass)
	{
		final Boolean isPC = (Boolean)pcCache.get(theClass);
		return isPC != null && !isPC.booleanValue();
	}

	public void putMetadata(final Class theClass, final JDOMetadata metadata)
	{
		if (enabled)
		{
			classMetadata.put(theClass, metadata);
		}
	}

	public JDOMetadata getMetadata(final Class theClass)
	{
		return (JDOMetadata)classMetadata.get(theClass);
	}

	public void putMetadata(final String baseName, final JDOMetadata metadata)
	{
		if (enabled)
		{
			baseNameMetadata.put(baseName, metadata);
		}
	}

	public JDOMetadata getMetadata(final String baseName)
	{
		return (JDOMetadata)baseNameMetadata.get(baseName);
	}

	public void putKnownNoMetadata(final String baseName)
	{
		if (enabled)
		{
			knownNoMetadata.put(baseName, Boolean.FALSE);
		}
	}

	public boolean isKnownNoMetadata(final String baseName)
	{
		// This is a presence test, so the FALSE value stored by putKnownNoMetadata still counts as
		// known.
		return knownNoMetadata.get(baseName) != null;
	}

	public void putClassMappingMetadata(final Class theClass,
			final ClassMappingMetadata classMapping)
	{
		if (enabled)
		{
			classMappings.put(theClass, classMapping);
		}
	}

	public ClassMappingMetadata getClassMappingMetadata(final Class theClass)
	{
		return (ClassMappingMetadata)classMappings.get(theClass);
	}

	/**
	 * Leaves the enabled flag untouched, so an enabled cache keeps filling up again afterward.
	 */
	public void clear()
	{
		pcCache.clear();
		classMetadata.clear();
		baseNameMetadata.clear();
		knownNoMetadata.clear();
		classMappings.clear();
	}
}
