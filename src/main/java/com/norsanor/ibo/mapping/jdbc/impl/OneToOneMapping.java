/*
 * Describes a one-to-one reference as an array of column links, each with a from table and column,
 * a to table and column and one java.sql.Types code. Links come from createReference and take
 * effect only once an array of them is passed to setReferences.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractDirectReferenceMapping;

/**
 * Base IBO Implementation 
 * 
 * Specific mapping description for a one to one mapping 
 *  
 */
public class OneToOneMapping extends AbstractDirectReferenceMapping {

	public class OneToOneReference {
		private String fromField;
		private String fromTable;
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
		private int sqlType;
		private String toField;
		private String toTable;
		/**
		 * Arguments come in the order from table, from column, to table, to column, type; fields
		 * are assigned by name.
		 */
		public OneToOneReference(String fromTable, String fromField, String toTable, String toField, int sqlType) {
			this.fromField = fromField;
			this.fromTable = fromTable;
			this.sqlType = sqlType;
			this.toField = toField;
			this.toTable = toTable;
		}
	}
	public OneToOneReference createReference(String fromTable, String fromField, String toTable, String toField, int sqlType) {
		return new OneToOneReference(fromTable, fromField, toTable, toField, sqlType);
	}

	/**
	 * The array is stored as passed, not copied; getReferences returns null until this runs.
	 */
	public void setReferences(OneToOneReference[] ref) {
		refArray = ref;
	}
	public OneToOneReference[] getReferences() {
		return refArray;
	}

	private OneToOneReference[] refArray; 
}
