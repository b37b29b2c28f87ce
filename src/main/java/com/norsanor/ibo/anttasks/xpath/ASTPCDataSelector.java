/*
 * Tree node type with no behaviour of its own; constructors forward to SimpleNode.
 */
package com.norsanor.ibo.anttasks.xpath;

public class ASTPCDataSelector extends SimpleNode {
	public ASTPCDataSelector(int id) {
		super(id);
	}

	public ASTPCDataSelector(SimpleXPath p, int id) {
		super(p, id);
	}
}
