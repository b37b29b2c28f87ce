/*
 * Shows a throwable as an expandable tree in a dialog pane, below a short message and a details
 * label. The static showDialog fills in a default title, builds the pane and places it in an
 * OK-only BasicDialog with the help action hidden. The constructor lays out the components through
 * jbInit first, then sets the message as HTML, wraps the error in an ErrorTreeNode inside a
 * TreeEntryTreeModel and expands the whole tree.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.ui.UIResources;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.TreeEntryTreeModel;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class ErrorPane extends DefaultDialogPane {

    private static final long serialVersionUID = -598410864732677224L;
    
    /**
     * Model wrapping the error's root node; it is assigned once in the constructor.
     */
    private TreeEntryTreeModel model;
    
    public static void showDialog(Component parent, Throwable error) {
        // Passes null title and message, so both fall back to resource strings in the full
        // overload and the constructor.
        showDialog(parent, error, null, null);
    }
    
    public static void showDialog(
      Component parent, 
      Throwable error, 
      String title, 
      String message
    ) {
        if (title == null)
            title = UIResources.getString("errorPane.title");
        
        ErrorPane pane = new ErrorPane(error, message);
        
        BasicDialog dlg = BasicDialog.create(parent, title, BasicDialog.MODE_OK);
        dlg.showAction("help", false);
        
        dlg.setUserPane(pane);
        dlg.showModal();
    }
    
    /**
     * Creates an error pane without a specific error.
     */
    public ErrorPane() {
        this(null, null);
    }

    /**
     * Creates an error pane.
     * 
     * @param error  Error that occurred.
     * @param message  Specific message to show.
     */
    public ErrorPane(Throwable error, String message) {
        try {
            jbInit();
            
            // Set some defaults:
            
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            
            if (message == null)
                message = UIResources.getString("errorPane.message");
            
            lblMessage.setText(UIUtils.createHTMLText(message));
            
            lblDetails.setText(UIResources.getString("errorPane.lblDetails.text"));
            
            // A null error is replaced with a placeholder exception, so the tree always has a root
            // node to show.
            if (error == null)
                error = new IllegalArgumentException("No error specified.");
            
            model = new TreeEntryTreeModel(new ErrorTreeNode(error));
            treError.setModel(model);
            
            treError.setCellRenderer(new TreeEntryCellRenderer());
            
            UIUtils.expandJTree(treError);
        } catch (Exception e) {
            // A failure while building is only printed; the pane is still created, possibly still
            // showing the bracketed texts set in jbInit.
            e.printStackTrace();
        }
    }
    
    /**
     * Get preferred size.
     * @return Preferred size of this pane.
     */
    public Dimension getPreferredSize() {
        // Fixed size regardless of message length or tree depth; a large tree scrolls inside it.
        return new Dimension(450, 250);
    }
    
    /**
     * These field initializers run before the constructor body, so the components already exist
     * when jbInit is called.
     */
    private JLabel lblMessage = new JLabel();
    private GridBagLayout mainLayout = new GridBagLayout();
    private JScrollPane scrError = new JScrollPane();
    private JLabel lblDetails = new JLabel();
    private JTree treError = new JTree();

	private void jbInit() throws Exception {
        this.lblMessage.setText("[Message]");
        this.setLayout(mainLayout);
        this.lblDetails.setText("[Details]");
        // Grid rows are 0 for the message with a 15-pixel gap below it, 1 for the details label
        // and 2 for the scrolling tree; only the tree row has weighty 1, so it takes all extra
        // height.
        this.add(lblMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 15, 2), 0, 0));
        this.add(scrError, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
        this.add(lblDetails, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        this.scrError.getViewport().add(treError, null);
	}

}
