package com.norsanor.ibo.schemagen.cache;

import com.norsanor.ibo.schemagen.SchemaGenerator;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.ibo.schemagen.core.TableStructureConnector;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Alle Generatoren/Sammler sollten auf die Daten über die Tabellenstrukturen
 * über <code>getTableStructure</code> und <code>getSchemaMap</code> zugreifen. */
public class TableStructureCache {
	/** FieldList; KEY: Table, Value: FieldList */
	private Map tableStructure = new HashMap();

	/** Mapping */
	private Map schemaMap = new HashMap();

	private ToolContext context;

	public TableStructureCache(ToolContext context) {
		// The context is used only to report default-table mismatches.
		this.context = context;
	}

	/** @param fieldList Map von Tabellennamen auf Listen von
	 *   <code>FieldDescription</code>; Tabellen- und Feldnamen werden korrigiert
	 *   und mit der bestehenden Struktur verkettet. */
	public void addFields(Map fieldList) {

		// A null map is ignored. A null list for any table throws NullPointerException. The
		// FieldDescription objects in the caller's lists are corrected in place, and those same
		// lists are then merged into the existing structure.
		if (fieldList == null) {
			return;
		}

		// korrigierte Struktur
		Map tables = new HashMap();

		// Liste der Tabellen
		Iterator iter = fieldList.keySet().iterator();
		String origTableName = null, newTableName = null;
		List l = null;
		FieldDescription fdesc = null;
		Iterator it = null;
		while (iter.hasNext()) {
			origTableName = (String) iter.next();
			l = (List) fieldList.get(origTableName);

			// korrigiere Tabellenname
			newTableName = SchemaGenerator.correct(origTableName);

			it = l.iterator();
			while (it.hasNext()) {
				fdesc = (FieldDescription) it.next();

				// Fieldname
				if (fdesc.getFieldName() != null) {
					fdesc.setFieldName(SchemaGenerator.correct(fdesc.getFieldName()));
				}

				// Default Table
				if (fdesc.getDefaultTableName() != null && !fdesc.getDefaultTableName().equals(SchemaGenerator.correct(fdesc.getDefaultTableName()))) {
					// A mismatch is only reported, with code 1000. The default table name itself
					// is left unchanged.
					context.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "[TSC] Default tables don't match:" + fdesc.getDefaultTableName() + " <->" + SchemaGenerator.correct(fdesc.getDefaultTableName()) + " Field:" + fdesc.getFieldName()));
				}

				// Table
				if (fdesc.getTableName() != null) {
					fdesc.setTableName(SchemaGenerator.correct(fdesc.getTableName()));
				}
			}

