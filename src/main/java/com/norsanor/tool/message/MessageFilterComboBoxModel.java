/*
 * Gives a combo box a fixed list of message-type filters and records the selected filter, telling
 * listeners whenever the selection changes.
 */
package com.norsanor.tool.message;

import com.norsanor.message.ToolMessage;
import com.norsanor.tool.MessageTypeFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class MessageFilterComboBoxModel
    extends AbstractListModel
    implements ComboBoxModel
{
    private static final long serialVersionUID = -8002972294631800955L;

    private List filters = new ArrayList();
    private MessageTypeFilter selectedFilter;
    
    /**
     * Default constructor.
     */
    public MessageFilterComboBoxModel() {
        // The filters are listed as error, warning, hint and info; no debug filter is listed,
        // although the renderer has a label for one.
        filters.add(new MessageTypeFilter(ToolMessage.ERROR_MESSAGE));
        filters.add(new MessageTypeFilter(ToolMessage.WARNING_MESSAGE));
        filters.add(new MessageTypeFilter(ToolMessage.HINT_MESSAGE));
        filters.add(new MessageTypeFilter(ToolMessage.INFO_MESSAGE));
    }

    public int getSize() {
        return filters.size();
    }

    public Object getElementAt(int index) {
        return filters.get(index);
    }

    public void setSelectedItem(Object item) {
        // The item must be a MessageTypeFilter or null; anything else throws ClassCastException.
        selectedFilter = (MessageTypeFilter)item;
        // The -1 indexes signal a change of selection, not of list contents.
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
        return selectedFilter;
    }
}
