package com.norsanor.ibo.mapping;

/**
 * Describes the optimistic lock column of a class: the table and column that hold the lock value
 * and the provider that computes the next value.
 */
public class LockDescriptor implements Cloneable {

	public LockProvider getLockProvider() {
		return lockProvider;
	}
	public void setLockProvider(LockProvider lockProvider) {
		this.lockProvider = lockProvider;
	}

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * A copy sharing the provider, so that a class can give its own table name to a descriptor it
	 * inherits.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public String toString() {
		return "[lock " + tableName + "." + fieldName + "; provider=" + lockProvider + "]";
	}

	private LockProvider lockProvider;
	private String tableName;
	private String fieldName;
}
