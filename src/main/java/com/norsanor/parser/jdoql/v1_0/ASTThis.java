/*
 * Parse tree node for the this keyword, with no state of its own; it renders as a fixed
 * placeholder.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTThis extends SimpleNode {

    public ASTThis(int id) {
	super(id);
    }

    public ASTThis(JDOQLParser p, int id) {
	super(p, id);
    }

    public String asExpressionString() {
        return "<this>";
    }

}
