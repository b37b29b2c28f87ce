/*
 * Parse tree node holding a method call's argument nodes as children; it renders as a fixed
 * placeholder.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTArgumentList extends SimpleNode {

    public ASTArgumentList(int id) {
	super(id);
    }

    public ASTArgumentList(JDOQLParser p, int id) {
	super(p, id);
    }

    public String asExpressionString() {
        return "<argument list>";
    }
    
}
