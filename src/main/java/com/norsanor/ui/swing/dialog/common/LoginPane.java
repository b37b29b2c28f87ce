/*
 * Builds a login form with a logo, a description, a user-name input and a password field, and
 * checks what was typed against a LoginPaneModel. The model supplies the description, the current
 * and recent user names, whether the name may be edited and whether a password is required, and it
 * performs the password check itself. The constructor lets jbInit lay out the widgets, then fills
 * them from the model, and showDialog wraps the pane in an OK/Cancel BasicDialog. verifyPane reads
 * the name through getUserName, which picks the text field or the combo box depending on which one
 * the constructor left visible.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIResources;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginPane extends DefaultDialogPane {
	private static final long serialVersionUID = 7171443385799967016L;
	/**
	 * Supplies all login data and the password check; it is set once in the constructor and never
	 * replaced.
	 */
	private LoginPaneModel model;

	/**
	 * Returns true only when the dialog closes with OK; the help action is hidden, leaving OK and
	 * Cancel.
	 */
	public static boolean showDialog(Component parent, LoginPaneModel model) {
		BasicDialog dlg = BasicDialog.create(parent, UIResources
				.getString("loginPane.title"), //$NON-NLS-1$
				BasicDialog.MODE_OK_CANCEL);
		dlg.setUserPane(new LoginPane(model));
		dlg.showAction("help", false); //$NON-NLS-1$
		return dlg.showModal() == BasicDialog.RESULT_OK;
	}

	/**
	 * Falls back to DefaultLoginPaneModel when the caller has no model of its own.
	 */
	public LoginPane() {
		this(new DefaultLoginPaneModel());
	}

	public LoginPane(LoginPaneModel model) {
		this.model = model;
		// jbInit must run first because it creates the layout, and the steps below only restyle
		// and fill the widgets it placed; any exception in this block is printed and swallowed, so
		// the pane can be shown only partly filled.
		try {
			jbInit();
			pnlTitle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			// The logo is looked up relative to this class.
			lblImage.setIcon(ImageLoader.getImage(
					"/com/norsanor/ui/swing/dialog/common/LoginPaneLogo.gif", //$NON-NLS-1$
					LoginPane.class)
 			);
			String desc = model.getDescription();
			// A null description falls back to the localized default text.
			if (desc == null) {
				desc = UIResources.getString("loginPane.description"); //$NON-NLS-1$
			}
			lblDesc.setText(UIUtils.createHTMLText(desc));
			pnlInput.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			lblUserName.setText(UIResources
					.getString("loginPane.lblUserName.text")); //$NON-NLS-1$
			lblPassword.setText(UIResources
					.getString("loginPane.lblPassword.text")); //$NON-NLS-1$
			String currentUserName = model.getCurrentUserName();
			String[] recentUserNames = model.getRecentUserNames();
			// A non-null recent list, even an empty one, switches to the combo box and hides the
			// text field, while null hides the combo instead; exactly one of the two stays
			// visible, which getUserName relies on.
			if (recentUserNames != null) {
				txtUserName.setVisible(false);
				cboUserName.setModel(new DefaultComboBoxModel(recentUserNames));
				cboUserName.setEditable(model.isUserNameEditable());
				if (currentUserName != null) {
					cboUserName.setSelectedItem(model.getCurrentUserName());
				} else {
					// Index -1 leaves the combo without a selection, so a non-editable combo
					// yields a null name until the user picks one.
					cboUserName.setSelectedIndex(-1);
				}
			} else {
				cboUserName.setVisible(false);
				txtUserName.setEditable(model.isUserNameEditable());
				txtUserName.setText(model.getCurrentUserName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a fixed preferred size
	 * 
	 * @return A fixed preferred size
	 */
	public Dimension getPreferredSize() {
		// Only the width is fixed at 300 pixels; the height still comes from the layout.
		Dimension dim = super.getPreferredSize();
		return new Dimension(300, dim.height);
	}

	public LoginPaneModel getModel() {
		return model;
	}

	/**
	 * Checks in a fixed order: a non-empty user name, then a password if the model requires one,
	 * then model.checkPassword, and the first failure shows an error message box and returns
	 * false. When no password is required an empty array is still passed to checkPassword, so the
	 * model decides whether it is accepted.
	 */
	public boolean verifyPane() {
		String userName = getUserName();
		if (userName == null || userName.length() == 0) {
			// No user name entered
			JOptionPane.showMessageDialog(this, UIResources
					.getString("loginPane.message.noUserName.text"), UIResources //$NON-NLS-1$
					.getString("loginPane.message.noUserName.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		} else {
			char[] password = txtPassword.getPassword();
			if (model.isPasswordRequired()
					&& (password == null || password.length == 0)) {
				// No password entered
				JOptionPane.showMessageDialog(this, UIResources
						.getString("loginPane.message.noPassword.text"), //$NON-NLS-1$
						UIResources.getString("loginPane.message.noPassword.title"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Verify password
			if (!model.checkPassword(userName, password)) {
				// Invalid password
				JOptionPane.showMessageDialog(this, UIResources
						.getString("loginPane.message.invalidPassword.text"), //$NON-NLS-1$
						UIResources.getString("loginPane.message.invalidPassword.title"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}

	private BorderLayout mainLayout = new BorderLayout();
	private JPanel pnlTitle = new JPanel();
	private JPanel pnlInput = new JPanel();
	private GridBagLayout titleLayout = new GridBagLayout();
	private GridBagLayout inputLayout = new GridBagLayout();
	private JLabel lblImage = new JLabel();
	private JLabel lblDesc = new JLabel();
	private JLabel lblUserName = new JLabel();
	private JLabel lblPassword = new JLabel();
	private JPasswordField txtPassword = new JPasswordField();
	private JTextField txtUserName = new JTextField();
	private JComboBox cboUserName = new JComboBox();

	/**
	 * Builds the layout with placeholder texts that the constructor later replaces. The user-name
	 * label spans grid rows 0 and 1 so it sits beside whichever is visible of the text field in
	 * row 0 and the combo box in row 1, and the password row is 2.
	 */
	private void jbInit() throws Exception {
		setLayout(mainLayout);
		pnlTitle.setLayout(titleLayout);
		pnlInput.setLayout(inputLayout);
		lblDesc.setText("[Desc]"); //$NON-NLS-1$
		lblUserName.setText("[User]"); //$NON-NLS-1$
		lblPassword.setText("[Pwd]"); //$NON-NLS-1$
		mainLayout.setVgap(10);
		add(pnlTitle, BorderLayout.NORTH);
		add(pnlInput, BorderLayout.CENTER);
		pnlInput.add(lblUserName, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));
		pnlInput.add(lblPassword, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));
		pnlInput.add(txtPassword, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 2, 2), 0, 0));
		pnlInput.add(txtUserName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		pnlInput.add(cboUserName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		pnlTitle.add(lblImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 10), 0, 0));
		pnlTitle.add(lblDesc, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Reads from whichever input the constructor left visible. An editable combo is read through
	 * its editor so typed text counts even when it is not in the list, and a non-editable combo
	 * returns its selected item, null when nothing is selected, which verifyPane reports as a
	 * missing name.
	 */
	private String getUserName() {
		if (txtUserName.isVisible()) {
			return txtUserName.getText();
		} else if (cboUserName.isEditable()) {
			return (String) cboUserName.getEditor().getItem();
		} else {
			return (String) cboUserName.getSelectedItem();
		}
	}
}
