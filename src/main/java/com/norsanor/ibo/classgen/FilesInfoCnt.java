package com.norsanor.ibo.classgen;

/**
 * Everything generated for one database table: Java class data, optional key class, column
 * properties and JDO data.
 */
public class FilesInfoCnt {
	private CGJdoFile m_jdoFile;

	private CGJavaProperty[] m_fields;

	private CGPrimaryKeyFile m_pkFile;

	private CGJavaFile m_javaFile;

	/**
	 * kreira i inicijalizuje objekat
	 */
	public FilesInfoCnt(CGJavaFile javaFile, CGPrimaryKeyFile pkFile, CGJavaProperty[] fields, CGJdoFile jdoFile) {
		m_javaFile = javaFile;
		m_pkFile = pkFile;
		m_fields = fields;
		m_jdoFile = jdoFile;
	}

	/**
	 *  javlja niz informacija o poljima
	 * 
	 * @return javlja niz informacija o poljima
	 */
	public CGJavaProperty[] getFields() {
		// Returns the stored array itself, so changes to its elements are seen by every later
		// reader.
		return m_fields;
	}

	/**
	 *  vraca sadrzaj composite key fajla. Ako je null,
	 * onda se ne generise composite key fajl i vrednost za obejctIdClass u jdo
	 * fajlu-> <class ...
	 * objectIdClass="com...."></class>
	 * 
	 * @return vraca sadrzaj composite key fajla. Ako je null, onda se ne
	 *         generise composite key fajl i vrednost za obejctIdClass u jdo
	 *         fajlu-> <class ... objectIdClass="com...."></class>
	 */
	public CGPrimaryKeyFile getPrimaryKeyFile() {
		return m_pkFile;
	}

	/**
	 *  javlja sadrzaj java fajla
	 * 
	 * @return javlja sadrzaj java fajla
	 */
	public CGJavaFile getJavaFile() {
		return m_javaFile;
	}

	/**
	 *  javlja sadrzaj JDO fajla
	 * 
	 * @return javlja sadrzaj JDO fajla
	 */
	public CGJdoFile getJdoFile() {
		return m_jdoFile;
	}
}
