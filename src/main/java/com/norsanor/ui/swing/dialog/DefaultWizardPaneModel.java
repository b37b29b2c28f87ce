/*
 * Steps through a fixed, non-empty list of panes with a cursor that starts at the first pane. next
 * and previous move it by one and throw at either end. Finishing is allowed only on the last pane.
 */
package com.norsanor.ui.swing.dialog;

import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.Icon;

/**
 * This is a simple implementation of the model. The model uses a list of panes.
 * 
 */
public class DefaultWizardPaneModel extends AbstractWizardPaneModel {
	
	protected List panes;
	protected Icon icon;
	protected int currentIndex;
	
	public DefaultWizardPaneModel(List panes) {
		this(panes, null);
	}
	
	public DefaultWizardPaneModel(List panes, Icon icon) {
		super();
		this.panes = panes;
		// An empty list is rejected here because getPane would otherwise fail on index 0.
		if (panes.size() == 0) {
			throw new IllegalArgumentException("No empty lists are allowed here.");
		}
		this.icon = icon;
		currentIndex = 0;	
	}
	
	public DialogPane getPane() {
		return (DialogPane) panes.get(currentIndex);
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	
	public Icon getIcon() {
		if (icon != null) {
			return icon;
		}
		// Without an explicit icon, the current pane's icon is used, so the result can change as
		// the wizard moves.
		return getPane().getIcon();
	}
	
	public void next() throws NoSuchElementException {
		if (hasNext()) {
			currentIndex++;
		}
		else {
			throw new NoSuchElementException("There is no next pane");
		}	
	}
	
	public void previous() throws NoSuchElementException {
		if (hasPrevious()) {
			currentIndex--;
		}
		else {
			throw new NoSuchElementException("There is no previous pane");
		}
	}
	
	public boolean hasNext() {
		// With three panes the last index is 2, so this holds only at indices 0 and 1.
		return (currentIndex < panes.size() - 1);
	}
	
	public boolean hasPrevious() {
		return currentIndex > 0;
	}
	
	public boolean canFinish() {
		return !hasNext();
	}

}
