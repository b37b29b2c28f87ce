/*
 * A navigation step that reads one field. It carries a successor class, which is the field's own
 * or a cast given to the second constructor, and a flag saying the step may be null. It takes at
 * most one child node, the expression the field is read from, and renders as that expression
 * followed by the field name, wrapped with the cast. Equality uses field, successor class and
 * flag, and ignores navigation and cast map.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import java.util.Map;

public class IQLFieldAccess extends IQLNavigationElement {
	private IQLField			iqlField;
	private IQLNavigation		navigation;
	private Map                 castMap;
	private boolean				isAllowNull=false;
	private Class				successorClass;
	
	public IQLFieldAccess(IQLField iqlField,boolean isAllowNull) {
		this.iqlField=iqlField;
		this.isAllowNull=isAllowNull;
		// Reads the field here, so iqlField must not be null.
		this.successorClass=iqlField.getSuccessorClass();
	}

	public IQLFieldAccess(IQLField iqlField,boolean isAllowNull,Class successorClass) {
		this.iqlField=iqlField;
		this.isAllowNull=isAllowNull;
		this.successorClass=successorClass;
	}

	public void setCastMap(Map castMap) {
		this.castMap=castMap;
	}

	public Map getCastMap() {
		return(castMap);
	}

	public void setNavigation(IQLNavigation navigation) {
		this.navigation=navigation;
	}

	public IQLNavigation getNavigation() {
		return(navigation);
	}

	public IQLField getIQLField() {
		return(iqlField);
	}

	public boolean isAllowNull() {
		return(isAllowNull);
	}
	
	public String getName() {
		return(iqlField.getFieldName());
	}
	
	public Class getSuccessorClass() {
		return(successorClass);
	}

	public boolean equals(Object obj) {
		IQLFieldAccess		other;
		
		if(obj==this) {
			return(true);
		}
		if(obj==null||!(obj instanceof IQLFieldAccess)) {
			return(false);
		}
		other=(IQLFieldAccess)obj;
		
		return(iqlField.equals(other.iqlField)&&((successorClass==null&&other.successorClass==null)||(successorClass!=null&&successorClass.equals(other.successorClass)))&&isAllowNull==other.isAllowNull);
	}
	
	public int hashCode() {
		// Equal accesses have equal fields, so this hash stays consistent only as long as equal
		// fields report the same field number.
		return(iqlField.getFieldNumber());
	}

	public String toString() {
		StringBuffer		sb;
		
		sb=new StringBuffer();
		if(getName()==null) {
			sb.append("null");
		}
		else {
			sb.append(getName());
		}
		// (*) marks a step that may be null.
		if(isAllowNull) {
			sb.append("(*)");
		}
		return(sb.toString());
	}

	public String asExpressionString() {
		final StringBuffer  sb=new StringBuffer();
		IQLNode             n;
		
		// For child text E, field f and successor class java.lang.String, this gives
		// ((java.lang.String)E . f); with no child and no successor class it gives ( f ).
		if(getNumChildren()>0) {
			if(getNumChildren()!=1) {
				throw new RuntimeException("unexpected: wrong number of children " + getNumChildren());
			}
			n=getChild(0);
			sb.append(n.asExpressionString());
		}
		if(sb.length()>0) {
			sb.append(" . ");
		}
		sb.append(iqlField.getFieldName());
		if(successorClass!=null) {
			return("((" + successorClass.getName() + ")" + sb.toString() + ")");
		}
		else {
			return("( " + sb.toString() + " )");
		}
	}

	public void addChild(IQLNode node) {
		// Only one source expression is allowed, so a second child throws.
		if(getNumChildren()==1) {
			new RuntimeException("unxepected: add second child to field access").printStackTrace();
			throw new RuntimeException("unxepected: add second child to field access");
		}
		else {
			super.addChild(node);
		}
	}
}
