/*
 * Draws each enabled side as two one-pixel lines. For LOWERED borders the shadow colour goes
 * outside and the highlight inside; any other etch type swaps the two colours.
 */
package com.norsanor.ibo.classgen.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EtchedBorder;

/**
 * Etched border whose four sides can be switched on or off individually.
 */
public class ExtEtchedBorder extends EtchedBorder {

	public ExtEtchedBorder() {
		super();
	}

	public ExtEtchedBorder(Color highlight, Color shadow) {
		super(highlight, shadow);
	}

	public ExtEtchedBorder(int etchType) {
		super(etchType);
	}

	public ExtEtchedBorder(int etchType, Color highlight, Color shadow) {
		super(etchType, highlight, shadow);
	}
	
	/**
	 * Type and colours come from the no-argument EtchedBorder defaults, which give a lowered etch.
	 */
	public ExtEtchedBorder(boolean top, boolean left, boolean bottom, boolean right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public ExtEtchedBorder(int etchType, Color highlight, Color shadow, boolean top, boolean left, boolean bottom, boolean right) {
		super(etchType, highlight, shadow);
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * The inherited insets are unchanged, so a hidden side still reserves its space. Example: with
	 * width 100 and only bottom enabled, the first colour runs along y = h-2 from x 1 to 98, and
	 * the second along y = h-1 from x 0 to 99. Translating back restores the Graphics origin for
	 * whatever paints next.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		int w = width;
		int h = height;

		g.translate(x, y);

		g.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
		if(left)
			g.drawLine(0, h-2, 0, 0);
		if(top)
			g.drawLine(0, 0, w-2, 0);
		if(bottom)
			g.drawLine(1, h-2, w-2, h-2);
		if(right)
			g.drawLine(w-2, h-2, w-2, 1);

		g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
		if(left)
			g.drawLine(1, h-3, 1, 1);
		if(top)
			g.drawLine(1, 1, w-3, 1);
		if(bottom)
			g.drawLine(0, h-1, w-1, h-1);
		if(right)
			g.drawLine(w-1, h-1, w-1, 0);

		g.translate(-x, -y);
	}
	
	/**
	 * Every side defaults to on, so the plain EtchedBorder constructors draw a full four-sided
	 * border.
	 */
	private boolean top = true;
	private boolean left = true;
	private boolean bottom = true;
	private boolean right = true;

	private static final long serialVersionUID = 2054695431804663891L;
	

}
