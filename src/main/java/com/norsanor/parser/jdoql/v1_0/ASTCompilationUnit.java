/*
 * Root parse tree node; its expression string is its children's expression strings joined with "
 * $$ ", and JDOQLParserPostProduction rewrites the tree below it.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTCompilationUnit extends SimpleNode {

    public ASTCompilationUnit(int id) {
	super(id);
    }

    public ASTCompilationUnit(JDOQLParser p, int id) {
	super(p, id);
    }

    /**
     * Empty when there are no children; a first child that renders as an empty string adds no
     * separator before the next child.
     */
    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            SimpleNode n = (SimpleNode) jjtGetChild(i);
            if (sb.length() > 0) {
                sb.append(" $$ ");
            }
            sb.append(n.asExpressionString());
        }
        return sb.toString();
    }

}
