/*
 * Operations for wrappers that hold nested fetch-group children, such as JDOFetchGroup.
 */
package com.norsanor.ibo.metadata.jdo;

public interface JDOFetchGroupContainer {
	void removeFetchGroups();

	JDOFetchGroup addFetchGroup();

	JDOFetchGroup[] getFetchGroupList();
}
