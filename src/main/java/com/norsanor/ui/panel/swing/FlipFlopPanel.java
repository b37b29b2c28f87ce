/*
 * Swing panel that places a clickable switch on its west side and a sub component in its center,
 * showing the sub component when open and hiding it when closed. The constructor builds the switch
 * from the switch type. setSubComponent then adds the sub component and calls switchPane, which
 * applies the stored flip state to visibility and caption. A click on the switch toggles the state
 * through switchPane, which may then pack the enclosing window.
 */
package com.norsanor.ui.panel.swing;

import com.norsanor.ui.panel.FlipFlopComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel with a switch component that shows or hides its sub component when clicked.
 */

public class FlipFlopPanel extends javax.swing.JPanel implements FlipFlopComponent
{
	private static final long serialVersionUID = 8761315644116807750L;

    private Component switchComponent;
   	private int switchType;
   	private int flipState;
   	private Component _subComponent;
    private BorderLayout borderLayout = new BorderLayout();
	private JPanel switchComponentPanel = new JPanel();
	private JLabel captionLabel = new JLabel();

    /**
     * When true, each switch packs the top-level Window so that it resizes to fit the shown or
     * hidden sub component.
     */
    private boolean callPackAfterSwitch = true;
    
    public void setCallPackAfterSwitch(boolean callPack)
    {
        callPackAfterSwitch = callPack;
    }
    
    public boolean getCallPackAfterSwitch()
    {
        return callPackAfterSwitch;
    }
   	
    /**
     * init must run before setSubComponent, because setSubComponent calls switchPane, which casts
     * the switch component and changes its text.
     */
    public FlipFlopPanel(int newFlipState, int newSwitchType, Component subComponent)
   	{
   		super();
   		setLayout(borderLayout);
   		switchType = newSwitchType;
   		flipState = newFlipState;
   		init();
   		setSubComponent(subComponent);
   	}

   	public FlipFlopPanel(int newFlipState, int newSwitchType)
   	{
   		this(newFlipState, newSwitchType, null);
   	}

   	public FlipFlopPanel(int newFlipState)
   	{
   		this(newFlipState, LABEL_SWITCH); //default in case we close and/or open with a click of a mouse
   	}

   	public FlipFlopPanel()
   	{
   		// Starts closed with a label switch, so the caption reads ">>" and any sub component added
   		// later starts hidden.
   		this(FLIPSTATE_CLOSED);
   	}

   	/**
   	 * Only stores the state. Nothing on screen changes until switchPane or setSubComponent applies
   	 * it.
   	 */
   	public void setFlipState(int flipState)
    {
        this.flipState = flipState;
    }
    
    private void init()
   	{
 		// Any value outside the four constants gets a label, as LABEL_SWITCH does. Both image
 		// types leave switchComponent null.
 		switch (switchType)
    	{
    		case BUTTON_SWITCH:
    			switchComponent = new JButton(defaultOpenedFlipFlopStringCaption);
    			break;
    		case IMAGE_SWITCH:
    			break;
    		case IMAGE_BUTTON_SWITCH:
    			break;
    		case LABEL_SWITCH:
    			switchComponent = new JLabel(defaultOpenedFlipFlopStringCaption);
    			break;
    		default:
    			switchComponent = new JLabel(defaultOpenedFlipFlopStringCaption);
    			break;
    	}
 		if (switchComponent != null)
		{
			switchComponent.addMouseListener(new FlopFlopPaneMouseInputAdapter(this));
			layoutSwitchComponentPanel();
		}
   	}
    
    /**
     * captionLabel stays empty until setSwitchComponentCaption is called. Glue placed before the
     * switch pushes it to the right.
     */
    private void layoutSwitchComponentPanel()
    {
    	switchComponentPanel.setLayout(new BorderLayout());
    	JPanel arrowPanel = new JPanel();
    	{
    		arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.X_AXIS));
    		arrowPanel.add(add(Box.createHorizontalGlue()));
    		arrowPanel.add(switchComponent);
    	}
    	switchComponentPanel.add(captionLabel, BorderLayout.NORTH);
    	switchComponentPanel.add(arrowPanel, BorderLayout.CENTER);
    	add(switchComponentPanel, BorderLayout.WEST);
    }
    
    public void setSwitchComponentCaption(String caption)
    {
    	captionLabel.setText(caption);
    }
    
    public String getSwitchComponentCaption()
    {
    	return captionLabel.getText();
    }

    public void switchPane(int flipstate)
   	{
   		flipState = flipstate;
   		// Any value other than FLIPSTATE_OPEN is treated as closed. Captions change only for the
   		// button and label types, which read "<<" when open and ">>" when closed.
   		if (flipState == FLIPSTATE_OPEN)
   		{
    		if (_subComponent != null) _subComponent.setVisible(true);
    		switch (switchType)
	    	{
	    		case BUTTON_SWITCH:
	    			((JButton)switchComponent).setText(defaultOpenedFlipFlopStringCaption);
	    			break;
	    		case LABEL_SWITCH:
	    			((JLabel)switchComponent).setText(defaultOpenedFlipFlopStringCaption);
	    			break;
	    		default:
	    	}
   		} else {
    		if (_subComponent != null) _subComponent.setVisible(false);
    		switch (switchType)
    		{
    			case BUTTON_SWITCH:
	    			((JButton)switchComponent).setText(defaultClosedFlipFlopStringCaption);
    				break;
    			case LABEL_SWITCH:
    				((JLabel)switchComponent).setText(defaultClosedFlipFlopStringCaption);
    				break;
	    		default:
    			break;
    		}
    	}
    
    	if (callPackAfterSwitch && SwingUtilities.getRoot(this) instanceof Window)
    	{
    		((Window)SwingUtilities.getRoot(this)).pack();
    	}
   	}

   	/**
   	 * Reads the panel's state at click time and asks for the opposite, so successive clicks
   	 * alternate between open and closed.
   	 */
   	private static class FlopFlopPaneMouseInputAdapter extends MouseInputAdapter
   	{
   		private final FlipFlopPanel flipFlopPanel;

   		private FlopFlopPaneMouseInputAdapter(FlipFlopPanel flipFlopPanel) 
   		{
   			this.flipFlopPanel = flipFlopPanel;
   		}

   		public void mouseClicked(MouseEvent e)
   		{
   			if (flipFlopPanel.flipState == FLIPSTATE_OPEN)
   			{
   				flipFlopPanel.switchPane(FLIPSTATE_CLOSED);
   			} else {
   				flipFlopPanel.switchPane(FLIPSTATE_OPEN);
   			}
   		}
   	};

   	/**
   	 * A null argument keeps the current sub component. Any argument that is not a Component throws
   	 * before anything changes. Either way the stored flip state is applied again, so a new sub
   	 * component starts visible or hidden to match it.
   	 */
   	public void setSubComponent(Object o)
   	{
    	if (o != null)
    	{
    		if (!(o instanceof Component))
    		{
    			throw new IllegalArgumentException("Only java.awt.Component allowed as sub components!");
    		} else {
    			if (_subComponent != null) remove(_subComponent);
    			_subComponent = (Component)o;
    			add(_subComponent, BorderLayout.CENTER);
    		}
    	}
   		switchPane(flipState);
   	}
}
