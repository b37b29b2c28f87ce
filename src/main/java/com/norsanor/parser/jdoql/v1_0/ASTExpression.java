/*
 * Parse tree node for an operator expression: the parser sets the operator text, and the operands
 * are the children. With one child it renders as "( op x )". Otherwise the children are joined by
 * the operator. The result is left bare only when every child is a literal or field/method node
 * and the operator is not || or &&; in all other cases it is wrapped in parentheses.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTExpression extends SimpleNode {

    public ASTExpression(int id) {
	super(id);
    }

    public ASTExpression(JDOQLParser p, int id) {
	super(p, id);
    }

    public void setOperator(String op) {
	this.op = op;
    }

    public String getOperator() {
	return op;
    }

    public String toString() {
	return "Expression: operator='" + op + "'";
    }

    /**
     * For example a == 5 with a field and a literal child gives "a == 5", while a && b gives "( a
     * && b )" because logical operators are always wrapped.
     */
    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        // unary operation
        if (jjtGetNumChildren() == 1) {
            SimpleNode n = (SimpleNode) jjtGetChild(0);
            sb.append("( ");
            sb.append(op).append(" ");
            sb.append(n.asExpressionString());
            sb.append(" )");
            return sb.toString();
        }
        // binary operations
        boolean simple = isSimple();
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            SimpleNode n = (SimpleNode) jjtGetChild(i);
            if (sb.length() > 0) {
                sb.append(" ").append(op).append(" ");
            }
            sb.append(n.asExpressionString());
        }
        String ret = sb.toString();
        if (simple && !isLogicOperator()) {
            return ret;
        }
        return "( " + ret + " )";
    }

    /**
     * Null children are skipped, so a node without children counts as simple.
     */
    public boolean isSimple() {
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            Node n = jjtGetChild(i);
            if (n == null) {
                continue;
            }
            if (!isSimpleElement(n)) {
                return false;
            }
        }
        return true;
    }

    public boolean isLogicOperator() {
        // The operator must be set before this is called; trimming lets " && " still count as
        // logical.
        String op = getOperator().toLowerCase().trim();
        if ("||".equals(op)) {
            return true;
        } else if ("&&".equals(op)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on the node id from JDOQLParserTreeConstants rather than on the Java class.
     */
    private boolean isSimpleElement(Node n) {
        int id = n.getId();
        if (id == JDOQLParserTreeConstants.JJTLITERAL) {
            return true;
        }
        if (id == JDOQLParserTreeConstants.JJTFIELDACCESSORMETHODINVOCATION) {
            return true;
        }
        return false;
    }

    private String op;
}
