package com.norsanor.ibo.anttasks.xpath;

/**
 * Node type named "IndexedNavigation" in jjtNodeName: a step to the child element named path
 * at index, counted from 0 among the children of that name.
 */
public class ASTIndexedNavigation extends SimpleNode {
	public ASTIndexedNavigation(int id) {
		super(id);
	}

	public ASTIndexedNavigation(SimpleXPath p, int id) {
		super(p, id);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	private String path;
	private int index;
}
