/*
 * Parse tree node for a dotted name that is either a field navigation or, when flagged, a method
 * call whose first child is an ASTArgumentList. The name splits at its last dot into a path and a
 * final attribute or method name. A cast map records a type name per path prefix;
 * JDOQLParserPostProduction fills it when it merges a cast sub-expression into this node.
 */
package com.norsanor.parser.jdoql.v1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ASTFieldAccessOrMethodInvocation extends SimpleNode {

    public ASTFieldAccessOrMethodInvocation(int id) {
	super(id);
    }

    public ASTFieldAccessOrMethodInvocation(JDOQLParser p, int id) {
	super(p, id);
    }

    public void setMethodInvocation(boolean methodInvocation) {
	this.methodInvocation = methodInvocation;
    }

    public boolean isMethodInvocation() {
	return methodInvocation;
    }

    public String getName() {
	return name;
    }

    /**
     * For "a.b.c" this returns "c"; a name without a dot is returned whole.
     */
    public String getAttributeOrMethodName() {
        int idx = name.lastIndexOf('.');
        if (idx == -1) {
            return name;
        }
        return name.substring(idx + 1);
    }

    /**
     * For "a.b.c" this returns "a.b"; it returns null, not an empty string, when there is no dot.
     */
    public String getPath() {
        int idx = name.lastIndexOf('.');
        if (idx == -1) {
            return null;
        }
        return name.substring(0, idx);
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * Requires the method flag to be set and child 0 to be an ASTArgumentList; a field access
     * throws RuntimeException instead of returning an empty array. The returned array is newly
     * built on each call.
     */
    public Node[] getArguments() {
	if (isMethodInvocation()) {
	    ASTArgumentList args = (ASTArgumentList) jjtGetChild(0);
	    List nodeList = new ArrayList();
            for (int i = 0; i < args.jjtGetNumChildren(); i++) {
                nodeList.add(args.jjtGetChild(i));
            }
            return (Node[]) nodeList.toArray(new Node[0]);
	} else {
	    throw new RuntimeException("Wrong context.");
	}
    }

    /**
     * A later cast for the same path replaces the earlier type.
     */
    public void addCast(String path, String type) {
        m_castMap.put(path, type);
    }

    /**
     * Returns the node's own map, so changes made through it change the node.
     */
    public Map getCastMap() {
        return m_castMap;
    }

    private Map m_castMap = new HashMap();

    public String toString() {
        return "FieldAccessOrMethodInvocation: name=" + name + "; method=" + methodInvocation +
                "; cast=" + m_castMap;
    }

    /**
     * A method "x.m" with arguments 1 and y yields "x.m( 1, y )"; a field yields just its name.
     */
    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        if (isMethodInvocation()) {
            sb.append("( ");
            StringBuffer argsSB = new StringBuffer();
            Node[] args = getArguments();
            for (int i = 0; i < args.length; i++) {
                SimpleNode n = (SimpleNode) args[i];
                if (argsSB.length() > 0) {
                    argsSB.append(", ");
                }
                argsSB.append(n.asExpressionString());
            }
            sb.append(argsSB.toString());
            sb.append(" )");
        }
        return sb.toString();
    }
    
    private boolean methodInvocation;
    private String name;
}
