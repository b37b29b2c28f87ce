package com.norsanor.ibo.ide.gui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

public class WaitPane extends JComponent {
	
	private static final long serialVersionUID = 3712482455932285530L;

	public WaitPane() {
		// The wait cursor shows anywhere over this pane's bounds.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Empty listeners make this pane consume mouse and key events
		addMouseListener(new MouseAdapter() {
		});
		addKeyListener(new KeyAdapter() {
		});
	}
	
}
