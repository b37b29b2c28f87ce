/*
 * Parse tree node for a parenthesised sub-expression that may carry a trailing member name; it
 * renders its children joined by " $$ " inside "( ... )". JDOQLParserPostProduction replaces a
 * named sub-expression whose content is a cast of a field or method node.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTSubExpression extends SimpleNode {

    public ASTSubExpression(int id) {
	super(id);
    }

    public ASTSubExpression(JDOQLParser p, int id) {
	super(p, id);
    }

    public void setName(String name) {
	m_name = name;
    }

    public String getName() {
	return m_name;
    }

    /**
     * An unset name prints as an empty suffix instead of "null".
     */
    public String toString() {
	if (m_name == null) {
	    return "SubExpression: ";
	}
	return "SubExpression: " + m_name;
    }

    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            SimpleNode n = (SimpleNode) jjtGetChild(i);
            if (sb.length() > 0) {
                sb.append(" $$ ");
            }
            sb.append(n.asExpressionString());
        }
        return "( " + sb.toString() + " )";
    }

    private String m_name;
}
