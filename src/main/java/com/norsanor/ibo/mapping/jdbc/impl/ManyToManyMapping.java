/*
 * Describes a many-to-many collection as a join through a lookup table. A ManyToManyReference
 * holds the source, lookup and destination table names and two ordered lists of column pairs:
 * source to lookup, and lookup to destination. createReference only builds a reference and does
 * not attach it; getReference returns null until setReference is called.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractCollectionMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Base IBO Implementation 
 * 
 * Specific mapping description for a many to many collection mapping
 *  
 */
public class ManyToManyMapping extends AbstractCollectionMapping  {

	/**
	 * One column pair with a single java.sql.Types code shared by both columns.
	 */
	public class FieldReference {
		public FieldReference(String srcField, String dstField, int sqlType) {
			this.srcField = srcField;
			this.dstField = dstField;
			this.sqlType = sqlType;
		}
		public String getSourceField() {
			return srcField;
		}
		public String getDestinationField() {
			return dstField;
		}
		public int getSQLType() {
			return sqlType;
		}
		
		private String srcField;
		private String dstField;
		private int sqlType;
	}

	public class ManyToManyReference {

		public ManyToManyReference(String srcTable, String lookupTable, String dstTable) {
			this.srcTable = srcTable;
			this.lookupTable = lookupTable;
			this.dstTable = dstTable;
		}
		/**
		 * Each call appends one source-to-lookup pair in call order, and duplicate pairs are kept.
		 */
		public void addSourceFieldReference(String srcField, String lookupField, int sqlType) {
				srcFields.add(new FieldReference(srcField, lookupField, sqlType));
		}
		
		/**
		 * Copies the list into a new array on each call, so changes to the array do not touch the
		 * stored pairs; the array is empty if none were added.
		 */
		public FieldReference[] getSourceFieldReferences() {
			return (FieldReference[]) srcFields.toArray(new FieldReference[0]);
		}
		
		/**
		 * The lookup column is passed first here, so on the stored FieldReference getSourceField
		 * gives the lookup column and getDestinationField gives the destination column.
		 */
		public void addDestinationFieldReference(String lookupField, String dstField, int sqlType) {
				dstFields.add(new FieldReference(lookupField, dstField, sqlType));
		}
		
		public FieldReference[] getDestinationFieldReferences() {
			return (FieldReference[]) dstFields.toArray(new FieldReference[0]);
		}

		public String getLookupTable() {
			return lookupTable;
		}
		
		public String getSourceTable() {
			return srcTable;
		}
		
		public String getDestinationTable() {
			return dstTable;
		}
		
		private List srcFields = new ArrayList();
		private List dstFields = new ArrayList();
		private String srcTable;
		private String dstTable;
		private String lookupTable;
	}
	
	/**
	 * The inner class needs an enclosing instance, so references are built through this method;
	 * pass the result to setReference to attach it.
	 */
	public ManyToManyReference createReference(String srcTable, String lookupTable, String dstTable) {
		return new ManyToManyReference(srcTable, lookupTable, dstTable);
	}
	/**
	 * set the reference 
	 * @param desc
	 */
	public void setReference(ManyToManyReference desc) {
		ref = desc;
	}
	/**
	 * get the reference 
	 * @return ref
	 */
	public ManyToManyReference getReference() {
		return ref;
	}
	
	private ManyToManyReference ref;

}
