/*
 * Carries a change notice about status bar sections: the kind of change, given as one of the three
 * type constants, and two index values. All fields are fixed at construction and are only read
 * after that.
 */
package com.norsanor.ui.swing.event;

import java.util.EventObject;

public class StatusBarDataEvent extends EventObject
{
    private static final long serialVersionUID = -625477220817538963L;

    public static final int SECTIONS_CHANGED = 0;
    public static final int SECTIONS_ADDED = 1;
    public static final int SECTIONS_REMOVED = 2;

    private int type;
    private int index0;
    private int index1;

    public StatusBarDataEvent(Object source, int type, int index0, int index1)
    {
        super(source);
        this.type = type;
        this.index0 = index0;
        this.index1 = index1;
    }

    public int getType() {
        return type;
    }

    public int getIndex0() {
        return index0;
    }

    public int getIndex1() {
        return index1;
    }
}
