/*
 * Builds and runs the settings dialog for the plugin's Parameters object: destination folder, JDBC
 * connection alias, catalog and schema name flags, and message level. The constructor lays out the
 * widgets through jbInit, then swaps the placeholder texts for localized strings and installs the
 * connection and message-filter models. initPane copies the stored configuration into the widgets,
 * verifyPane rejects a missing connection or a destination path that does not exist, and savePane
 * writes the widget values back into the same Parameters object that plugin.getParams() returned.
 * All three work on that one shared object, so changes made through savePane are visible to the
 * plugin without any copy.
 */
package com.norsanor.ibo.refint.ui;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.refint.Main;
import com.norsanor.ibo.refint.Parameters;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.help.HelpServiceProvider;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionComboBoxModel;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.message.MessageFilterComboBoxModel;
import com.norsanor.tool.message.MessageFilterListCellRenderer;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigPane extends DefaultDialogPane implements ContextHelp {

	private static final long serialVersionUID = 6503926655306692040L;

	/**
	 * Owning plugin; supplies both the configuration object and the dialog title.
	 */
	private Main plugin;
	/**
	 * Shared with the plugin, so savePane mutates the plugin's own settings in place.
	 */
	private Parameters configuration;
	private MessageFilterComboBoxModel messageModel;
	private JDBCConnectionComboBoxModel connModel;

	public ConfigPane(Main refintMainObject) {
		super();
		this.plugin = refintMainObject;
		// getParams creates the plugin's configuration when it has none yet.
		configuration = (Parameters)plugin.getParams();
		// Any exception during widget setup is only printed, so the pane can still be shown, but
		// its models may then still be null.
		try {
			// Must run first: jbInit writes bracketed placeholder texts that the following lines
			// overwrite with localized strings.
			jbInit();
			pnlDestination.setBorder(
					BorderFactory.createTitledBorder(
						Strings.getString(getClass(), "pnlDestination.title")));
			btnDstPath.setMargin(new Insets(1,1,1,1));
			btnDstPath.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/folder16.gif"));
			
			pnlDatabase.setBorder(
					BorderFactory.createTitledBorder(
						Strings.getString(getClass(), "pnlDatabase.title")));
			
			lblConnection.setText(
					Strings.getString(getClass(), "lblConnection.text"));
			chkCatalog.setText(
					Strings.getString(getClass(), "chkCatalog.text"));
			chkSchema.setText(
					Strings.getString(getClass(), "chkSchema.text"));

			// Created here rather than as a field initializer; initPane relies on it to map the
			// stored alias name to a list index.
			connModel = new JDBCConnectionComboBoxModel();
			cboConnection.setModel(connModel);
			
			pnlMessages.setBorder(
					BorderFactory.createTitledBorder(
							Strings.getString(getClass(), "pnlMessages.title")));
			lblMessageFilter.setText(
					Strings.getString(getClass(), "lblMessageFilter.text"));
			messageModel = new MessageFilterComboBoxModel();
			cboMessageFilter.setModel(messageModel);
			cboMessageFilter.setRenderer(new MessageFilterListCellRenderer());
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	public String getTitle() {
		return plugin.getDisplayName();
	}
	
	/**
	 * Width is pinned to 400 pixels, while the height still follows what the layout asks for.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		return new Dimension(400, dim.height);
	}
	
	public void initPane() {
		// With no configuration the widgets keep their constructor defaults.
		if(configuration != null) {
			txtDstPath.setText(configuration.getDestinationPath());
			// If indexOfName yields -1, JComboBox clears the selection, and verifyPane will then
			// refuse the pane until a connection is picked.
			cboConnection.setSelectedIndex(connModel.indexOfName(configuration.getConnectionAliasName()));

			chkCatalog.setSelected(configuration.isIncludeCatalog());
			chkSchema.setSelected(configuration.isIncludeSchema());
			
			// A new filter object is built from the stored level; savePane reverses this through
			// getTypeLimit.
			messageModel.setSelectedItem(
					new MessageTypeFilter(configuration.getMessageLevel()));
		}
	}

	public boolean verifyPane() {
		// No selected connection: the user is told, and false is returned even when the dialog
		// provider cannot be reached.
		if(cboConnection.getSelectedIndex() < 0) {
			try {
				((DialogServiceProvider)(ProviderManagerFactory.getProviderManager().getProvider("dialog_service")))
				.showInformationDialog(this, 
						Strings.getString(getClass(),"message.selectConnection"));
			} catch (ProviderException e) {
				e.printStackTrace();
			}
			return false;
		}
		// Only existence is tested, so a path naming an existing file passes as well as a folder.
		if(!(new File(txtDstPath.getText()).exists())) {
			try {
				((DialogServiceProvider)(ProviderManagerFactory.getProviderManager().getProvider("dialog_service")))
				.showInformationDialog(this, 
						Strings.getString(getClass(),"message.selectDestPath"));
			} catch (ProviderException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public void savePane() {
		configuration.setDestinationPath(txtDstPath.getText());
		String connectionAliasName = (String) cboConnection.getSelectedItem(); 
		configuration.setConnectionAliasName(connectionAliasName);
		// Stays null when the provider lookup fails; the alias is then saved but the previous
		// connection configuration is left unchanged.
		ConnectionConfig config = null;
		try {
			config = ((JDBCServiceProvider)(ProviderManagerFactory.getProviderManager("intellibo").getProvider("jdbc-service")))
			    .getConnectionConfig(connectionAliasName);
		} catch (ProviderException e) {
			e.printStackTrace();
		}
		if(config != null) {
			configuration.setConnectionConfiguration(config);
		}

		configuration.setIncludeCatalog(chkCatalog.isSelected());
		configuration.setIncludeSchema(chkSchema.isSelected());
		
		// Stores the numeric limit, not the filter object, so initPane can rebuild an equivalent
		// filter later.
		configuration.setMessageLevel(((MessageTypeFilter)cboMessageFilter.getSelectedItem()).getTypeLimit());
	}
	
    /**
     * Opens a fixed help topic for this pane; a provider failure is only printed.
     */
    public void showHelp() {
        try {
			((HelpServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("helpserviceprovider")).showHelp(this,
			                                                                  "ide",
			                                                                  "idehtml_workingwithtools_htm_referential_integrety_analyzer");
        } catch (ProviderException e) {
			e.printStackTrace();
		}
    }

    /**
     * Field initializers run after super() and before the constructor body, so every widget
     * already exists when jbInit uses it.
     */
    private GridBagLayout mainLayout = new GridBagLayout();
	private JPanel pnlDestination = new JPanel();
	private JTextField txtDstPath = new JTextField();
	private JButton btnDstPath = new JButton();
	private JPanel pnlDatabase = new JPanel();
	private JLabel lblConnection = new JLabel();
	private JComboBox cboConnection = new JComboBox();
	private JCheckBox chkCatalog = new JCheckBox();
	private JCheckBox chkSchema = new JCheckBox();
	private JPanel pnlMessages = new JPanel();
	private JLabel lblMessageFilter = new JLabel();
	private JComboBox cboMessageFilter = new JComboBox();

	private GridBagLayout destLayout = new GridBagLayout();
	private GridBagLayout dbLayout = new GridBagLayout();
	private GridBagLayout msgLayout = new GridBagLayout();
	
    /**
     * Stacks three titled panels in column 1, rows 0 to 2 of the main layout; within them, labels
     * sit in column 0 without stretching and inputs take column 1 with horizontal weight.
     */
    private void jbInit() throws Exception {
		setLayout(mainLayout);
		
		lblConnection.setText("[Connection]");
		chkCatalog.setText("[Generate catalog name]");
		chkSchema.setText("[Generate schema name]");
		
		lblMessageFilter.setText("[Message]");
		
		pnlDestination.setLayout(destLayout);
		pnlDatabase.setLayout(dbLayout);
		pnlMessages.setLayout(msgLayout);
		
		btnDstPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDstPathActionPerformed(e);
			}
		});
		
		add(pnlDestination, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Button at column 1 with zero weight keeps its icon size, while the text field at column
		// 0 takes the spare width.
		pnlDestination.add(btnDstPath, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlDestination.add(txtDstPath, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		
		add(pnlDatabase, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Database panel rows: connection label and combo on row 0, catalog flag on row 1, schema
		// flag on row 2.
		pnlDatabase.add(chkSchema, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlDatabase.add(chkCatalog, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlDatabase.add(cboConnection, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlDatabase.add(lblConnection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		
		add(pnlMessages, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlMessages.add(cboMessageFilter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlMessages.add(lblMessageFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    }

    private void btnDstPathActionPerformed(ActionEvent e) {
    	// The chooser opens at the current text; a null result, as from cancelling, leaves the
    	// field as it was.
    	File folder = FolderChooserPane.showDialog(this, new File(txtDstPath.getText()));
    	if(folder != null) {
    		txtDstPath.setText(folder.getAbsolutePath());
    	}
    }
}
