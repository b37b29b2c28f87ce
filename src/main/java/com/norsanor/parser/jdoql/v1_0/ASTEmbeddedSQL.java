/*
 * Parse tree node carrying a raw SQL fragment in a StringBuffer, which callers can reach through
 * getSQLBuffer, and rendering it as "SQL { ... } ".
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTEmbeddedSQL extends SimpleNode {

    public ASTEmbeddedSQL(int id) {
	super(id);
    }

    public ASTEmbeddedSQL(JDOQLParser p, int id) {
	super(p, id);
    }

    /**
     * Replaces any earlier buffer, so a buffer obtained from getSQLBuffer before this call no
     * longer belongs to the node.
     */
    public void setSQL(String sql) {
	sqlBuffer = new StringBuffer(sql);
    }

    /**
     * Returns an empty string until setSQL has been called, whereas getSQLBuffer returns null
     * then.
     */
    public String getSQL() {
	if (sqlBuffer == null) {
	    return "";
	}
	return sqlBuffer.toString();
    }

    public StringBuffer getSQLBuffer() {
        return sqlBuffer;
    }

    public String toString() {
	return "EmbeddedSQL: sql=" + getSQL();
    }

    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SQL { ");
        sb.append(getSQL());
        sb.append("} ");
        return sb.toString();
    }

    private StringBuffer sqlBuffer;
}
