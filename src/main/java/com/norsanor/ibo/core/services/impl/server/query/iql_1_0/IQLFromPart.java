/*
 * Holds the root navigation of a query; the base class is the root's successor class.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLFromPart {
	private IQLNavigation		m_root;

	public IQLFromPart(IQLNavigation baseNavigation) {
		m_root=baseNavigation;
	}

	public Class getBaseClass() {
		return(m_root.getSuccessorClass());
	}

	public IQLNavigation getBaseNavigation() {
		return(m_root);
	}

	public String asExpressionString() {
		return("{IQL From "+m_root.getSuccessorClass()+" }");
	}

	public void seal() {
	}

	public void unseal() {
	}
}
