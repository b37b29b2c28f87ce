package com.norsanor.parser.jdoql.v1_0;

/**
 * All AST nodes implement this interface. It provides the parent and child relationships that
 * JJTree builds, plus refreshChilds for the rewrites done on the finished tree. Written by hand
 * and kept out of the generated sources.
 */
public interface Node {

    /**
     * Called after the node has been made the current node; child nodes can now be added.
     */
    public void jjtOpen();

    /**
     * Called after all the child nodes have been added.
     */
    public void jjtClose();

    public void jjtSetParent(Node n);

    public Node jjtGetParent();

    /**
     * Puts n at index i, replacing the child there or growing the list.
     */
    public void jjtAddChild(Node n, int i);

    /**
     * Children are numbered from zero, left to right.
     */
    public Node jjtGetChild(int i);

    public int jjtGetNumChildren();

    /**
     * Returns the node id, one of the JDOQLParserTreeConstants.
     */
    public int getId();

    /**
     * After children were replaced with jjtAddChild, drops empty slots and makes this node the
     * parent of every child.
     */
    public void refreshChilds();
}
