/*
 * Parses a query variable declaration of the form "<type> <name>" and holds an optional value for
 * it. Malformed declarations are rejected with ParseException, either for a missing blank or for a
 * name that JavaType.isIdentifier rejects.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.parser.jdoql.v1_0.ParseException;

public class QueryVariable {
	
	private String variableTypeName;
	
	private String variableName;

	private boolean hasValue;
	
	private Object value;
	
	/**
	 * 
	 * @param variableDeclaration a string in the form &lt;type&gt; blank &lt;name&gt;
	 * @throws ParseException if the name is not a valid identifier
	 */
	public QueryVariable(String variableDeclaration) throws ParseException {
		variableDeclaration = variableDeclaration.trim();
		int idx = variableDeclaration.indexOf(' ');
		// A declaration with no blank, such as "String", throws before any substring is taken.
		if (idx < 0) {
			throw new ParseException("Syntax error in variables declaration (missing blank between type and name): " + variableDeclaration);
		}
		variableTypeName = variableDeclaration.substring(0, idx).trim();
		variableName = variableDeclaration.substring(idx+1).trim();
		// Only a positive result counts as an error, and that position is put in the message; zero
		// or below passes.
		int pos = JavaType.isIdentifier(variableName);
		if (pos > 0) {
			throw new ParseException("Syntax error in variables declaration (name is not a valid identifier string); near (pos=" +
					pos + "): " + variableName);
		}
	}
	
	public String getVariableTypeName() {
		return variableTypeName;
	}

	public String getVariableName() {
		return variableName;
	}
	
	public void setValue(Object value) {
		// hasValue becomes true even for a null value, so a variable bound to null differs from an
		// unbound one.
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
