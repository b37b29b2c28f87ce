/*
 * Generic tree node for parsed IQL. Each node keeps an ordered list of child nodes that callers
 * add, replace and read by index, and dump prints the subtree for debugging.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all iql language nodes
 */

public class IQLNode implements Cloneable {
	public void clearChildren() {
		this.children.clear();
	}

	public void replaceChild(int idx, IQLNode newNode) {
		this.children.set(idx, newNode);
	}

	public IQLNode getChild(int i) {
		return ((IQLNode) this.children.get(i));
	}

	public int getNumChildren() {
		return this.children.size();
	}

	public void addChild(IQLNode node) {
		this.children.add(node);
	}

	/**
	 * Prints this node, then recurses into each non-null child with one extra space of indentation
	 * per level.
	 */
	public void dump(String prefix) {
		System.out.println(toString(prefix));

		if (this.children != null)
			for (int i = 0; i < this.children.size(); ++i) {
				IQLNode n = (IQLNode) this.children.get(i);

				if (n != null)
					n.dump(new StringBuffer().append(prefix).append(" ").toString());
			}
	}

	public String toString(String prefix) {
		return new StringBuffer().append(prefix).append(toString()).toString();
	}

	/**
	 * Subclasses override this to render themselves as query text.
	 */
	public String asExpressionString() {
		return "<iql node>";
	}

	private List children = new ArrayList();
}
