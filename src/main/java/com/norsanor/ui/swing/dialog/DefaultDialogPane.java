package com.norsanor.ui.swing.dialog;

import javax.swing.Icon;

/**
 * The plain dialog page: an <code>AbstractDialogPane</code> that also keeps a title and an icon.
 * Both may be null.
 */
public class DefaultDialogPane extends AbstractDialogPane
{
    private static final long serialVersionUID = 4319427412383209512L;

    private String title;

    private Icon icon;

    public DefaultDialogPane()
    {
        this(null, null);
    }

    public DefaultDialogPane(String title)
    {
        this(title, null);
    }

    public DefaultDialogPane(String title, Icon icon)
    {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }
}
