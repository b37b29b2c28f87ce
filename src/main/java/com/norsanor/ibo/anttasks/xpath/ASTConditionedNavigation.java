package com.norsanor.ibo.anttasks.xpath;

/**
 * Node type named "ConditionedNavigation" in jjtNodeName: a step to the first child element
 * named path whose attribute attributeName has the value condition.
 */
public class ASTConditionedNavigation extends SimpleNode {
	public ASTConditionedNavigation(int id) {
		super(id);
	}

	public ASTConditionedNavigation(SimpleXPath p, int id) {
		super(p, id);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}

	private String path;
	private String attributeName;
	private String condition;
}
