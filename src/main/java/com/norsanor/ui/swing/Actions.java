package com.norsanor.ui.swing;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Utility methods for actions.
 */
public class Actions {

	/**
	 * Registers an action listener with each action of an array.
	 * @param actions The actions to register the listener with; <code>null</code> entries are skipped.
	 * @param listener The listener to register as action listener with the actions.
	 */
	public static void registerActions(DefaultAction[] actions, ActionListener listener) {
		// A null actions array throws NullPointerException. Null entries are skipped here, whereas
		// the builders below turn them into separators.
		for(int i=0; i < actions.length; i++) {
			if(actions[i] != null) actions[i].addActionListener(listener);
		}
	}
	
	/**
	 * Creates a toolbar from an action array.
	 * @param actions The action array to create toolbar from.
	 * @return The newly created toolbar.
	 */
	public static JToolBar createToolBar(DefaultAction[] actions) {
		return createToolBar(actions, (MouseListener)null);
	}
	
	/**
	 * Creates a toolbar from an action array. A <code>null</code> entry
	 * in the array translates into a separator in the toolbar.
	 * @param actions The action array to create toolbar from.
	 * @param listener The mouse listener to add to the toolbar buttons.
	 * @return The newly created toolbar.
	 */
	public static JToolBar createToolBar(DefaultAction[] actions, MouseListener listener) {
		JToolBar toolBar = new JToolBar();
		// The toolbar cannot be dragged off. The client property asks look and feels that read it
		// to draw rollover buttons.
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover", true);
		for(int i=0; i < actions.length; i++) {
			if(actions[i] == null)
				toolBar.addSeparator();
			else {
				JButton button = toolBar.add(actions[i]);
				if(listener != null) button.addMouseListener(listener);
				// Clicking a toolbar button leaves focus where it was, e.g. in a text field being
				// edited.
				button.setRequestFocusEnabled(false);
				// One pixel on every side keeps icon buttons compact.
				button.setMargin(new Insets(1,1,1,1));
			}
		}
		return toolBar;
	}

	/**
	 * Creates a menu from an action array. A <code>null</code> entry
	 * in the array translates into a separator in the menu.
	 * @param menuAction The action that defines the menu.
	 * @param itemActions The action array to create menu from.
	 * @return The newly created menu.
	 */
	public static JMenu createMenu(DefaultAction menuAction, DefaultAction[] itemActions) {
		return createMenu(menuAction, itemActions, null);
	}
	
	/**
	 * Creates a menu from an action array. A <code>null</code> entry
	 * in the array translates into a separator in the menu. The accelerator
	 * key of an action, if any, is set on its menu item.
	 * @param menuAction The action that defines the menu.
	 * @param itemActions The action array to create menu from.
	 * @param listener The mouse listener to add to the menu items.
	 * @return The newly created menu.
	 */
	public static JMenu createMenu(DefaultAction menuAction, DefaultAction[] itemActions, MouseListener listener) {
		JMenu menu = new JMenu(menuAction);
		for(int i=0; i < itemActions.length; i++) {
			if(itemActions[i] == null)
				menu.addSeparator();
			else {
				JMenuItem item = menu.add(itemActions[i]);
				// The mouse listener goes on each item, not on the menu itself.
				if(listener != null) item.addMouseListener(listener);
				// The accelerator is copied onto the item so the key combination is shown and
				// triggers it. A value that is not a KeyStroke throws ClassCastException.
				KeyStroke keyStroke = (KeyStroke)itemActions[i].getValue(Action.ACCELERATOR_KEY);
				if(keyStroke != null) item.setAccelerator(keyStroke);
			}
		}
		return menu;
	}

}
