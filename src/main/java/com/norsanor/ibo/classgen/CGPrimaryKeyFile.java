package com.norsanor.ibo.classgen;

/**
 * Input for the Java source of the application-identity key class of one table (object id type 1).
 * The class and package come from the configured object id class name, the imports from the table
 * configuration.
 */
public class CGPrimaryKeyFile {
	private String m_packageName;

	private String m_className;

	private String[] m_imports = new String[0];

	public String getPackageName() {
		return m_packageName;
	}

	public void setPackageName(String packageName) {
		m_packageName = packageName;
	}

	public void setClassName(String className) {
		m_className = className;
	}

	public String getClassName() {
		return m_className;
	}

	/**
	 * Fully qualified names, each written as one import statement.
	 */
	public void setImports(String[] imports) {
		m_imports = imports;
	}

	public String[] getImports() {
		return m_imports;
	}
}
