package com.norsanor.ui.swing.dialog;

import java.util.EventObject;

/**
 * Tells a <code>TabbedPaneModelListener</code> which pane of the model was added, removed or
 * changed. The type is stored as given.
 */
public class TabbedPaneModelEvent extends EventObject
{
    private static final long serialVersionUID = -3270841460938270146L;

    private int type;
    private int index;

    public TabbedPaneModelEvent(Object source, int type, int index)
    {
        super(source);
        this.type = type;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
