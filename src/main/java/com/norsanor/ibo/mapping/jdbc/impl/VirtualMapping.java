/*
 * Holds the settings for a mapping that ties a named field to another Mapping used as its storage,
 * along with the table, column and java.sql.Types code of that storage and an optional
 * TransferOperation. The class only stores these values, and each stays null, or 0 for the type,
 * until its setter runs.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.jdbc.TransferOperation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.impl.AbstractDatastoreMapping;

/**
 * maps a field (non-persistent) to a storage (primitive or simple objects only) and collects and distributes the values transparently 
 *
 */
public class VirtualMapping extends AbstractDatastoreMapping  {

	public VirtualMapping() {
		super();
	}

	public String getField() {
		return field;
	}
	public Mapping getStorage() {
		return storage;
	}
	public String getTableFieldName() {
		return tableFieldName;
	}
	public String getTableName() {
		return tableName;
	}
	public int getTableSQLType() {
		return tableSQLType;
	}
	public TransferOperation getTransferOperation() {
		return transferOperation;
	}
	public void setField(String field) {
		this.field = field;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the value that getTableSQLType reads; with no setTableSQLType in this class, this is
	 * the only way to set it.
	 */
	public void setSQLType(int tableSQLType) {
		this.tableSQLType = tableSQLType;
	}
	public void setTableFieldName(String tableFieldName) {
		this.tableFieldName = tableFieldName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setTransferOperation(TransferOperation transferOperation) {
		this.transferOperation = transferOperation;
	}
	/**
	 * Stays null unless setTransferOperation is called.
	 */
	private TransferOperation transferOperation = null;

	public String getName() {
		return name;
	}
	private String name;
	
	private String field;
	
	public void setStorage(Mapping storage) {
		this.storage = storage;
	}

	/**
	 * The Mapping that holds the values of the named field; null until setStorage is called.
	 */
	private Mapping storage;
	
	private String tableFieldName;
	private String tableName;
	private int tableSQLType;

}
