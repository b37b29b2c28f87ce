/*
 * Builds a modal OK/Cancel dialog in which the user picks one metadata action for a class from a
 * single-selection list. The static show method creates the dialog, installs a new pane as its
 * user pane and reads the list selection back from the pane only when the dialog ends with OK.
 * verifyPane refuses an empty selection. The constructor first lays out placeholder components in
 * jbInit and then replaces their text, icon and list model with localized strings and the given
 * data.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This class provides container for the list of all available metadata actions. 
 */
public class MetadataActionPane extends DefaultDialogPane {
	private static final long serialVersionUID = -6314923575048416129L;

    /**
     * Create a pane within a dialog for user to select
     * metadata action.
     *  
     * @param parent parent component
     * @param className class name to use
     * @param actions metadata actions to choose from
     * @return selected metadata action
     */
    public static MetadataAction show(Component parent, String className, MetadataAction[] actions) {
		BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
		MetadataActionPane pane = new MetadataActionPane(className, actions);
		dlg.setUserPane(pane);
		// Cancel or any other non-OK result yields null, so callers must treat null as no action
		// chosen.
		if(dlg.showModal() == BasicDialog.RESULT_OK) {
			return pane.getSelectedAction();
		}
		else {
			return null;
		}
    }
    
	/**
	 * Passes null for both the class name and the action array; they flow unchanged into the class
	 * label and the list model.
	 */
	public MetadataActionPane() {
		this(null, null);
	}

	/**
	 * Creates dialog pane containing list of actions and class name.
	 * 
	 * @param className class name to use
	 * @param actions actions to choose from
	 */
	public MetadataActionPane(String className, MetadataAction[] actions) {
		// Any exception during setup is printed and swallowed, so a failure leaves a partly
		// initialised pane instead of reaching the caller.
		try {
			// jbInit must run first: it installs the layout and adds the components whose text,
			// icon and model the following lines overwrite.
			jbInit();
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            // The description comes from string resources keyed by this class and is converted by
            // UIUtils into HTML text for the label.
            lblDescription.setText(UIUtils.createHTMLText(Strings.getString(getClass(), "lblDescription.text")));
            lblClass.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
            lblClass.setText(className);
            lblActions.setText(Strings.getString(getClass(), "lblActions.text"));
            actionModel  = new MetadataActionListModel(actions);
            lstActions.setModel(actionModel);
            lstActions.setCellRenderer(new MetadataActionListCellRenderer());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Fixed at 350 by 250 pixels whatever the content; the scroll pane absorbs long action lists.
     */
    public Dimension getPreferredSize() {
        return new Dimension(350, 250);
    }

    public String getTitle() {
        return Strings.getString(getClass(), "title");
    }
    
    /**
     * Rejects the pane while the list has no selection and tells the user through the dialog
     * service; SINGLE_SELECTION means at most one entry can be selected.
     */
    public boolean verifyPane() {
        if(lstActions.getSelectedValue() == null) {
            Services.getDialogService().showInformationDialog(this, Strings.getString(getClass(), "message.selectError"));
            return false;
        }
        return true;
    }

    /**
     * The cast assumes every list element is a MetadataAction; with no selection the result is
     * null.
     */
    public MetadataAction getSelectedAction() {
        return (MetadataAction)lstActions.getSelectedValue();
    }
    
    private MetadataActionListModel actionModel; 
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblClass = new JLabel();
	private JLabel lblActions = new JLabel();
	private JScrollPane scrActions = new JScrollPane();
	private JList  lstActions = new JList();
	private JLabel lblDescription = new JLabel();

	/**
	 * Grid rows from top: class label (row 0, spanning two columns), description (row 1), actions
	 * caption (row 2) and the scrolled list (row 3), which alone has vertical weight and so grows
	 * with the dialog.
	 */
	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		// These placeholder texts are overwritten by the constructor after this method returns.
		lblClass.setText("[Class]");
		lblActions.setText("[Options]");
		lstActions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lblDescription.setText("[Desc]");
		this.add(
			lblClass,
			new GridBagConstraints(
				0,
				0,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 2, 10, 2),
				0,
				0));
		this.add(
			lblActions,
			new GridBagConstraints(
				0,
				2,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(2, 2, 0, 2),
				0,
				0));
		this.add(
			scrActions,
			new GridBagConstraints(
				0,
				3,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2),
				0,
				0));
		// Placing the list in the scroll pane's viewport lets long action lists scroll inside the
		// fixed pane size.
		scrActions.getViewport().add(lstActions, null);
		// Added last but placed in row 1, between the class label and the actions caption; its
		// horizontal weight of 1.0 lets it stretch across the pane.
		this.add(
			lblDescription,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(2, 2, 10, 2),
				0,
				0));
	}

}
