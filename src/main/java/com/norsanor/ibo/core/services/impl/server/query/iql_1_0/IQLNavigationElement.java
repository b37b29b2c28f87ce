/*
 * Abstract navigation step that supplies its name, its result class and whether it allows null.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public abstract class IQLNavigationElement extends IQLNode {
	public abstract Class getSuccessorClass();

	public abstract String getName();

	public abstract boolean isAllowNull();
}
