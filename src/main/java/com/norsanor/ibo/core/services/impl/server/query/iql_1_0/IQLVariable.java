/*
 * Navigation element for a named variable bound to a navigation path, with a full navigation that
 * is set separately. The null flag is fixed to false, so a variable never allows null.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLVariable extends IQLNavigationElement {

	public IQLVariable(String name, IQLNavigation nav, Class clazz) {
		m_name = name;
		m_class = clazz;
		m_path = nav;
		m_allowNull = false;
	}

	public String getName() {
		return m_name;
	}

	public IQLNavigation getNavigation() {
		return m_path;
	}

	public IQLNavigation getFullNavigation() {
		return m_fullPath;
	}

	public void setFullNavigation(IQLNavigation nav) {
		m_fullPath = nav;
	}

	/**
	 * Equal when name and path are equal; the full navigation and the class are ignored.
	 */
	public boolean equals(Object obj) {
		if ((obj != null) && ((obj instanceof IQLVariable))) {
			return (this.m_name.equals(((IQLVariable) obj).m_name))
					&& (this.m_path.equals(((IQLVariable) obj).m_path));
		}
		return false;
	}

	/**
	 * Name hash times 100 plus path hash, so both fields must be non-null.
	 */
	public int hashCode() {
		return (this.m_name.hashCode() * 100 + this.m_path.hashCode());
	}

	/**
	 * Prints the dotted path names, such as 'a.b', rather than the variable name.
	 */
	public String toString() {
		return m_path.fullName();
	}

	public Class getSuccessorClass() {
		return m_class;
	}

	public String asExpressionString() {
		return m_name;
	}

	public boolean isAllowNull() {
		return m_allowNull;
	}

	private String m_name;
	private IQLNavigation m_path;
	private IQLNavigation m_fullPath;
	private Class m_class;
	private boolean m_allowNull;
}
