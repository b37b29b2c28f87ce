package com.norsanor.parser.jdoql.v1_0;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the AST classes: the JJTree node with the id, the parent and the children, plus
 * refreshChilds and asExpressionString. Written by hand and kept out of the generated sources.
 */
public class SimpleNode implements Node {

    protected Node parent;
    protected Node[] children;
    protected int id;
    protected JDOQLParser parser;

    public SimpleNode(int i) {
	id = i;
    }

    public SimpleNode(JDOQLParser p, int i) {
	this(i);
	parser = p;
    }

    public void jjtOpen() {
    }

    public void jjtClose() {
    }

    public void jjtSetParent(Node n) {
	parent = n;
    }

    public Node jjtGetParent() {
	return parent;
    }

    public void jjtAddChild(Node n, int i) {
	if (children == null) {
	    children = new Node[i + 1];
	} else if (i >= children.length) {
	    Node c[] = new Node[i + 1];
	    System.arraycopy(children, 0, c, 0, children.length);
	    children = c;
	}
	children[i] = n;
    }

    public Node jjtGetChild(int i) {
	return children[i];
    }

    public int jjtGetNumChildren() {
	return (children == null) ? 0 : children.length;
    }

    public int getId() {
	return id;
    }

    public void refreshChilds() {
	if (children == null) {
	    return;
	}
	List nodeList = new ArrayList();
	for (int i = 0; i < children.length; i++) {
	    if (children[i] != null) {
		children[i].jjtSetParent(this);
		nodeList.add(children[i]);
	    }
	}
	children = (Node[]) nodeList.toArray(new Node[0]);
    }

    /**
     * The filter text of this node; the AST classes override it.
     */
    public String asExpressionString() {
	return toString();
    }

    public String toString() {
	return JDOQLParserTreeConstants.jjtNodeName[id];
    }
}
