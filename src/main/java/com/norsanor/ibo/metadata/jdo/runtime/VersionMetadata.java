/*
 * Turns a JDO version element into runtime metadata: the constructor copies its strategy, column
 * name and indexed setting, builds an IndexMetadata only when the version has an index, and wraps
 * each column entry in a ColumnMetadata. The getters return these copies, and the protected setter
 * can replace the index metadata built during construction.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOColumn;
import com.norsanor.ibo.metadata.jdo.JDOIndex;
import com.norsanor.ibo.metadata.jdo.JDOIndexType;
import com.norsanor.ibo.metadata.jdo.JDOVersion;
import com.norsanor.ibo.metadata.jdo.JDOVersionStrategy;

import java.util.ArrayList;
import java.util.List;

public class VersionMetadata {
	private JDOVersionStrategy strategy;
	private String column;
	private JDOIndexType indexed;
	private IndexMetadata indexMetadata;
	private List columns;
	
	public VersionMetadata(JDOVersion version) throws MetadataException {
		super();
		this.strategy = version.getStrategy();
		this.column = version.getColumn();
		this.indexed = version.getIndexed();
		JDOIndex index = version.getIndex();
		// Without an index, indexMetadata keeps its default null, so getIndexMetadata returns
		// null.
		if (index != null) {
			buildIndexMetadata(index);
		}
		buildColumnMetadata(version);
	}

	public String toString() {
		return "strategy: " +  getStrategy() + ", column: " + getColumn()+", indexed: " + getIndexed();
	}

	/**
	 * @return the strategy
	 */
	public JDOVersionStrategy getStrategy() {
		return strategy;
	}
	/**
	 * @return the column
	 */
	public String getColumn() {
		return column;
	}
	/**
	 * @return the indexed
	 */
	public JDOIndexType getIndexed() {
		return indexed;
	}

	/**
	 * @return the indexMetadata
	 */
	public IndexMetadata getIndexMetadata() {
		return indexMetadata;
	}

	/**
	 * @param indexMetadata the indexMetadata to set
	 */
	protected void setIndexMetadata(IndexMetadata indexMetadata) {
		this.indexMetadata = indexMetadata;
	}

	private void buildIndexMetadata(JDOIndex jdoIndex) throws MetadataException {
		if (jdoIndex != null) {
			String name = jdoIndex.getName();
			String table = jdoIndex.getTable();
			Boolean unique = jdoIndex.getUnique();
			// The unique flag is a Boolean object and is passed as is, so it may be null.
			indexMetadata = new IndexMetadata(name, table, unique);
		} else {
			indexMetadata = null;
		}

	}

	private void buildColumnMetadata(JDOVersion jdoVersion) {
		// The list is created even when getColumnList returns null, so getColumnMetadata then
		// returns an empty array rather than failing.
		columns = new ArrayList();
		JDOColumn[] jdoColumns = jdoVersion.getColumnList();
		if (jdoColumns != null) {
			for (int i = 0; i < jdoColumns.length; i++) {
				JDOColumn col = jdoColumns[i];
				ColumnMetadata cmd = new ColumnMetadata(col);
				columns.add(cmd);
			}
		}
	}

	/**
	 * @return the columnMetadata
	 */
	public ColumnMetadata[] getColumnMetadata() {
		// Each call builds a new array from the list, so callers never get the list itself.
		return (ColumnMetadata[]) columns.toArray(new ColumnMetadata[0]);
	}

}
