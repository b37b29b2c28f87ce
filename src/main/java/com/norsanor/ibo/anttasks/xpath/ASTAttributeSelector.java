package com.norsanor.ibo.anttasks.xpath;

/**
 * Node type named "AttributeSelector" in jjtNodeName: selects the value of the attribute
 * attributeName of the current element.
 */
public class ASTAttributeSelector extends SimpleNode {
	public ASTAttributeSelector(int id) {
		super(id);
	}

	public ASTAttributeSelector(SimpleXPath p, int id) {
		super(p, id);
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	private String attributeName;
}
