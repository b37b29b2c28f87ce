/*
 * Holds one declared query parameter, split from "<type> <name>" at the first blank, plus a value
 * slot. Its hasValue flag tells a value explicitly set to null apart from one never set.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

public class QueryParameter {
	
	private String parameterTypeName;
	
	private String parameterName;

	private boolean hasValue;
	
	private Object value;
	
	/**
	 * 
	 * @param parameterDeclaration a string in the form &lt;type&gt; blank &lt;name&gt;
	 */
	public QueryParameter(String parameterDeclaration) {
		parameterDeclaration = parameterDeclaration.trim();
		// With no blank, idx is -1 and substring(0, -1) throws StringIndexOutOfBoundsException;
		// "String  id" gives type "String" and name "id".
		int idx = parameterDeclaration.indexOf(' ');
		parameterTypeName = parameterDeclaration.substring(0, idx).trim();
		parameterName = parameterDeclaration.substring(idx+1).trim();
	}
	
	public String getParameterTypeName() {
		return parameterTypeName;
	}

	public String getParameterName() {
		return parameterName;
	}
	
	public void setValue(Object value) {
		this.value = value;
		hasValue = true;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public boolean hasValue() {
		return this.hasValue;
	}
}
