/*
 * Declares a serializable named node that holds entries and child nodes, each of which can be
 * looked up by name or fetched as an array.
 */
package com.norsanor.ibo.conf;

import java.io.Serializable;

public interface CNode extends Serializable {

	String getName();
	
	void addEntry(CEntry entry);
	
	CEntry[] getEntries();
	
	CEntry getEntry(String entryName);
	
	void addNode(CNode node);
	
	CNode getNode(String name);
	
	CNode[] getNodes();
}
