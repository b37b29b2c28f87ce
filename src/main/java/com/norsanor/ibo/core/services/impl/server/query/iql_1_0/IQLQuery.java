/*
 * Holds the select, from, where and order-by parts of a query together with its factory and
 * context. It renders them as one SELECT … FROM … WHERE … ORDER BY string and seals or unseals all
 * four parts together.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLQuery {

	/**
	 * Every part must be non-null, because unseal calls into each one; all parts start unsealed.
	 */
	public IQLQuery(IQLFactory iqlFactory, IQLFromPart fromPart, IQLSelectPart selectPart,
			IQLWherePart wherePart, IQLOrderByPart orderbyPart, IQLContext context) {
		m_iqlFactory = iqlFactory;
		m_from = fromPart;
		m_select = selectPart;
		m_where = wherePart;
		m_orderBy = orderbyPart;
		m_context = context;

		unseal();
	}

	public IQLFactory getFactory() {
		return m_iqlFactory;
	}

	public IQLContext getContext() {
		return m_context;
	}

	public IQLSelectPart getSelectPart() {
		return m_select;
	}

	public IQLFromPart getFromPart() {
		return m_from;
	}

	public IQLWherePart getWherePart() {
		return m_where;
	}

	public IQLOrderByPart getOrderByPart() {
		return m_orderBy;
	}

	/**
	 * All four keywords are always written, so an empty filter still leaves ' WHERE ' with nothing
	 * after it.
	 */
	public String asExpressionString() {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		sb.append(m_select.asExpressionString());
		sb.append(" FROM ");
		sb.append(m_from.asExpressionString());
		sb.append(" WHERE ");
		sb.append(m_where.asExpressionString());
		sb.append(" ORDER BY ");
		sb.append(m_orderBy.asExpressionString());

		return sb.toString();
	}

	/**
	 * Sealing is passed on in the order select, from, where, order-by.
	 */
	public void seal() {
		m_select.seal();
		m_from.seal();
		m_where.seal();
		m_orderBy.seal();
	}

	public void unseal() {
		m_select.unseal();
		m_from.unseal();
		m_where.unseal();
		m_orderBy.unseal();
	}

	private IQLFactory m_iqlFactory;
	private IQLContext m_context;
	private IQLFromPart m_from;
	private IQLSelectPart m_select;
	private IQLWherePart m_where;
	private IQLOrderByPart m_orderBy;
}
