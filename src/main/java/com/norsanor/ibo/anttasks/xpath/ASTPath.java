/*
 * Tree node type with no behaviour of its own; constructors forward to SimpleNode.
 */
package com.norsanor.ibo.anttasks.xpath;

public class ASTPath extends SimpleNode {
	public ASTPath(int id) {
		super(id);
	}

	public ASTPath(SimpleXPath p, int id) {
		super(p, id);
	}
}
