/*
 * One entry of a fetch group: a navigation path, optionally with a recursion depth and the name of
 * another fetch group it leads to. Equality compares all three with null-aware checks. The hash
 * uses only the navigation, which equal elements always share.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLFetchGroupElement {
	private IQLNavigation	navigation;
	private Integer			recursionDepth;
	private String			referencedFetchGroup;

	public IQLFetchGroupElement(IQLNavigation navigation,Integer recursionDepth,String referencedFetchGroup) {
		this.navigation=navigation;
		this.recursionDepth=recursionDepth;
		this.referencedFetchGroup=referencedFetchGroup;
	}
	
	/**
	 * Builds a plain path entry with no depth and no referenced group.
	 */
	public IQLFetchGroupElement(IQLNavigation navigation) {
		this(navigation,null,null);
		this.navigation=navigation;
	}
	
	public IQLNavigation getNavigation() {
		return(navigation);
	}
	
	public Integer getRecursionDepth() {
		return(recursionDepth);
	}
	
	public String getReferencedFetchGroup() {
		return(referencedFetchGroup);
	}

	public boolean equals(Object obj) {
		if(this==obj) {
			return(true);
		}
		if(obj==null||!(obj instanceof IQLFetchGroupElement)) {
			return(false);
		}
		else {
			IQLFetchGroupElement other=(IQLFetchGroupElement)obj;
			boolean check;
			
			// This element's navigation must not be null.
			check=navigation.equals(other.navigation); if(!check) return(false);
			check=recursionDepth==null?other.recursionDepth==null:recursionDepth.equals(other.recursionDepth); if(!check) return(false);
			check=recursionDepth==null?other.recursionDepth==null:recursionDepth.equals(other.recursionDepth); if(!check) return(false);
			return(referencedFetchGroup==null?other.referencedFetchGroup==null:referencedFetchGroup.equals(other.referencedFetchGroup));
		}
	}
	
	public int hashCode() {
		// Hashing only the navigation keeps equal elements in the same bucket, while entries that
		// differ only in depth or target share a hash.
		return(navigation.hashCode());
	}

	public String toString() {
		StringBuffer	sb;
		
		sb=new StringBuffer();
		sb.append(navigation);
		// Depth and target are shown only when both are set; for example, depth 1 with group
		// details gives the navigation text followed by {1} -> details.
		if(recursionDepth!=null&&referencedFetchGroup!=null) {
			sb.append("{");
			sb.append(recursionDepth);
			sb.append("} -> ");
			sb.append(referencedFetchGroup);
		}
		return(sb.toString());
	}
}
