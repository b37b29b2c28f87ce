/*
 * Describes a one-to-many collection as an array of column links, each naming a from table and
 * column, a to table and column, and one java.sql.Types code. createReference only builds a link;
 * the caller gathers links into an array and passes that array to setReferences.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractCollectionMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class OneToManyMapping extends AbstractCollectionMapping {

	public class OneToManyReference {

		public OneToManyReference(String fromTable, String fromField, String toTable, String toField, int sqlType) {
			this.fromField = fromField;
			this.fromTable = fromTable;
			this.sqlType = sqlType;
			this.toField = toField;
			this.toTable = toTable;
		}
		public int getSQLType() {
			return sqlType;
		}

		public String getFromField() {
			return fromField;
		}
		
		public String getFromTable() {
			return fromTable;
		}
		
		public String getToField() {
			return toField;
		}
		
		public String getToTable() {
			return toTable;
		}
		
		private String fromField;
		private String fromTable;
		private int sqlType;
		private String toField;
		private String toTable;
	}
	
	public OneToManyReference createReference(String fromTable, String fromField, String toTable, String toField, int sqlType) {
		return new OneToManyReference(fromTable, fromField, toTable, toField, sqlType);
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later changes to that array show through
	 * getReferences, which returns null until this is called.
	 */
	public void setReferences(OneToManyReference[] ref) {
		refArray = ref;
	}
	
	public OneToManyReference[] getReferences() {
		return refArray;
	}

	private OneToManyReference[] refArray;

}
