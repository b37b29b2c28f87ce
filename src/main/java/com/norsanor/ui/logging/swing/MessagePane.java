package com.norsanor.ui.logging.swing;

import com.norsanor.message.ToolMessage;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.component.UiComponent;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.ui.swing.TreeEntry;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.TreeEntryTreeModel;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Presents messages sorted by topics in a tree which may be scrolled.
 * A variant of the standard loggers which separates informaiton from
 * several different sources.
 * <p>
 * The messages are divided into topics. One topic may be <i>null</i>
 * which is used when no topic is applied to a message. For each topic
 * there is a list of messages.
 * <p>
 * The messages are added by invoking the <code>writeMessage</code>
 * method in an asynchronous way to make it possible to write
 * messages to this GUI outside of the event handling thread.
 */
public class MessagePane
    extends JPanel
    implements ActionTarget {
    private static final long serialVersionUID = -5570557609580824744L;
    private BorderLayout mainLayout = new BorderLayout();
    private JScrollPane scrMessages = new JScrollPane();
    private JTree treMessages = new JTree();
    private MessageTreeModel treeModel;
    private ActionList actions;
    private JToolBar toolBar;

	/**
	 * Construct a new message pane.
	 */
    public MessagePane() {
        // jbInit must run first so the tree sits in the scroll pane. Any exception is printed and
        // leaves the pane partly built.
        try {
            jbInit();

            treeModel = new MessageTreeModel();
            treMessages.setModel(treeModel);
            treMessages.setCellRenderer(new TreeEntryCellRenderer());
            // Single selection, because copy and clear act on the one path returned by
            // getSelectionPath.
            treMessages.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // Keeps the copy and clear actions enabled only while something is selected.
            treMessages.addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent ev) {
                        updateControls();
                    }
                });

            // This pane is the action target, so toolbar clicks come back to performAction. The
            // bundle must define the messagePane.copy and messagePane.clear keys.
            actions = new ActionList("com/norsanor/ibo/ide/resources/actions",
                    this);
            // The action list must exist before the toolbar and the enable state are built from
            // it.
            createToolBar();
            updateControls();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Provides standard size.
     */
    public Dimension getPreferredSize() {
        // Fixed preferred size; larger content scrolls inside the scroll pane.
        return new Dimension(500, 150);
    }

    /**
     * Handles local actions to the message pane.
     *
     * @param command the action requested, if unsupported the method
     * 		  returns <code>false</code> without taking action.
     */
    public boolean performAction(String command) {
        // These command strings must match the ones registered in createToolBar.
        if (command.equals("messagePane.copy"))
            return copyContent();
        else if (command.equals("messagePane.clear"))
            return clearContent();

        return false;
    }

    /**
     * Writes a message to the message tree using the given topic. The
     * topic is presented as a top-entry for the list of messages.
     *
     * @param topic the topic to use. If <code>null</code> the message
     * 		  generates no intermediate topic node.
     * @param message the message to post to the message display. If
     * 		  the message is of <code>TreeEntry</code> type it might
     * 		  generate several lines of text which shows a hierarchial
     * 		  structure.
     * @param clearTopic <code>true</code> shall clear any old
     * 		  messages already posted under the same topic.
     */
    public void writeMessage(Object topic, Object message, boolean clearTopic) {
    	writeMessage( topic, message, clearTopic, false );
    }
    
    /**
     * Writes a message to the message tree using the given topic. The
     * topic is presented as a top-entry for the list of messages.
     *
     * @param topic the topic to use. If <code>null</code> the message
     * 		  generates no intermediate topic node.
     * @param message the message to post to the message display. If
     * 		  the message is of <code>TreeEntry</code> type it might
     * 		  generate several lines of text which shows a hierarchial
     * 		  structure.
     * @param clearTopic <code>true</code> shall clear any old
     * 		  messages already posted under the same topic.
     * @param printStackTrace <code>true</code> this will print any stack trace to the error pane.
     */
    public void writeMessage( Object topic, Object message, boolean clearTopic, boolean printStackTrace ) {
    	// All tree changes are queued onto the event dispatch thread, so callers on any thread are
    	// served in call order.
    	SwingUtilities.invokeLater( new AsyncWriter( treMessages, topic, message, clearTopic, printStackTrace ) );
    }

    /**
     * Puts the tree inside the scroll pane, which fills the centre; the toolbar later takes the
     * west edge.
     */
    private void jbInit() throws Exception {
        setLayout(mainLayout);
        add(scrMessages, BorderLayout.CENTER);
        scrMessages.getViewport().add(treMessages, null);
    }

    /**
     * Copies the selected node's toString. The root yields every entry, a topic yields its
     * messages, and a message yields only itself.
     */
    private boolean copyContent() {
        TreePath path = treMessages.getSelectionPath();

        if (path != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append(path.getLastPathComponent().toString());

            StringSelection sel = new StringSelection(buffer.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel,
                sel);

            return true;
        }

        return false;
    }

    private boolean clearContent() {
        TreePath path = treMessages.getSelectionPath();

        if (path != null) {
            Object selected = path.getLastPathComponent();

            // The selected node's type sets the scope: the root clears everything, a topic is
            // removed whole, and a message is removed from its parent.
            if (selected instanceof MessageRootNode) {
                treeModel.removeAllTopicNodes();

                return true;
            } else if (selected instanceof TopicNode) {
                treeModel.removeTopicNode((TopicNode) selected);

                return true;
            } else if (selected instanceof MessageNode) {
                // The parent is the second-to-last path element, e.g. index 1 of [root, topic,
                // message], or the root for a root-level message. Nodes below a message match no
                // branch and return false.
                treeModel.removeTopicNode((TreeEntry) path.getPathComponent(path.getPathCount() -
                        2), (MessageNode) selected);

                return true;
            }
        }

        return false;
    }

    private void addToolBarAction(String command) {
        JButton btn = toolBar.add(actions.getAction(command));
        // Clicking the button does not take keyboard focus away from the tree.
        btn.setRequestFocusEnabled(false);
    }

    private void createToolBar() {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Look-and-feel hint for rollover button borders.
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        toolBar.setOrientation(SwingConstants.VERTICAL);

        addToolBarAction("messagePane.copy");
        addToolBarAction("messagePane.clear");

        add(toolBar, BorderLayout.WEST);
    }

    /**
     * Called from the selection listener and once after construction; the actions must already
     * exist.
     */
    private void updateControls() {
        TreePath path = treMessages.getSelectionPath();
        actions.getAction("messagePane.copy").setEnabled(path != null);
        actions.getAction("messagePane.clear").setEnabled(path != null);
    }

	/**
	 * Writes a message to the message tree using the given topic. The
	 * topic is presented as a top-entry for the list of messages.
	 * This runs in the swing asynchronous invocation queue.
	 */
	public static class AsyncWriter implements Runnable {
		private JTree m_tree;
		private Object m_topic;
		private Object m_message;
		private boolean m_clearTopic;
		private boolean m_printStackTrace;
	
		public AsyncWriter( JTree tree, Object topic, Object message, boolean clearTopic ) {
			this( tree, topic, message, clearTopic, false );
		}
		
		public AsyncWriter( JTree tree, Object topic, Object message, boolean clearTopic, boolean printStackTrace ) {
			m_tree = tree;
			m_topic = topic;
			m_message = message;
			m_clearTopic = clearTopic;
			m_printStackTrace = printStackTrace;
		}
	
		/**
		 * Runs on the event dispatch thread. The tree's model must be a MessageTreeModel.
		 */
		public void run() {
			MessageTreeModel model = (MessageTreeModel) m_tree.getModel();
			TopicNode topicNode = model.findTopicNode( m_topic );
	
			// A null topic never gets a topic node; its message goes directly under the root.
			if( topicNode == null && m_topic != null )
				topicNode = model.addTopicNode( m_topic );
	
			// Clearing happens before the add, so the new message is left as the topic's only
			// entry.
			if( m_clearTopic && topicNode != null )
				model.clearTopicNode( topicNode );
	
			// Expands the topic node, or the root for a null topic, so the new entry is visible.
			if( m_topic != null )
				m_tree.expandPath( new TreePath( new Object[] { model.getRoot(), topicNode } ) );
			else
				m_tree.expandPath( new TreePath( new Object[] { model.getRoot() } ) );
			
			// Scroll paths mirror the node's position: [root, message] for root-level messages,
			// [root, topic, message] otherwise.
			if( topicNode == null ) {
				MessageNode messageNode = model.addMessageNode( topicNode, m_message, m_printStackTrace );
				m_tree.scrollPathToVisible( new TreePath( new Object[] { model.getRoot(), messageNode } ) );
			}
			else {
				MessageNode messageNode = model.addMessageNode( topicNode, m_message, m_printStackTrace );
				m_tree.scrollPathToVisible( new TreePath( new Object[] { model.getRoot(), topicNode, messageNode } ) );
			}
		}
	}

	/**
	 * The root node of the message tree. It holds the topics and the
	 * messages posted without a topic.
	 */
    private static class MessageRootNode
        implements TreeEntry {
        /**
         * Holds both TopicNodes and root-level MessageNodes. The model edits this live list
         * directly and fires the events itself.
         */
        private List topics;

        public MessageRootNode() {
            topics = new ArrayList();
        }

        /**
         * Gets the display name of the object. This is being used to
         * display the current object in hierarchies.
         *
         * @return the name of this object.
         */
        public String getDisplayText() {
            // Resource strings are looked up relative to the MessagePane class.
            return Strings.getString(MessagePane.class ,
                "rootNode.name");
        }

        /**
         * Gets the icon for displaying the current filter in a tree or
         * similar place.
         *
         * @return a non-<code>null</code> icon object.
         */
        public Icon getDisplayIcon() {
            return ImageLoader.getImage(Strings.getString(MessagePane.class ,
                    "rootNode.icon"));
        }

        /**
         * Gets all registered messages.
         *
         * @return the array of registered messages. The list might be
         * 		   empty.
         */
        public List getChildren() {
            return topics;
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getDisplayText());

            // Entries are separated by a blank line.
            for (int i = 0; i < topics.size(); i++)
                buffer.append("\n\n" + topics.get(i));

            return buffer.toString();
        }
    }

	/**
	 * One messages topic root node.
	 */
    private static class TopicNode
        implements TreeEntry {
        private Object topic;
        private List messages;
        private String displayText;
        private Icon displayIcon;
        
        public TopicNode( Object topic) {
            this.topic = topic;
            messages = new ArrayList();

            // Text and icon are fixed at construction; later changes to the topic object do not
            // update the node.
            if (topic instanceof UiComponent) {
                displayText = ((UiComponent) topic).getDisplayName();
                displayIcon = ((UiComponent) topic).getDisplayIcon();
            }
            else {
                // Topics that are not UiComponents show their toString ("null" for a null topic)
                // with the root icon.
                displayText = "" + topic;
                displayIcon = ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "rootNode.icon"));
            }
        }

        /**
         * Gets the display name of the object. This is being used to
         * display the current object in hierarchies.
         *
         * @return the name of this object.
         */
        public String getDisplayText() {
            return displayText;
        }

        /**
         * Gets the icon for displaying the current filter in a tree or
         * similar place. If no icon is specified the normal icon is used.
         *
         * @return a non-<code>null</code> icon object.
         */
        public Icon getDisplayIcon() {
            return displayIcon;
        }

        /**
         * Gets all registered messages.
         *
         * @return the array of registered messages. The list might be
         * 		   empty.
         */
        public List getChildren() {
            return messages;
        }

        /**
         * Gets the topic used for this node.
         *
         * @return the object uses as the topic for this node.
         */
        public Object getTopic() {
            return topic;
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(displayText + ":\n");

            for (int i = 0; i < messages.size(); i++) {
                // Each message gets its own line, prefixed with the localized "text.message"
                // label.
                buffer.append(Strings.getString(
                        MessagePane.class,
                        "text.message") + ": " + messages.get(i) + "\n");
            }

            return buffer.toString();
        }
    }

	/**
	 * One message as a node. Ths node displays messages of the
	 * <code>TreeEntry</code> type as several lines long subtrees.
	 */
    private static class MessageNode
        implements TreeEntry {
        private List children;
        private Object message;
        private String displayText;
        private Icon displayIcon;

        public MessageNode(Object message) {
            this(message, false);
        }
        
        public MessageNode(Object message, boolean printStackTrace) {
            this.message = message;
            children = new ArrayList();

            if (message instanceof ToolMessage) {
            	ToolMessage toolMessage = (ToolMessage)message;
            	Object content = toolMessage.getContent();
            	
            	// A thrown error gets an ErrorTreeNode child, and the node shows the throwable's
            	// message, or "null" when it has none.
            	if ( content instanceof Throwable ) {
            		// The error node shows the stack trace when requested.
            		children.add(new ErrorTreeNode((Throwable)content, printStackTrace));
            		displayText = "" + ((Throwable)content).getMessage();
            	}            	
            	else {
            		displayText = "" + content;
            	}
            	
                displayIcon = getIconForToolMessageType(toolMessage.getType());

            }
            else {
                // Plain messages show their toString with the root icon.
                displayText = "" + message;
                displayIcon = ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "rootNode.icon"));
            }
        }

        /**
         * Gets the display name of the object. This is being used to
         * display the current object in hierarchies.
         *
         * @return the name of this object.
         */
        public String getDisplayText() {
            return displayText;
        }

        /**
         * Gets the icon for displaying the current filter in a tree or
         * similar place. If no icon is specified the normal icon is used.
         *
         * @return a non-<code>null</code> icon object.
         */
        public Icon getDisplayIcon() {
            return displayIcon;
        }

        /**
         * Gets all registered messages.
         *
         * @return the array of registered messages. The list might be
         * 		   empty.
         */
        public List getChildren() {
            return children;
        }

        /**
         * Gets the message kept in the node.
         *
         * @return the node contents, non-<code>null</code> if the node is
         * 		   correctly built.
         */
        public Object getMessage() {
            return message;
        }

        public String toString() {
            return "" + message;
        }

        private Icon getIconForToolMessageType(int type) {
            // Types -2 and 0 share the error icon; any unlisted type falls back to icon.default.
            switch (type) {
            case -2:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.error"));

            case ToolMessage.IMPLICIT_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.implicit"));

            case ToolMessage.ERROR_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.error"));

            case ToolMessage.WARNING_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.warning"));

            case ToolMessage.HINT_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.hint"));

            case ToolMessage.INFO_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.info"));

            case ToolMessage.DEBUG_MESSAGE:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.debug"));

            default:
                return ImageLoader.getImage(Strings.getString(
                        MessagePane.class,
                        "icon.default"));
            }
        }
    }

	/**
	 * Model for the message tree.
	 */
    public static class MessageTreeModel
        extends TreeEntryTreeModel {
        public MessageTreeModel() {
            // The root is created here and never replaced; every method casts getRoot() to
            // MessageRootNode.
            super(new MessageRootNode());
        }

        /**
         * Gets the first node with the given topic. If such a node
         * exists it is returned. Note that this node most be the very
         * same as the one passed as a parameter.
         *
         * @param topic the topic to return the node for.
         *
         * @return a valid topic node or <code>null</code> if no such
         * 		   node exists.
         */
        public TopicNode findTopicNode(Object topic) {
            // Compares topics with equals and returns the first match; root-level MessageNodes are
            // skipped. A null topic never matches, so null-topic messages always stay at root
            // level.
            List topics = ((MessageRootNode) getRoot()).getChildren();

            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i) instanceof TopicNode) {
                    TopicNode topicNode = (TopicNode) topics.get(i);

                    if (topic == null)
                        continue;
                    else if (topic.equals(topicNode.getTopic()))
                        return topicNode;
                }
            }

            return null;
        }

        /**
         * Adds a new topic entry to the message tree model.
         *
         * @param topic the topic to add.
         *
         * @return a new topic node object.
         */
        public TopicNode addTopicNode(Object topic) {
            // Appends without checking for an existing equal topic, so callers look it up with
            // findTopicNode first. The event index is the new last position.
            List topics = ((MessageRootNode) getRoot()).getChildren();

            TopicNode topicNode = new TopicNode(topic);
            topics.add(topicNode);
            fireTreeNodeInserted(new Object[] { getRoot() }, topics.size() - 1,
                topicNode);

            return topicNode;
        }

        /**
         * Adds a new message node to an existing topic node.
         *
         * @param topicNode the node to add the topic to. If this is
         * 		  <code>null</code> the message is posted to the
         * 		  un-sorted list.
         * @param message the message to add.
         *
         * @return the new added node.
         */
        public MessageNode addMessageNode(TopicNode topicNode, Object message) {
        	return addMessageNode(topicNode, message, false);
        }

        /**
         * Adds an un-sorted note directly on the root level.
         *
         * @param message the message node to add.
         *
         * @return a non-<code>null</code> new message node object.
         */
        public MessageNode addMessageNode(Object message) {
            return addMessageNode(null, message, false);
        }

        /**
         * Adds a new message node to an existing topic node.
         *
         * @param topicNode the node to add the topic to. If this is
         * 		  <code>null</code> the message is posted to the
         * 		  un-sorted list.
         * @param message the message to add.
         * @param printStackTrace <code>true</code> to show the stack
         * 		  trace of a thrown error.
         *
         * @return the new added node.
         */
        public MessageNode addMessageNode(TopicNode topicNode, Object message, boolean printStackTrace ) {
            List messages;

            // A null topic node posts the message into the root's list beside the topics.
            if (topicNode == null)
                messages = ((MessageRootNode) getRoot()).getChildren();
            else
                messages = topicNode.getChildren();

            MessageNode messageNode = new MessageNode(message, printStackTrace);

            if (message instanceof TreeEntry) {
                List children = ((TreeEntry) message).getChildren();

                if (!children.isEmpty()) {
                    Iterator it = children.iterator();

                    while (it.hasNext())
                        addMessageNode(topicNode, it.next(), printStackTrace);
                }
            }
            
            messages.add(messageNode);

            if (topicNode != null)
                fireTreeNodeInserted(new Object[] { getRoot(), topicNode },
                    messages.size() - 1, messageNode);
            else
                fireTreeNodeInserted(new Object[] { getRoot() },
                    messages.size() - 1, messageNode);
                    
            fireTreeStructureChanged(new Object[] { getRoot() });    

            return messageNode;
        }

        /**
         * Removes all nodes in this model.
         */
        public void removeAllTopicNodes() {
            // Also drops root-level messages, since they share the root's list.
            List topics = ((MessageRootNode) getRoot()).getChildren();
            topics.clear();
            fireTreeStructureChanged(new Object[] { getRoot() });
        }

        /**
         * Removes a existing topic node from the tree.  Note that the
         * node must be using the very same object as given in the
         * <code>findTopicNode</code> method.
         *
         * @param topicNode the node to remove.
         */
        public void removeTopicNode(TopicNode topicNode) {
            List topics = ((MessageRootNode) getRoot()).getChildren();
            // TopicNode does not override equals, so this finds the very instance. The index is
            // taken before removal because the event needs it.
            int index = topics.indexOf(topicNode);

            if (index >= 0) {
                topics.remove(index);
                fireTreeNodeRemoved(new Object[] { getRoot() }, index,
                    topicNode);
            }
        }

        /**
         * Removes all nodes under a topic.  Note that the node must be
         * using the very same object as given in the
         * <code>findTopicNode</code> method.
         *
         * @param topicNode the topic to remove all children from.
         */
        public void clearTopicNode(TopicNode topicNode) {
            List messages = topicNode.getChildren();
            messages.clear();
            // A structure-changed event on the topic path refreshes its now-empty subtree.
            fireTreeStructureChanged(new Object[] { getRoot(), topicNode });
        }

        /**
         * Removes a existing message node from the tree.  Note that the
         * node must be using the very same object as given in the
         * <code>findTopicNode</code> method, and the message node
         * must be the very same instance of the one added.
         *
         * @param topicNode the node to remove the message from.
         * @param messageNode the node to remove.
         */
        public void removeTopicNode(TreeEntry topicNode,
            MessageNode messageNode) {
            // The parent is either the root or a topic node, and the event path is chosen to
            // match.
            List messages = topicNode.getChildren();
            int index = messages.indexOf(messageNode);

            if (index >= 0) {
                messages.remove(index);

                if (topicNode == getRoot())
                    fireTreeNodeRemoved(new Object[] { getRoot() }, index,
                        messageNode);
                else
                    fireTreeNodeRemoved(new Object[] { getRoot(), topicNode },
                        index, messageNode);
            }
        }
    }
}
