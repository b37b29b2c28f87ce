/*
 * Sorts field mapping metadata into eleven lists by the exact mapping name it carries and hands
 * those lists out through getters. Only objects whose class is exactly JDBCFieldMappingMetadata
 * are kept, and those without mapping metadata or with a name outside the eleven are dropped
 * without notice. Lists keep insertion order and accept the same object twice; nothing is ever
 * removed, so contents only grow.
 */
package com.norsanor.ibo.schemagen.cache;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.schemagen.D;

import java.util.ArrayList;
import java.util.List;

public class FieldMappingMetadataCache {
	/**
	 * Each list is created once and never replaced, so a list obtained from a getter keeps seeing
	 * later additions.
	 */
	private List directMappingCache = new ArrayList();

	private List otoMappingCache = new ArrayList();

	private List otmMappingCache = new ArrayList();

	private List mtmMappingCache = new ArrayList();

	private List codeMappingCache = new ArrayList();

	private List serialMappingCache = new ArrayList();

	private List virtualMappingCache = new ArrayList();

	private List enumMappingCache = new ArrayList();

	private List aggregatedMappingCache = new ArrayList();

	private List aggregatedCollectionMappingCache = new ArrayList();

	private List multiSrcFieldMappingCache = new ArrayList();

	/* ***********************************************************************
	 * Hauptmethoden
	 * *************************************************************************/

	/** Sortiert ein JDBC-Feldmapping nach seinem Mapping-Namen in die passende Liste ein. */
	public void addFieldMappingMetaData(FieldMappingMetadata fm) throws MetadataException {

		// JDBC Mapping
		if (fm.getClass() != JDBCFieldMappingMetadata.class) {
			// The check compares classes exactly, so subclasses of JDBCFieldMappingMetadata are
			// skipped along with all other types.
			return;
		}

		if (D.debugIBO_SCHEMAGEN) {
			D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: fm=" + fm);
		}

		JDBCFieldMappingMetadata jm = (JDBCFieldMappingMetadata) fm;

		// Without mapping metadata there is no name to sort by, so the entry is discarded before
		// getMappingName is reached.
		if (jm.getMappingMetadata() == null) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: MappingMetadata=null!");
			}
			return;
		}

		// Names match exactly and case-sensitively: "Direct" or "one_to_one" fall through every
		// branch, and the entry is stored nowhere.
		String mappingName = jm.getMappingMetadata().getMappingName();
		// At most one branch matches, so each call puts the entry into exactly one list or into
		// none.
		if (mappingName.equals("direct")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			directMappingCache.add(jm);
		} else if (mappingName.equals("one-to-one")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			otoMappingCache.add(jm);
		} else if (mappingName.equals("one-to-many")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			otmMappingCache.add(jm);
		} else if (mappingName.equals("many-to-many")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			mtmMappingCache.add(jm);
		} else if (mappingName.equals("code")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			codeMappingCache.add(jm);
		} else if (mappingName.equals("serial")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			serialMappingCache.add(jm);
		} else if (mappingName.equals("virtual")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			virtualMappingCache.add(jm);
		} else if (mappingName.equals("enum")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			enumMappingCache.add(jm);
		} else if (mappingName.equals("aggregated")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			// Names are compared whole, so "aggregated-collection" never reaches the plain
			// aggregated list, and "aggregated" never reaches this one.
			aggregatedMappingCache.add(jm);
		} else if (mappingName.equals("aggregated-collection")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			aggregatedCollectionMappingCache.add(jm);
		} else if (mappingName.equals("multi-src-field")) {
			if (D.debugIBO_SCHEMAGEN) {
				D.debug("IBO.SCHEMAGEN", "addFieldMappingMetadata: mappingName=" + mappingName);
			}
			// No else branch follows, so an unknown name ends the method with no message or
			// exception.
			multiSrcFieldMappingCache.add(jm);
		}
	}

	/**
	 * Returns the internal list itself, not a copy, so a caller's add or remove changes the
	 * cache's contents.
	 */
	public List getDirectMapping() {
		return directMappingCache;
	}

	public List getOneToOneMapping() {
		return otoMappingCache;
	}

	public List getOneToManyMapping() {
		return otmMappingCache;
	}

	public List getManyToManyMapping() {
		return mtmMappingCache;
	}

	public List getCodeMapping() {
		return codeMappingCache;
	}

	public List getSerialMapping() {
		return serialMappingCache;
	}

	public List getVirtualMapping() {
		return virtualMappingCache;
	}

	public List getEnumMapping() {
		return enumMappingCache;
	}

	public List getAggregatedMapping() {
		return aggregatedMappingCache;
	}

	public List getAggregatedCollectionMapping() {
		return aggregatedCollectionMappingCache;
	}

	/**
	 * Holds entries named multi-src-field; like every getter, it returns the live list, which
	 * stays empty until such an entry is added.
	 */
	public List getMultiSrcFieldMapping() {
		return multiSrcFieldMappingCache;
	}
}
