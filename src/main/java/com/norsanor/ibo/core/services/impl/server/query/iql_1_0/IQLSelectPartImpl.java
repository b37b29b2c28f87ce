/*
 * Plain holder for the select clause. It stores the factory, fetch-group metadata, selected fetch
 * groups and maximum fetch depth given at construction and renders them as text.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.Collection;
import java.util.LinkedList;

public class IQLSelectPartImpl implements IQLSelectPart {
	private IQLFactory iqlFactory;
	private Collection selectedFetchGroups;
	private IQLFetchGroupMetadata fetchGroupMetadata;
	private int maximumFetchDepth;

	/**
	 * Keeps the caller's collection as given, so later changes to that collection show through
	 * getSelectedFetchGroups.
	 */
	public IQLSelectPartImpl(IQLFactory iqlFactory, IQLFetchGroupMetadata fetchGroupMetadata,
			Collection selectedFetchGroups, int maximumFetchDepth) {
		this.iqlFactory = iqlFactory;
		this.selectedFetchGroups = selectedFetchGroups;
		this.maximumFetchDepth = maximumFetchDepth;
		this.fetchGroupMetadata = fetchGroupMetadata;
	}

	/**
	 * Wraps a single group name in a new list of one element.
	 */
	public IQLSelectPartImpl(IQLFactory iqlFactory, IQLFetchGroupMetadata fetchGroupMetadata,
			String selectedFetchGroup, int maximumFetchDepth) {
		this.iqlFactory = iqlFactory;
		this.selectedFetchGroups = new LinkedList();
		this.selectedFetchGroups.add(selectedFetchGroup);
		this.maximumFetchDepth = maximumFetchDepth;
		this.fetchGroupMetadata = fetchGroupMetadata;
	}

	public Collection getSelectedFetchGroups() {
		return selectedFetchGroups;
	}

	public int getMaximumFetchDepth() {
		return maximumFetchDepth;
	}

	public IQLFetchGroupMetadata getFetchGroupMetadata() {
		return fetchGroupMetadata;
	}

	public IQLFactory getFactory() {
		return iqlFactory;
	}

	/**
	 * Same text as toString, so groups [default] with depth 1 give '[default] (maximum fetch
	 * depth=1)'.
	 */
	public String asExpressionString() {
		return toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(selectedFetchGroups);
		sb.append(new StringBuffer().append(" (maximum fetch depth=").append(maximumFetchDepth).append(")").toString());

		return sb.toString();
	}

	@Override
	public void seal() {
		
	}

	@Override
	public void unseal() {
		
	}

}
