/*
 * Tree node type with no behaviour of its own; constructors forward to SimpleNode.
 */
package com.norsanor.ibo.anttasks.xpath;

public class ASTPathTerminator extends SimpleNode {
	public ASTPathTerminator(int id) {
		super(id);
	}

	public ASTPathTerminator(SimpleXPath p, int id) {
		super(p, id);
	}
}
