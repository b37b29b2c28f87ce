/*
 * Carries raw SQL text inside a query and renders it as SQL { text } followed by a trailing space.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLEmbeddedSQL extends IQLNode {
	private String sqlBuffer;

	public IQLEmbeddedSQL(String sqlBuffer) {
		this.sqlBuffer=sqlBuffer;
	}

	public String toString() {
		return("iql embeddedSQL: sql="+sqlBuffer);
	}

	public String asExpressionString() {
		StringBuffer	sb=new StringBuffer();

		sb.append("SQL { ");
		sb.append(getSQL());
		sb.append("} ");
		return(sb.toString());
	}

	public String getSQL() {
		// A null buffer reads as an empty string, so callers of getSQL and asExpressionString
		// never get null.
		return(sqlBuffer==null?"":sqlBuffer.toString());
	}
}
