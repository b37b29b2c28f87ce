/*
 * Looks up a fetch group by entity class and name.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public interface IQLFetchGroupMetadata {
	public IQLFetchGroup getFetchGroup(Class cls,String fetchGroupName);
}
