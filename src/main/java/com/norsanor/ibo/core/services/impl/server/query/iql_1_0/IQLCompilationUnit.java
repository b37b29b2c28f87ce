/*
 * Top node of a parsed query; when rendered, its children are joined with $$, and clone is made
 * public by delegating to the superclass.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLCompilationUnit extends IQLNode {
	public String asExpressionString() {
		final StringBuffer	sb=new StringBuffer();
        IQLNode             n;
        int                 i;

		for(i=0;i<getNumChildren();i++) {
            n=getChild(i);
            if(sb.length()>0) sb.append(" $$ ");
			sb.append(n.asExpressionString());
		}
		return(sb.toString());
	}

	public Object clone() throws CloneNotSupportedException {
		return(super.clone());
	}
}
