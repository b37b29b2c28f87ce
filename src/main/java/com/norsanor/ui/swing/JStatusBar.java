/*
 * Paints a row of status sections from a StatusBarModel. A single renderer component is sized and
 * painted once for each section, without being added as a child. Each section's width comes from
 * sectionWidths when it is set there, and otherwise from the renderer's preferred width. The bar
 * listens to its model and repaints on every section change.
 */
package com.norsanor.ui.swing;

import com.norsanor.ui.swing.event.StatusBarDataEvent;
import com.norsanor.ui.swing.event.StatusBarDataListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Status Bar
 */
public class JStatusBar extends JComponent implements StatusBarDataListener {
	private static final long serialVersionUID = -6487159812723073099L;
	private StatusBarModel model;
	private StatusBarSectionRenderer sectionRenderer= new DefaultStatusBarSectionRenderer();
	private int[] sectionWidths;

	public JStatusBar() {
		this(new DefaultStatusBarModel());
	}
	/**
	 * @param model
	 */
	public JStatusBar(StatusBarModel model) {
		super();
	    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, SystemColor.controlLtHighlight, UIManager.getColor("Panel.background"), SystemColor.controlShadow, UIManager.getColor("Panel.background")));
		setModel(model);
	}
	
	/**
	 * Adds up the section widths and takes the tallest preferred height, then adds the insets. For
	 * example, widths {50, 0} with a second preferred width of 30 give 80. An empty model falls
	 * back to 100×16.
	 */
	public Dimension getPreferredSize() {
		int maxWidth= 0;
		int maxHeight= 0;
		for (int i=0; i < model.getCount(); i++) {
			Component component = sectionRenderer.getRendererComponent(this, model.getValueAt(i), i);
			Dimension size = component.getPreferredSize();
			int w= getSectionWidth(i);
			if (w > 0) maxWidth += w;
			else maxWidth += size.width;
			maxHeight= Math.max(maxHeight, size.height);
		}
		if (maxWidth == 0) maxWidth = 100;
		if (maxHeight == 0) maxHeight= 16;
        Insets insets = getInsets();
		return new Dimension(insets.left + insets.right + maxWidth, insets.top + insets.bottom + maxHeight);
	}

	/**
	 * @return Returns the model.
	 */
	public StatusBarModel getModel() {
		return this.model;
	}
	/**
	 * @param model The model to set.
	 */
	public void setModel(StatusBarModel model) {
		if(model == null) throw new IllegalArgumentException("The model must not be null");
		if(this.model != null) this.model.removeStatusBarDataListener(this);
		this.model = model;
		this.model.addStatusBarDataListener(this);
		repaint();
	}
	/**
	 * @return Returns the sectionRenderer.
	 */
	public StatusBarSectionRenderer getSectionRenderer() {
		return this.sectionRenderer;
	}
	/**
	 * @param sectionRenderer The sectionRenderer to set.
	 */
	public void setSectionRenderer(StatusBarSectionRenderer sectionRenderer) {
		this.sectionRenderer = sectionRenderer;
		repaint();
	}
	/**
	 * @return Returns the sectionWidths.
	 */
	public int[] setSectionWidths() {
		return this.sectionWidths;
	}
	/**
	 * @param sectionWidths The sectionWidths to set.
	 */
	public void setSectionWidths(int[] sectionWidths) {
		this.sectionWidths = sectionWidths;
		repaint();
	}

	/**
	 * @param index
	 * @return the configured width of the section, or 0 if none is set
	 */
	public int getSectionWidth(int index) {
		if (sectionWidths != null && sectionWidths.length > index) return sectionWidths[index];
		return 0;
	}

	public void sectionsChanged(StatusBarDataEvent e) {
		repaint();
	}

	public void sectionsAdded(StatusBarDataEvent e) {
		repaint();
	}

	public void sectionsRemoved(StatusBarDataEvent e) {
		repaint();
	}

	/**
	 * Each section gets the full height inside the insets. The graphics are translated to the
	 * section's x and then back, so every renderer paints at its own origin.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
        Insets insets = getInsets();
		int height= getHeight() - insets.top - insets.bottom;
		int xOffset= insets.left;
		for (int i=0; i< model.getCount(); i++) {
			Component component = sectionRenderer.getRendererComponent(this, model.getValueAt(i), i);
	        Dimension size = component.getPreferredSize();
			int w= getSectionWidth(i);
			if (w <= 0) w= size.width;
			component.setSize(w, height);
			g.translate(xOffset, insets.top);
            component.paint(g);
			g.translate(-xOffset, -insets.top);
			xOffset+= w;
		}
    }


}
