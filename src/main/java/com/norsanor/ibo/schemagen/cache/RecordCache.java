package com.norsanor.ibo.schemagen.cache;

import com.norsanor.ibo.schemagen.SchemaGenerator;
import com.norsanor.ibo.schemagen.core.RecordDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordCache {
	/** RecordList; KEY: Table, Value: RecordList */
	private Map recordMap = new HashMap();

	/** Mapping TableName -> SchemaName */
	private Map schemaMap = new HashMap();

	/* ***********************************************************************
	 * Hauptmethoden
	 * *************************************************************************/
	// RecordList
	public void addRecord(String aSchemaName, String tableName, RecordDescription rd) {
		String schemaName = aSchemaName;
		if (schemaName == null) {
			schemaName = "";
		}

		// Records are keyed by the corrected table name. The schema mapping below uses the table
		// name as passed in, so lookups in the two maps need differently formed keys.
		String _tableName = SchemaGenerator.correct(tableName);
		List list = (List) recordMap.get(_tableName);
		if (list == null) {
			list = new ArrayList();
			recordMap.put(_tableName, list);
		}

		// Records are appended, and duplicates are kept. A null schema name is stored as the empty
		// string.
		list.add(rd);

		// Mapping
		schemaMap.put(tableName, schemaName);
	}

	/** @return Map; Key: TableName, Value: Liste von {@link RecordDescription} */
	public Map getRecordMap() {
		return recordMap;
	}

	/** @return map SchemaName; Key: TableName */
	public Map getSchemaMap() {
		return schemaMap;
	}

}