			// Daten anfügen
			tables.put(newTableName, l);
		}

		// Verkettung Listen
		tableStructure = TableStructureConnector.connectTableStructures(tableStructure, tables, schemaMap);
	}

	/** @return Map FieldDescription-Listen; Key: TableName */
	public Map getTableStructure() {
		return tableStructure;
	}

	/** @return map SchemaName; Key: TableName */
	public Map getSchemaMap() {
		return schemaMap;
	}

	/** @param schemaName kein <code>String</code>
	 * @param tableName kein <code>String</code>
	 * @param fieldName kein <code>String</code>
	 * @return <code>FieldDescription</code> für das identifizierte
	 *   schemaName,tableName,fieldName <code>Tripel</code> oder
	 *   <code>null</code> */
	public FieldDescription getField(String schemaName, String tableName, String fieldName) {
		// Table and field names are corrected before the lookup. A null schema name becomes "",
		// and any other schema name is corrected.
		String _tableName = SchemaGenerator.correct(tableName);
		String _fieldName = SchemaGenerator.correct(fieldName);
		String _schemaName = schemaName;
		if (_schemaName == null) {
			_schemaName = "";
		} else {
			_schemaName = SchemaGenerator.correct(_schemaName);
		}

		List fieldList = (List) tableStructure.get(_tableName);
		FieldDescription field = null;

		// Vergleich
		FieldDescription fdTemp = new FieldDescription(_schemaName, _tableName, _fieldName, 0, "__UNDEFINED1__"); // equals/hashCode

		fdTemp.setTableName(_tableName);

		if (fieldList != null && fieldList.size() > 0) {
			// Matching depends on FieldDescription.equals against the probe. The first equal entry
			// is returned.
			int index = fieldList.indexOf(fdTemp);
			if (index >= 0 && index < fieldList.size()) {
				field = (FieldDescription) fieldList.get(index);
			} // if
		} // if

		return field;
	} // getField

	/** @param schemaName kein <code>String</code>
	 * @param tableName kein <code>String</code>
	 * @param fieldName kein <code>String</code>
	 * @param primaryKey kein <code>int</code>
	 * @param msg kein <code>String</code>
	 * @return <code>FieldDescription</code> für das identifizierte
	 *   schemaName,tableName,fieldName <code>Tripel</code> oder
	 *   <code>null</code> */
	public FieldDescription getField(String schemaName, String tableName, String fieldName, int primaryKey, String msg) {
		String _tableName = SchemaGenerator.correct(tableName);
		String _fieldName = SchemaGenerator.correct(fieldName);
		String _schemaName = schemaName;
		if (_schemaName == null) {
			_schemaName = "";
		} else {
			_schemaName = SchemaGenerator.correct(_schemaName);
		}

		List fieldList = (List) tableStructure.get(_tableName);
		FieldDescription field = null;

		// Vergleich
		FieldDescription fdTemp = new FieldDescription(_schemaName, _tableName, _fieldName, primaryKey, msg); // equals/hashCode

		fdTemp.setTableName(_tableName);

		if (fieldList != null && fieldList.size() > 0) {
			int index = fieldList.indexOf(fdTemp);
			if (index >= 0 && index < fieldList.size()) {
				field = (FieldDescription) fieldList.get(index);
			} // if
		} // if

		return field;
	} // getField

	/** Entfernt alle Felder mit dem angegebenen Namen aus der Tabelle.
	 * @param tableName kein <code>String</code>
	 * @param fieldName kein <code>String</code> */
	public void removeField(String tableName, String fieldName) {
		if (tableName == null) {
			return;
		}
		if (fieldName == null) {
			return;
		}

		String _tableName = SchemaGenerator.correct(tableName);
		String _fieldName = SchemaGenerator.correct(fieldName);

		List fieldList = (List) tableStructure.get(_tableName);

		if (fieldList == null) {
			return;
		}

		FieldDescription field = null;
		// Every entry with the name is removed, through the iterator so the list is not modified
		// while it is being iterated. An entry with a null field name is skipped.
		Iterator iter = fieldList.iterator();
		while (iter.hasNext()) {
			field = (FieldDescription) iter.next();
			if (field.getFieldName() != null && field.getFieldName().equals(_fieldName)) {
				iter.remove();
			}
		}

	}

	/** Zur Verwaltung von wechselseitigen <code>FieldDesription</code> Bezügen,
	 * die erst dann aufgelöst werden können, wenn die Struktur-Cache fertig
	 * ist. */
	private class Relation {
		FieldDescription from;

		FieldDescription to;
	}

	/** Relationseinträge für <code>resolveRelations</code> */
	private List relations = new LinkedList();

	/**
	 * Relations with a null end are dropped silently.
	 */
	public void addRelation(FieldDescription from, FieldDescription to) {
		if (from == null) {
			return;
		}
		if (to == null) {
			return;
		}

		Relation relation = new Relation();
		relation.from = from;
		relation.to = to;

		relations.add(relation);
	}

	/** Löst die gesammelten Relationen auf */
	public void resolveRelations() {
		if (relations == null) {
			return;
		} // if

		Iterator iter = relations.iterator();
		Relation relation;
		FieldDescription fromField, toField;
		while (iter.hasNext()) {
			relation = (Relation) iter.next();

			fromField = getField(relation.from.getDefaultSchemaName(), relation.from.getTableName(), relation.from.getFieldName());
			toField = getField(relation.to.getDefaultSchemaName(), relation.to.getTableName(), relation.to.getFieldName());

			// A relation is skipped if either end is not found in the cache. The relations list is
			// never cleared, so a second call processes every relation again.
			checkIncompleteSpecification(fromField, toField);
		}
	}

	/** Wenn der eine Eintrag nicht spezifiziert ist, wird der andere
	 * Spezifizierung verwendet.
	 * @param field1 kein <code>FieldDescription</code>
	 * @param field2 kein <code>FieldDescription</code> */
	private void checkIncompleteSpecification(FieldDescription field1, FieldDescription field2) {
		if (field1 == null) {
			return;
		}
		if (field2 == null) {
			return;
		}

		boolean specifiedField1 = field1.isSpecified();
		boolean specifiedField2 = field2.isSpecified();

		// If both fields are specified, or neither is, nothing changes. Otherwise the unspecified
		// field receives the database type, JDBC type, length, precision, scale and format of the
		// specified one.
		if (specifiedField1 && specifiedField2) {
			return;
		} // OK

		// Fehlspezifikation auflösen
		if (specifiedField1) {
			field2.setDatabaseType(field1.getDatabaseType());
			field2.setJdbcType(field1.getJdbcType());
			field2.setLength(field1.getLength());
			field2.setPrecision(field1.getPrecision());
			field2.setScale(field1.getScale());
			field2.setFormat(field1.getFormat());
		} else if (specifiedField2) {
			field1.setDatabaseType(field2.getDatabaseType());
			field1.setJdbcType(field2.getJdbcType());
			field1.setLength(field2.getLength());
			field1.setPrecision(field2.getPrecision());
			field1.setScale(field2.getScale());
			field1.setFormat(field2.getFormat());
		} // if

	}

	// /////// zusätzlich, falls keine Struktur existiert

	/** Nur falls keine TableStructure erzeugt wurde
	 * @param tableName kein <code>String</code>
	 * @param schemaName kein <code>String</code> */
	public void initSchemaMapping(String tableName, String schemaName) {
		if (tableName == null) {
			return;
		}

		String _schemaName = schemaName;
		if (_schemaName == null) {
			_schemaName = "";
		}

		// The key is the uncorrected table name, and any earlier schema stored for that table is
		// replaced.
		schemaMap.put(tableName, _schemaName);

	} // initSchemaMapping

}
