/*
 * One order-by entry holding the order mode, the navigation to the ordered field and two flags.
 * Its identity rests only on the field name taken from the top element of the navigation.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLOrderBySegment {
	private String orderMode;
	private String jdoFieldName;
	private boolean synthetic;
	private IQLNavigation navigation;
	private boolean allowNull;
	private Class clazz;

	/**
	 * The navigation must be non-null and have a top element, because the field name is read from
	 * it here and equals and hashCode depend on that name.
	 */
	public IQLOrderBySegment(String orderMode, boolean synthetic,
			IQLNavigation nav, boolean isAllowNull) {
		this.orderMode = orderMode;
		this.synthetic = synthetic;
		this.navigation = nav;
		this.allowNull = isAllowNull;

		this.jdoFieldName = this.navigation.safePeek().getName();
	}

	public String getOrderMode() {
		return this.orderMode;
	}

	public IQLNavigation getNavigation() {
		return this.navigation;
	}

	public boolean isAllowNull() {
		return this.allowNull;
	}

	public boolean isSynthetic() {
		return this.synthetic;
	}

	/**
	 * Two segments on the same field are equal even when their order modes, flags or classes
	 * differ.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if ((o != null) && ((o instanceof IQLOrderBySegment))) {
			IQLOrderBySegment other = (IQLOrderBySegment) o;

			return this.jdoFieldName.equals(other.jdoFieldName);
		}
		return false;
	}

	public int hashCode() {
		return this.jdoFieldName.hashCode();
	}

	public String toString() {
		return new StringBuffer().append("{OrderBySegment ").append(this.jdoFieldName).append(" / ").append(this.orderMode).append(" / ").append(this.synthetic).append(" / ").append(this.allowNull).append(" }").toString();
	}

	/**
	 * The class is set separately and plays no part in equality.
	 */
	public Class getClazz() {
		return this.clazz;
	}

	public void setClazz(Class value) {
		this.clazz = value;
	}
}
