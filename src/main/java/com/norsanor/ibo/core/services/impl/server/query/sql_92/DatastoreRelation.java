/*
 * Plain holder pairing a source table and field with a destination table and field; the
 * constructor fills the four public fields and the class has no behaviour.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

class DatastoreRelation {
	public DatastoreRelation(String srcTable, String srcField, String dstTable, String dstField) {
		this.srcTable = srcTable;
		this.srcField = srcField;
		this.dstTable = dstTable;
		this.dstField = dstField;
	}

	public String srcTable;
	public String srcField;
	public String dstTable;
	public String dstField;
}
