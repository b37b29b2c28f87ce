/*
 * Contract for a component that shows or hides a sub component. Switch types and flip states are
 * int constants, and the two captions mark the open and closed states.
 */
package com.norsanor.ui.panel;

public interface FlipFlopComponent
{
    public static final int BUTTON_SWITCH = 1;
   	public static final int IMAGE_SWITCH = 2;
   	public static final int IMAGE_BUTTON_SWITCH = 3;
   	public static final int LABEL_SWITCH = 4;
   	
   	public final static int FLIPSTATE_OPEN = 1;
   	public final static int FLIPSTATE_CLOSED = 2;

    public static final String defaultOpenedFlipFlopStringCaption = "<<";
    public static final String defaultClosedFlipFlopStringCaption = ">>";

    public void switchPane(int flipstate);
    public void setSubComponent(Object subComponent);
}
