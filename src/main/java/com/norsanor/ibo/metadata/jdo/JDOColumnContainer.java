/*
 * Contract for wrappers that own column children: list them, add one, or remove all of them.
 */
package com.norsanor.ibo.metadata.jdo;

public interface JDOColumnContainer {
	public void removeColumns();
	public JDOColumn addColumn();
	public JDOColumn[] getColumnList();
}
