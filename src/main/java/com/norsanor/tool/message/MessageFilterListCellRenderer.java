/*
 * Shows a MessageTypeFilter in a list or combo box as the localized label for its type limit, then
 * leaves the rest of the cell rendering to the default renderer. Values that are not filters are
 * rendered unchanged.
 */
package com.norsanor.tool.message;

import com.norsanor.message.ToolMessage;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.util.Strings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class MessageFilterListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = -4688946022550803696L;

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof MessageTypeFilter) {
            MessageTypeFilter filter = (MessageTypeFilter)value;
            // Each known message type has its own "item.*" key. A type limit not covered here is
            // shown as its decimal number, so a filter for a new message type still displays.
            switch (filter.getTypeLimit()) {
                case ToolMessage.ERROR_MESSAGE: {
                    value = Strings.getString(this.getClass(), "item.error");
                } break;
                case ToolMessage.WARNING_MESSAGE: {
                    value = Strings.getString(this.getClass(), "item.warning");
                } break;
                case ToolMessage.HINT_MESSAGE: {
                    value = Strings.getString(this.getClass(), "item.hint");
                } break;
                case ToolMessage.INFO_MESSAGE: {
                    value = Strings.getString(this.getClass(), "item.info");
                } break;
                case ToolMessage.DEBUG_MESSAGE: {
                    value = Strings.getString(this.getClass(), "item.debug");
                } break;
                default: {
                    value = Integer.toString(filter.getTypeLimit());
                } break;
            }
        }
        // The superclass builds the label from the replaced value, so selection colours and the
        // focus border stay the default.
        return super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus
        );
    }
}
