/*
 * Holds dialog panes in an ArrayList and, after each insertion or removal, reports the affected
 * index through the inherited fire methods.
 */
package com.norsanor.ui.swing.dialog;

import java.util.ArrayList;

/**
 * A list based implementation for a tabbed pane model.
 * 
 */
public class DefaultTabbedPaneModel extends AbstractTabbedPaneModel{
	
	protected ArrayList panes;
	
	public DefaultTabbedPaneModel() {
		super();
		panes = new ArrayList(10);
	}
	
	public int getPaneCount() {
		return panes.size();
	}
	
	public DialogPane getPane(int index) {
		return (DialogPane) panes.get(index);
	}
	
	public int addPane(DialogPane pane) {
		
		panes.add(pane);
		// The event is fired after the add, so the reported index is valid; e.g. adding to a model
		// with two panes reports and returns index 2.
		firePaneAdded(panes.size()-1);
		return panes.size() - 1;
		
	}
	
	public void addPane(int index, DialogPane pane) {
		
		panes.add(index, pane);
		firePaneAdded(index);
		
	}
	
	public void removePane(DialogPane pane) {
		removePane(panes.indexOf(pane));
	}
	
	public void removePane(int index) {
		// The pane is removed before the event, so listeners already see the shorter list.
		panes.remove(index);
		firePaneRemoved(index);
	}

}
