package com.norsanor.ibo.ide.provider.message;

import com.norsanor.ibo.ide.gui.MainFrame;
import com.norsanor.provider.message.MessageServiceProvider;
import com.norsanor.provider.message.PluginMessage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * This is a default implementation of {@link MessageServiceProvider}.
 * Implementation will print message directly to IboIde MainFrame.
 */
public class IboIdeMessageServiceProviderImpl implements MessageServiceProvider {

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.message.MessageServiceProvider#setStatusBarString(java.lang.String,
     *      java.awt.Color)
     */
    public void setStatusBarString(String text, Color color) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.message.MessageServiceProvider#printMessage(java.lang.String,
     *      com.norsanor.provider.message.PluginMessage, javax.swing.Icon)
     */
    public PluginMessage printMessage(String text, PluginMessage rootmsg, final Icon icon) {
        // A minimal in-memory message holding text, parent and children. The icon argument is
        // returned by getIcon.
        PluginMessage pm = new PluginMessage() {

            private String txt;

            private PluginMessage parentMsg;

            private List children = new ArrayList();

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#setText(java.lang.String)
             */
            public void setText(String text) {
                txt = text;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#getText()
             */
            public String getText() {
                return txt;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#setParent(com.norsanor.provider.message.PluginMessage)
             */
            public void setParent(PluginMessage parent) {
                parentMsg = parent;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#getParent()
             */
            public PluginMessage getParent() {
                return parentMsg;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#getChildren()
             */
            public List getChildren() {
                return children;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#addChild(com.norsanor.provider.message.PluginMessage)
             */
            public void addChild(PluginMessage message) {
                children.add(message);
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#removeChild(com.norsanor.provider.message.PluginMessage)
             */
            public PluginMessage removeChild(PluginMessage message) {
                // indexOf matches by equals, so only the first equal child is removed. Null is
                // returned when no child matches.
                int index = children.indexOf(message);

                if (index >= 0) {
                    PluginMessage m = (PluginMessage) children.get(index);
                    children.remove(index);
                    return m;
                }

                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#getIcon()
             */
            public Icon getIcon() {
                return icon;
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.norsanor.provider.message.PluginMessage#getContent()
             */
            public Object getContent() {
                // The content is the text itself.
                return getText();
            }

            public boolean isStackTrace() {
                return false;
            }

            public int getType() {
                // Every message from this provider reports the same type, 3000.
                return 3000;
            }
        };

        // Text and parent are set before the message is handed to the main frame.
        pm.setText(text);
        pm.setParent(rootmsg);
        // The root message is passed alongside the new message, which already has it as its
        // parent.
        MainFrame.getMainFrame().writeMessage(rootmsg, pm, true);
        // Callers receive the created message, so it can serve as a parent for later messages.
        return pm;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.Provider#getProviderName()
     */
    public String getProviderName() {
        return "message_service";
    }

}
