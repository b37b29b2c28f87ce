/*
 * Navigation element for a query parameter, identified by its path. Equality and hashing use only
 * the path, and the path is also the parameter's expression text.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLParameter extends IQLNavigationElement {
	public IQLParameter(String name, String path, Class clazz) {
		this.m_name = name;
		this.m_path = path;
		this.m_class = clazz;
	}

	public String getName() {
		return this.m_name;
	}

	public String getPath() {
		return this.m_path;
	}

	/**
	 * Name and class are ignored, so parameters with the same path are equal; the path must not be
	 * null.
	 */
	public boolean equals(Object obj) {
		if ((obj != null) && ((obj instanceof IQLParameter))) {
			return this.m_path.equals(((IQLParameter) obj).m_path);
		}
		return false;
	}

	public int hashCode() {
		return this.m_path.hashCode();
	}

	public Class getSuccessorClass() {
		return this.m_class;
	}

	public String asExpressionString() {
		return this.m_path;
	}

	public boolean isAllowNull() {
		throw new UnsupportedOperationException(
				"call to IQLParameter#isAllowNull is not implemented");
	}

	private String m_name;
	private String m_path;
	private Class m_class;
}
