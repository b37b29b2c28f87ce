package com.norsanor.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;

/**
 * This class implements the simplest possible DialogPane, showing a single
 * component that can be replaced using setComponent().
 * 
 */
public class ComponentDialogPane extends DefaultDialogPane implements DialogPane {

	private static final long serialVersionUID = 1002645821827049774L;
	
	public ComponentDialogPane(Component component) {
		// A null title and icon are passed on to DefaultDialogPane.
		this(component, null);
	}
	
	public ComponentDialogPane(Component component, String title) {
		this(component, title, null);
	}
	
	public ComponentDialogPane(Component component, String title, Icon icon) {
		super(title, icon);
		setLayout(new BorderLayout(0, 0));
		add(component, BorderLayout.CENTER);
	}

	public void setComponent(Component c) {
		// All children are removed first, so the pane holds exactly one component at a time.
		removeAll();
		add(c, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
