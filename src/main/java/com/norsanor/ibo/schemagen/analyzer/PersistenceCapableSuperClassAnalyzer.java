/*
 * Works out which primary key columns a mapped class inherits. If the class has a
 * persistence-capable superclass and no key field of its own, the code climbs the superclass
 * metadata chain to the first ancestor with keys. It reads that ancestor's field descriptions from
 * the shared TableStructureCache and copies the key entries onto the subclass table. For example,
 * B extends A, and A's cached table lists id (primary key 2) and name (0); the result maps B's
 * table to one copy of id retargeted to B's table.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.tool.ToolContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistenceCapableSuperClassAnalyzer {
	private ToolContext context;

	private TableStructureCache tccache;

	public PersistenceCapableSuperClassAnalyzer(ClassLoader cLoader, ToolContext context, TableStructureCache tccache) {
		this.context = context;
		this.tccache = tccache;
	}

	/** @return Map; Key: Tabellenname der Klasse, Value: Liste der von der
	 *   ersten Oberklasse mit PK-Feldern geerbten PK-<code>FieldDescription</code> */
	public Map analysePersistenceCapableSuperClass(JDBCClassMappingMetadata classNode) {
		if (D.debugIBO_SCHEMAGEN) {
			D.debug("IBO.SCHEMAGEN", "analysePersistenceCapabaleSuperClass: classNode=" + (classNode == null ? null : classNode.getClass().getName()));
		}

		if (classNode == null) {
			return new HashMap();
		}

		return analyseMetadata(classNode);
	}

	/**
	 * The two empty outcomes differ: the early returns give a map with no entry, while reaching
	 * the end always puts the class's table name, even with an empty list when no ancestor has
	 * keys or its table is absent from the cache.
	 */
	private Map analyseMetadata(JDBCClassMappingMetadata classNode) {
		HashMap map = new HashMap();
		List fieldList = new ArrayList();

		if (classNode == null) {
			return map;
		}
		if (classNode.getPersistenceCapableSuperclass() == null) {
			return map;
		}
		// Only the node's own flag is checked here, so key field metadata alone on the class
		// itself does not stop the search, unlike the helper used for ancestors.
		if (classNode.hasPrimaryKeyField()) {
			return map;
		}
		try {
			JDBCClassMappingMetadata superNode = classNode.getSuperJDBCClassMappingMetadata();
			while (superNode != null) {
				if (!this.hasPrimaryKeyField(superNode)) {
					if (D.debugIBO_SCHEMAGEN) {
						D.debug("IBO.SCHEMAGEN", "Class:" + superNode.getClassName() + " has no Primary Key Fields.");
					}

					superNode = superNode.getSuperJDBCClassMappingMetadata();
				} else {
					// PK-Fields found
					if (D.debugIBO_SCHEMAGEN) {
						D.debug("IBO.SCHEMAGEN", "Class:" + superNode.getClassName() + " has Primary Key Fields.");
						D.debug("IBO.SCHEMAGEN", "SuperTable:" + superNode.getDBTableName());
					}
					List l = (List) tccache.getTableStructure().get(superNode.getDBTableName());

					StringBuffer fields = null;
					FieldDescription f = null;
					FieldDescription fnew = null;
					if (l == null) {
						if (D.debugIBO_SCHEMAGEN) {
							D.debug("IBO.SCHEMAGEN", "found no FieldDescriptionList for " + superNode.getDBTableName());
							D.debug("IBO.SCHEMAGEN", "current class " + classNode.getClassName() + " Table:" + classNode.getDBTableName());
						}
					} else {
						fields = new StringBuffer();
						for (int i = 0; i < l.size(); i++) {
							f = (FieldDescription) l.get(i);
							fields.append(f.getFieldName());
							// Only entries whose getPrimaryKey() returns 2 are copied; the others
							// appear only in the debug listing.
							if (f.getPrimaryKey() == 2) {
								// PK-Feld in die Tabelle der aktuellen Klasse kopieren
								fields.append("(pk)");
								// The copy, not the cached entry, receives the subclass table name
								// before it goes into the result.
								fnew = (FieldDescription) f.clone();
								fnew.setTableName(classNode.getDBTableName());
								fieldList.add(fnew);
							}
							fields.append(", ");
						}
						if (D.debugIBO_SCHEMAGEN) {
							D.debug("IBO.SCHEMAGEN", "Fields: " + fields.toString());
						}
					}

					// Stops at the first ancestor with keys, even when that ancestor's table was
					// not cached, so ancestors further up are never considered.
					break;

				} // if
			} // while

			// Ergebnis
			map.put(classNode.getDBTableName(), fieldList);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception during lookup or copying, including a failed cast or clone, is printed
			// and rethrown wrapped, so callers never get a partial map.
			throw new SchemaGeneratorException("PersistenceCapableSuperClassAnalyzer: analyseMetadata:", ex);
		}

		return map;
	}

	/** P-Feld in KeyDefinition/KeyFields */
	private boolean hasPrimaryKeyField(JDBCClassMappingMetadata aNode) {
		// Returns true when the node flags a primary key field itself; otherwise it falls back to
		// key field metadata, where a null or zero-length array counts as no keys.
		if (aNode.hasPrimaryKeyField()) {
			return true;
		}

		KeyFieldMetadata kf[] = aNode.getKeyFieldMetadata();

		if (D.debugIBO_SCHEMAGEN && kf != null) {
			for (int i = 0; i < kf.length; i++) {
				D.debug("IBO.SCHEMAGEN", "Class:" + aNode.getClassName() + " KF:" + kf[i].getDBFieldName());
			}
		}

		if (kf == null || kf.length == 0) {
			return false;
		}

		return true;
	}

}
