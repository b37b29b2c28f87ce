/*
 * Select-clause contract covering the chosen fetch groups, the fetch-depth limit, the fetch-group
 * metadata and sealing.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.Collection;

public interface IQLSelectPart {
	/**
	 * The default maximum fetch depth is 1, and -1 is the reserved infinite-depth value.
	 */
	public final int MAXIMUM_FETCH_DEPTH_DEFAULT = 1;
	public final int MAXIMUM_FETCH_DEPTH_INIFINITE = -1;

	public abstract IQLFactory getFactory();

	public abstract Collection getSelectedFetchGroups();

	public abstract int getMaximumFetchDepth();

	public abstract IQLFetchGroupMetadata getFetchGroupMetadata();

	public abstract String asExpressionString();

	public abstract void seal();

	public abstract void unseal();
}
