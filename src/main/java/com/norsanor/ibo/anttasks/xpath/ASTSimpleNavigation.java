package com.norsanor.ibo.anttasks.xpath;

/**
 * Node type named "SimpleNavigation" in jjtNodeName: a step to the first child element named
 * path.
 */
public class ASTSimpleNavigation extends SimpleNode {
	public ASTSimpleNavigation(int id) {
		super(id);
	}

	public ASTSimpleNavigation(SimpleXPath p, int id) {
		super(p, id);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	private String path;
}
