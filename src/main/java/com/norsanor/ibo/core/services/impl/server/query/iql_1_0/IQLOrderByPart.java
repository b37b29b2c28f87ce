/*
 * Ordered list of order-by segments that can be sealed to block further additions.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.LinkedList;
import java.util.List;

public class IQLOrderByPart {
	List orderBySegments = new LinkedList();

	/**
	 * Throws once sealed; a null segment is ignored, and duplicate segments are kept in insertion
	 * order.
	 */
	public void addOrderBySegment(IQLOrderBySegment seg) {
		if (this.m_sealed) {
			throw new RuntimeException("IQLOrderByPart is already sealed");
		}
		if (seg == null)
			return;
		this.orderBySegments.add(seg);
	}

	/**
	 * Returns a new array, so changes to the array do not reach the list.
	 */
	public IQLOrderBySegment[] getOrderBySegments() {
		return ((IQLOrderBySegment[]) this.orderBySegments
				.toArray(new IQLOrderBySegment[0]));
	}

	public String asExpressionString() {
		return new StringBuffer().append("{IQL OrderBy ").append(this.orderBySegments).append(" }").toString();
	}

	public void seal() {
		this.m_sealed = true;
	}

	public void unseal() {
		this.m_sealed = false;
	}

	private boolean m_sealed = false;
}
