/*
 * Tree node type with no behaviour of its own; constructors forward to SimpleNode.
 */
package com.norsanor.ibo.anttasks.xpath;

public class ASTPathElement extends SimpleNode {
	public ASTPathElement(int id) {
		super(id);
	}

	public ASTPathElement(SimpleXPath p, int id) {
		super(p, id);
	}
}
