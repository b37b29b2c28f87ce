/*
 * Binds a name to a path and its navigation, and renders as path.contains( name ); for example,
 * path orders with name o gives orders.contains( o ).
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLNamedPath extends IQLNode {
	private String			name;
	private String			path;
	private IQLNavigation   navStack;

	public IQLNamedPath(String path,String name,IQLNavigation navStack) {
		this.path=path;
		this.name=name;
		this.navStack=navStack;
	}

	public String getName() {
		return(name);
	}

	public String getPath() {
		return(path);
	}

	public IQLNavigation getNavigation() {
		return(navStack);
	}

	public String toString() {
		return("iql named path: path="+path+"; name="+name);
	}

	public String asExpressionString() {
		StringBuffer    ret;

		ret=new StringBuffer();
		ret.append(path).append(".contains").append("( ").append(name).append(" )");
		return(ret.toString());
	}
}
