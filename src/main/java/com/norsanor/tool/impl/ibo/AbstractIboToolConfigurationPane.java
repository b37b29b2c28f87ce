/*
 * Base dialog pane for editing a tool's configuration, which it reads from the tool and casts to
 * AbstractIboToolParameter. The constructor first lets the subclass build its components in
 * jbInit. It then hands one shared listener to addActionListenerToAllNeededComponents, so that any
 * component action fires a state change and saves the pane. A "save" action is passed to the tool
 * as "save_configuration".
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.ui.swing.RecallingDialogPane;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractIboToolConfigurationPane extends DefaultDialogPane implements RecallingDialogPane, ScrollableTextAreaAppender.AppenderListener {

	protected AbstractIboToolParameter m_params;
	protected AbstractTool tool;

	public AbstractIboToolConfigurationPane(AbstractTool abstractTool) {
		super();
		if (abstractTool == null) {
			throw new IllegalArgumentException(
					"AbstractTool argument must not be null");
		}
		this.tool = abstractTool;
		m_params = (AbstractIboToolParameter) tool.getConfiguration();
		// This runs from the constructor, before subclass field initializers, and it must come
		// before listener registration so the components already exist.
		jbInit();
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reactOnModelChanges();
			}
		};
		addActionListenerToAllNeededComponents(al);
	}

	protected abstract void jbInit();

	public final boolean performAction(ActionEvent e) {
		if (e.getActionCommand().equals("save")) {
			return tool.performAction("save_configuration");
		}
		// Every command other than "save" is not handled here and reports false.
		return false;
	}

	protected final void reactOnModelChanges() {
		fireStateChanged();
		savePane();
	}

	protected abstract void addActionListenerToAllNeededComponents(ActionListener al);
}
