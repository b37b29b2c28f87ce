/*
 * Holds the where filter, which can only be set while the part is unsealed.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLWherePart {
	public IQLCompilationUnit getFilter() {
		return this.m_filter;
	}

	public void setFilter(IQLCompilationUnit filter) {
		if (this.m_sealed) {
			throw new RuntimeException("IQLWherePart is already sealed");
		}
		this.m_filter = filter;
	}

	/**
	 * Without a filter the expression is empty, so a query renders an empty WHERE clause.
	 */
	public String asExpressionString() {
		if (this.m_filter == null) {
			return "";
		}
		return this.m_filter.asExpressionString();
	}

	public void seal() {
		this.m_sealed = true;
	}

	public void unseal() {
		this.m_sealed = false;
	}

	private IQLCompilationUnit m_filter = null;
	private boolean m_sealed = false;
}
