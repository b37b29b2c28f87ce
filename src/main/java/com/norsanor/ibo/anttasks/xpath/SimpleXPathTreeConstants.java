/*
 * Node kind ids 0 to 7, each also an index into jjtNodeName, so jjtNodeName[JJTPATHTERMINATOR] is
 * "PathTerminator"; adding or reordering kinds must keep both aligned.
 */
package com.norsanor.ibo.anttasks.xpath;

public interface SimpleXPathTreeConstants {

	public int JJTPATH = 0;
	public int JJTPATHELEMENT = 1;
	public int JJTSIMPLENAVIGATION = 2;
	public int JJTINDEXEDNAVIGATION = 3;
	public int JJTCONDITIONEDNAVIGATION = 4;
	public int JJTPATHTERMINATOR = 5;
	public int JJTPCDATASELECTOR = 6;
	public int JJTATTRIBUTESELECTOR = 7;

	public String[] jjtNodeName = {"Path", "PathElement", "SimpleNavigation",
			"IndexedNavigation", "ConditionedNavigation", "PathTerminator",
			"PCDataSelector", "AttributeSelector",};

}
