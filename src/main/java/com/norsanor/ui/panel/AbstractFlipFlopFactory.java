/*
 * Declares factory methods for FlipFlopComponent objects, optionally given a starting flip state
 * and a switch type.
 */
package com.norsanor.ui.panel;

public abstract class AbstractFlipFlopFactory
{
    public abstract FlipFlopComponent createFlipFlopComponent();
    public abstract FlipFlopComponent createFlipFlopComponent(int flipState);
    public abstract FlipFlopComponent createFlipFlopComponent(int flipState, int switchType);
}
