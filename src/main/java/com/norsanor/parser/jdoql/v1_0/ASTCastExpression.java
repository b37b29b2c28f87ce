/*
 * Parse tree node for a cast: it stores the target type only as a name string, and renders as that
 * name in parentheses followed by its children's expression strings joined with " # ".
 */
package com.norsanor.parser.jdoql.v1_0;

import com.norsanor.dev.TypeNames;

public class ASTCastExpression extends SimpleNode {

    public ASTCastExpression(int id) {
	super(id);
    }

    public ASTCastExpression(JDOQLParser p, int id) {
	super(p, id);
    }

    public void setType(String type) {
	this.type = type;
    }

    /**
     * Resolves the stored name through TypeNames on every call, so an unknown name only surfaces
     * here, as ClassNotFoundException.
     */
    public Class getType() throws ClassNotFoundException {
	return TypeNames.classForName(type);
    }

    public String getTypeAsString() {
	return type;
    }

    public String toString() {
	return "Cast: type=" + type;
    }

    /**
     * With type Foo and one child rendering as x, this yields "(Foo) x".
     */
    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            SimpleNode n = (SimpleNode) jjtGetChild(i);
            if (sb.length() > 0) {
                sb.append(" # ");
            }
            sb.append(n.asExpressionString());
        }
        return "(" + type + ") " + sb.toString();
    }

    private String type;
}
