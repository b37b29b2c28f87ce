/*
 * Turns user edits in Swing text components, buttons, combo boxes, lists and tables into plain
 * ChangeEvents for the registered ChangeListeners. addComponent chooses a listener by component
 * type and attaches it to the document, the button or combo box, or the list or table model. Each
 * listener kind is created lazily once per tracker and shared by all components of that kind, so
 * removeComponent can detach the very same instance. Every callback goes through fireChangeEvent,
 * which drops the event while the tracker is disabled.
 */
package com.norsanor.ui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Tracks changes of registered Swing components and notifies the
 * registered change listeners while enabled.
 */
public class ChangeTracker {

	/** All the listeners. */
	protected EventListenerList eventListeners = new EventListenerList();
	
	/** Internally used document listener. */
	private DocumentListener documentListener;
	
	/** Internally used action listener. */
	private ActionListener actionListener;
	
	/** Internally used list data listener. */
	private ListDataListener listDataListener;
	
	/** Internally used table model listener. */
	private TableModelListener tableModelListener;
	
	/** Controls on/off state */
	private boolean enabled = true;
	
	/**
	 * Alias of addChangeListener; both use the same list, so a listener added through either name
	 * is removed through either.
	 */
	public void addChangedListener(ChangeListener l) {
		addChangeListener(l);
	}
	
	public void removeChangedListener(ChangeListener l) {
		removeChangeListener(l);
	}
	
	public void addChangeListener(ChangeListener l) {
		eventListeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		eventListeners.remove(ChangeListener.class, l);
	}
	
	/**
	 * Disabling leaves every component listener attached; changes made while disabled are dropped,
	 * not queued for later.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Starts tracking changes of a text component, button, combo box, list or table.
	 * @throws IllegalArgumentException If the component class is not supported.
	 */
	public void addComponent(JComponent c) {
		// Text components are tracked through their current document and lists and tables through
		// their current model, so a document or model set later is not tracked. A null component
		// falls to the last branch, where c.getClass() throws NullPointerException.
		if(c instanceof JTextComponent)
			((JTextComponent)c).getDocument().addDocumentListener(getDocumentListener());
		else if(c instanceof AbstractButton)
			((AbstractButton)c).addActionListener(getActionListener());
		else if(c instanceof JComboBox)
			((JComboBox)c).addActionListener(getActionListener());
		else if(c instanceof JList)
			((JList)c).getModel().addListDataListener(getListDataListener());
		else if(c instanceof JTable)
			((JTable)c).getModel().addTableModelListener(getTableModelListener());
		else
			throw new IllegalArgumentException("Component class not supported: " + c.getClass());
	}

	/**
	 * Stops tracking changes of a text component, button, combo box, list or table.
	 * @throws IllegalArgumentException If the component class is not supported.
	 */
	public void removeComponent(JComponent c) {
		// Detaching works because the getters return the same cached listener that addComponent
		// attached; if the document or model was replaced in between, the old one keeps its
		// listener.
		if(c instanceof JTextComponent)
			((JTextComponent)c).getDocument().removeDocumentListener(getDocumentListener());
		else if(c instanceof AbstractButton)
			((AbstractButton)c).removeActionListener(getActionListener());
		else if(c instanceof JComboBox)
			((JComboBox)c).removeActionListener(getActionListener());
		else if(c instanceof JList)
			((JList)c).getModel().removeListDataListener(getListDataListener());
		else if(c instanceof JTable)
			((JTable)c).getModel().removeTableModelListener(getTableModelListener());
		else
			throw new IllegalArgumentException("Component class not supported: " + c.getClass());
	}
	
	/**
	 * Notifies all registered listeners about a change, unless this tracker is disabled.
	 */
	protected void fireChangeEvent(Object source) {
		if(!enabled) return; // We are off
		// The listener array is a snapshot, so a listener that removes itself inside stateChanged
		// does not disturb this loop.
		EventListener[] el = eventListeners.getListeners(ChangeListener.class);
		if(el.length > 0) {
			// One event is shared by all listeners; its source is the changed document, button,
			// combo box or model, never this tracker.
			ChangeEvent e = new ChangeEvent(source);
			for(int i=0; i < el.length; i++)
				((ChangeListener)el[i]).stateChanged(e);
		}
	}

	/**
	 * Created on first use and then reused, so one instance serves every text component of this
	 * tracker.
	 */
	private DocumentListener getDocumentListener() {
		if(documentListener == null) documentListener = new TrackerDocumentListener(this);
		return documentListener;
	}
	
	private ActionListener getActionListener() {
		if(actionListener == null) actionListener = new TrackerActionListener(this);
		return actionListener;
	}
	
	private ListDataListener getListDataListener() {
		if(listDataListener == null) listDataListener = new TrackerListDataListener(this);
		return listDataListener;
	}
	
	private TableModelListener getTableModelListener() {
		if(tableModelListener == null) tableModelListener = new TrackerTableModelListener(this);
		return tableModelListener;
	}
	
	private class TrackerDocumentListener implements DocumentListener {
		private ChangeTracker ct;
		public TrackerDocumentListener(ChangeTracker ct) {
			this.ct = ct;
		}
		/**
		 * Attribute changes, insertions and removals all produce the same event, with the document
		 * as source.
		 */
		public void changedUpdate(DocumentEvent e) {
			ct.fireChangeEvent(e.getDocument());
		}
		public void insertUpdate(DocumentEvent e) {
			ct.fireChangeEvent(e.getDocument());
		}
		public void removeUpdate(DocumentEvent e) {
			ct.fireChangeEvent(e.getDocument());
		}
	}
	
	private class TrackerActionListener implements ActionListener {
		private ChangeTracker ct;
		public TrackerActionListener(ChangeTracker ct) {
			this.ct = ct;
		}
		/**
		 * For buttons and combo boxes the event source is the component itself.
		 */
		public void actionPerformed(ActionEvent e) {
			ct.fireChangeEvent(e.getSource());
		}
	}
	
	private class TrackerListDataListener implements ListDataListener {
		private ChangeTracker ct;
		public TrackerListDataListener(ChangeTracker ct) {
			this.ct = ct;
		}
		/**
		 * For lists the source is the list model, whichever interval or content change happened.
		 */
		public void contentsChanged(ListDataEvent e) {
			ct.fireChangeEvent(e.getSource());
		}
		public void intervalAdded(ListDataEvent e) {
			ct.fireChangeEvent(e.getSource());
		}
		public void intervalRemoved(ListDataEvent e) {
			ct.fireChangeEvent(e.getSource());
		}
	}
	
	private class TrackerTableModelListener implements TableModelListener {
		private ChangeTracker ct;
		public TrackerTableModelListener(ChangeTracker ct) {
			this.ct = ct;
		}
		/**
		 * For tables the source is the table model, for cell updates and structure changes alike.
		 */
		public void tableChanged(TableModelEvent e) {
			ct.fireChangeEvent(e.getSource());
		}
	}
}
