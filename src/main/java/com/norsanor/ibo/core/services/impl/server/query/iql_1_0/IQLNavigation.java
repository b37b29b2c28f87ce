/*
 * Represents a navigation path as a linked chain whose links are fixed once built. Each instance
 * holds a top element and a pointer to the navigation one step shorter, so pop walks toward the
 * root and getNodes rebuilds the list from root to top. An optional cast overrides the top
 * element's successor class, but setCast stores it only when it differs from that class. Size,
 * node list and hash code are computed once and cached, and every constructor ends with init to
 * check the chain and set the size.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IQLNavigation implements Comparable {
	/**
	 * Root navigation with no element: the size stays 0, and because there is no top element any
	 * cast, including null, is stored.
	 */
	public IQLNavigation(Class cast) {
		this.m_parent = null;
		this.m_tos = null;

		setCast(cast);
		init();
	}

	/**
	 * Copies the parent, top element and name of src but applies a new cast; setCast compares the
	 * cast against the copied top element, so it must run after the copy.
	 */
	public IQLNavigation(IQLNavigation src, Class cast) {
		this.m_parent = src.m_parent;
		this.m_tos = src.m_tos;
		this.m_name = src.m_name;

		setCast(cast);
		init();
	}

	/**
	 * Extends src by one element; a null name is inherited from src, so a chain named 'x' keeps
	 * 'x' on every step pushed onto it.
	 */
	public IQLNavigation(IQLNavigation src, IQLNavigationElement newNode, Class cast, String name) {
		this.m_parent = src;
		this.m_tos = newNode;
		this.m_name = name;
		if (this.m_name == null) {
			if ((this.m_parent != null) && (this.m_parent.getName() != null)) {
				this.m_name = this.m_parent.getName();
			}
		}

		setCast(cast);
		init();
	}

	/**
	 * Puts the variable itself in place of the last step of the variable's navigation: the parent
	 * is that navigation popped once, so a navigation of size 3 gives a result of size 3.
	 */
	public IQLNavigation(IQLVariable newVar) {
		this.m_tos = newVar;
		this.m_name = newVar.getName();
		this.m_parent = newVar.getNavigation().pop();

		init();
	}

	/**
	 * Single-step navigation for a parameter: it has no parent and no cast, so the size is 1.
	 */
	public IQLNavigation(IQLParameter newParam) {
		this.m_tos = newParam;
		this.m_name = newParam.getName();

		init();
	}

	public String getName() {
		return this.m_name;
	}

	public int size() {
		return this.cachedSize;
	}

	/**
	 * Read-only view of the cached node list, ordered from root to top.
	 */
	public List asList() {
		return Collections.unmodifiableList(getNodes());
	}

	/**
	 * The exact class must match, so subclasses are never equal; size is compared first as a cheap
	 * check, then cast, top element, name, and last the parent chain, which recurses down to the
	 * root.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if ((o != null) && (o.getClass().equals(IQLNavigation.class))) {
			IQLNavigation other = (IQLNavigation) o;

			return (size() == other.size()) && (((this.m_cast == null) && (other.m_cast == null)) || ((this.m_cast != null) && (this.m_cast.equals(other.m_cast)))) && (((this.m_tos == null) && (other.m_tos == null)) || ((this.m_tos != null) && (this.m_tos.equals(other.m_tos)))) && (((this.m_name == null) && (other.m_name == null)) || ((this.m_name != null) && (this.m_name.equals(other.m_name)))) && (((this.m_parent == null) && (other.m_parent == null)) || ((this.m_parent != null) && (this.m_parent.equals(other.m_parent))));
		}
		return false;
	}

	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed. The hash combines top element, cast
	 * and parent but leaves out the name that equals also checks, so equal navigations still hash
	 * alike.
	 */
	public int hashCode() {
		if (this.cachedHashCode == -2147483648) {
			this.cachedHashCode = 1;

			if (this.m_tos != null) {
				this.cachedHashCode = this.m_tos.hashCode();
			}

			if (this.m_cast != null) {
				this.cachedHashCode += 31 * this.m_cast.hashCode();
			}

			if (this.m_parent != null) {
				this.cachedHashCode += 31 * this.m_parent.hashCode();
			}
		}

		return this.cachedHashCode;
	}

	/**
	 * Renders name:parent.top(castclass); a child named x with element b, whose unnamed parent has
	 * element a, gives 'x:a.b'.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (this.m_name != null) {
			sb.append(this.m_name);
			sb.append(":");
		}
		if (this.m_parent != null) {
			sb.append(this.m_parent.toString());
			sb.append(".");
		}
		if (this.m_tos != null) {
			sb.append(this.m_tos.toString());
		}
		if (this.m_cast != null) {
			sb.append("(");
			sb.append(getSuccessorClass().getName());
			sb.append(")");
		}

		return sb.toString();
	}

	/**
	 * Builds and caches the node list by copying the parent's list and appending the top element,
	 * so each navigation owns its own list and the parent's cache is left unchanged.
	 */
	private List getNodes() {
		if (this.m_nodes != null) {
			return this.m_nodes;
		}
		List nodes;
		if (this.m_parent != null) {
			nodes = new ArrayList(this.m_parent.getNodes());
		} else {
			nodes = new ArrayList();
		}

		if (this.m_tos != null) {
			nodes.add(this.m_tos);
		}

		this.m_nodes = nodes;
		return nodes;
	}

	/**
	 * Joins node names with dots, so nodes a, b, c give 'a.b.c'; an empty chain gives an empty
	 * string.
	 */
	public String fullName() {
		StringBuffer sb = new StringBuffer();

		Iterator iter = getNodes().iterator();

		while (iter.hasNext()) {
			if (sb.length() > 0) {
				sb.append(".");
			}
			IQLNavigationElement node = (IQLNavigationElement) iter.next();

			sb.append(node.getName());
		}
		return sb.toString();
	}

	/**
	 * Null or non-navigation arguments sort before this, unnamed navigations sort before named
	 * ones, and otherwise the toString forms decide the order.
	 */
	public int compareTo(Object o) {
		if (o == null) {
			return 1;
		}
		if (!(o instanceof IQLNavigation)) {
			return 1;
		}
		IQLNavigation ostack = (IQLNavigation) o;

		if (this.m_name == null) {
			if (ostack.m_name != null) {
				return -1;
			}
		} else if (ostack.m_name == null) {
			return 1;
		}

		return  (toString().compareTo(ostack.toString()));
	}

	/**
	 * Casts the top element to a field access, so a variable or parameter on top raises
	 * ClassCastException; safePeek returns the element without the cast.
	 */
	public IQLFieldAccess peek() {
		return ((IQLFieldAccess) this.m_tos);
	}

	public IQLNavigationElement safePeek() {
		return this.m_tos;
	}

	/**
	 * Returns the navigation one step shorter, or null at the root.
	 */
	public IQLNavigation pop() {
		return this.m_parent;
	}

	/**
	 * A parent without a top element would break the chain, so it is rejected; with neither a
	 * parent nor a top element, cachedSize keeps its default of 0.
	 */
	private void init() {
		if ((this.m_tos == null) && (this.m_parent != null)) {
			throw new RuntimeException("invalid navigation created");
		}

		if (this.m_parent != null)
			this.cachedSize = (this.m_parent.size() + 1);
		else if (this.m_tos != null)
			this.cachedSize = 1;
	}

	/**
	 * A cast equal to the top element's successor class is dropped: casting a String-valued step
	 * to String leaves m_cast null, so equals and hashCode treat it like the navigation without a
	 * cast.
	 */
	private void setCast(Class cast) {
		if ((this.m_tos == null) || ((cast != null) && (!cast.equals(this.m_tos.getSuccessorClass())))) {
			this.m_cast = cast;
		}
	}

	public Class getCast() {
		return this.m_cast;
	}

	/**
	 * Without a cast this needs a top element, so on a root navigation that has no cast it throws
	 * NullPointerException.
	 */
	public Class getSuccessorClass() {
		if (this.m_cast != null) {
			return this.m_cast;
		}

		return this.m_tos.getSuccessorClass();
	}

	/**
	 * Created lazily and returned directly, so callers add and remove entries in place.
	 */
	public Map getChildren() {
		if (this.m_children == null) {
			this.m_children = new HashMap();
		}

		return this.m_children;
	}

	/**
	 * An empty navigation reports false; otherwise the top element decides.
	 */
	public boolean isAllowNull() {
		if (size() == 0) {
			return false;
		}

		IQLNavigationElement element = safePeek();
		return element.isAllowNull();
	}

	/**
	 * Map key over element, cast and name; the hash is fixed in the constructor as 1 plus 31 times
	 * the hash of each non-null part.
	 */
	public class IQLNavigationKey {
		public IQLNavigationKey(IQLNavigationElement element, Class cast, String name) {
			this.element = element;
			this.cast = cast;
			this.name = name;

			this.cachedHashCode = 1;
			if (this.element != null) {
				this.cachedHashCode += 31 *  this.element.hashCode();
			}
			if (this.cast != null) {
				this.cachedHashCode += 31 * this.cast.hashCode();
			}
			if (this.name != null) {
				this.cachedHashCode += 31 * this.name.hashCode();
			}
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if ((obj != null) && (obj.getClass().equals(IQLNavigationKey.class))) {
				IQLNavigationKey other = (IQLNavigationKey) obj;

				return (((this.cast == null) && (other.cast == null)) || ((this.cast != null) && (this.cast.equals(other.cast)))) && (((this.element == null) && (other.element == null)) || ((this.element != null) && (this.element.equals(other.element)))) && (((this.name == null) && (other.name == null)) || ((this.name != null) && (this.name.equals(other.name))));
			}

			return false;
		}

		public int hashCode() {
			return this.cachedHashCode;
		}

		private IQLNavigationElement element;
		private Class cast;
		private String name;
		private int cachedHashCode;
	}

	private IQLNavigation m_parent;
	private List m_nodes = null;
	private Map m_children = null;
	private IQLNavigationElement m_tos;
	private Class m_cast;
	private String m_name;
	private int cachedSize = 0;
	private int cachedHashCode = -2147483648;
}
