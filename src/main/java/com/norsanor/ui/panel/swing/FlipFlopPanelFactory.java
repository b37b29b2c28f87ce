/*
 * Builds FlipFlopPanel instances for the abstract factory, passing the flip state and switch type
 * to the matching constructor. The panels start without a sub component, which callers add through
 * setSubComponent.
 */
package com.norsanor.ui.panel.swing;

import com.norsanor.ui.panel.AbstractFlipFlopFactory;
import com.norsanor.ui.panel.FlipFlopComponent;

public class FlipFlopPanelFactory extends AbstractFlipFlopFactory
{
    public FlipFlopComponent createFlipFlopComponent()
    {
        return new FlipFlopPanel();
    }

    public FlipFlopComponent createFlipFlopComponent(int flipState)
    {
        return new FlipFlopPanel(flipState);
    }

    public FlipFlopComponent createFlipFlopComponent(int flipState, int switchType)
    {
        return new FlipFlopPanel(flipState, switchType);
    }
}
