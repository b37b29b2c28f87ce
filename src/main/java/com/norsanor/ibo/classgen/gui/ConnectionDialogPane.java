/*
 * First wizard page. It lists the named connection configurations from Parameters, opens the
 * chosen one through JDBCHelper, and stores the connection, its name and its config in the
 * ProjectContext. The dbConnectionChanged flag is set by any list selection event and cleared
 * after a successful open, so establishConnection reuses the stored connection until the choice
 * changes. The Test button and verifyPane both go through establishConnection. verifyPane also
 * checks that the stored connection is open and reloads the descriptor of each TableDescEntry
 * already in the project's table list. The Swing content is built lazily on the first
 * getPaneComponent call.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.Parameters;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.JDBCHelper;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConnectionDialogPane implements DialogPane {

	/**
	 * Only the context is stored here; no Swing components exist until initPane runs.
	 */
	public ConnectionDialogPane(ProjectContext projectContext) {
		super();
		this.projectContext = projectContext;
	}
	
	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {

	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getIcon()
	 */
	public Icon getIcon() {
		// Same image key as the icon CGWizard sets on the wizard model.
		return ImageLoader.getImage(GlobalStrings.getString("wizard.image"));
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getPaneComponent()
	 */
	public JComponent getPaneComponent() {
		// initPane repeats the null check, so calling it directly before or after this is
		// harmless.
		if(contentPane == null)
			initPane();
		
		return contentPane;
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return new Dimension(600, 500);
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getTitle()
	 */
	public String getTitle() {
		return "Connection";
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#isEnabled()
	 */
	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#isVisible()
	 */
	public boolean isVisible() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#performAction(java.awt.event.ActionEvent)
	 */
	public boolean performAction(ActionEvent arg0) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener listener) {
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ui.swing.dialog.DialogPane#savePane()
	 */
	public void savePane() {
	}

	public void initPane() {
		
		if(contentPane != null)
			return;
		
		Parameters parameters = projectContext.getParameters();
	
		contentPane = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(gridbag);
		
		// The list holds a copy of the connection map's keys taken at build time.
		// establishConnection later looks the selected key back up in the same map.
		dbConnectionsBox = new JList(parameters.getConnectionMap().keySet().toArray());
		// Any selection event sets the flag, including the programmatic preselection just below
		// and a deselection. The flag already starts true, so the first open happens either way.
		dbConnectionsBox.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				dbConnectionChanged = true;
			}
			});
		
		// If the saved name is not one of the map keys, setSelectedValue finds no match and the
		// list stays without a selection.
		if(projectContext.getConnectionName() != null && !projectContext.getConnectionName().equals(""))
			dbConnectionsBox.setSelectedValue(projectContext.getConnectionName(), true);
		
		JPanel northPanel = new JPanel();
		JLabel captionLabel = new JLabel(UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.connection.caption")));
		northPanel.add(captionLabel);
				
		JScrollPane scrollPane = new JScrollPane(dbConnectionsBox);
		
		// One GridBagConstraints object is reused for all three components, so each block resets
		// what the previous one changed. The caption sits in row 0 across two columns. The list
		// sits in row 1 with weighty 0.8 against 0.1 for the other rows, so it takes most of the
		// extra height, plus 40 extra pixels from ipady. The button sits alone in row 2, column 1,
		// with a 10-pixel top inset.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.1;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTH;
		gridbag.setConstraints(captionLabel, c);
		contentPane.add(captionLabel);

		c.fill = GridBagConstraints.BOTH;
		c.ipady = 40;
		c.weightx = 0.0;
		c.weighty = 0.8;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 1;
		gridbag.setConstraints(scrollPane, c);
		contentPane.add(scrollPane);

		
		JButton testButton = new JButton(GlobalStrings.getMessage("label.test_connection.caption"));

		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipady = 0;
		c.weighty = 0.1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,0,0,0);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridy = 2;
		gridbag.setConstraints(testButton, c);
		contentPane.add(testButton);

		// A test succeeds only if establishConnection returns true and the stored connection is
		// non-null and not closed. When the selection is unchanged since the last successful open,
		// no new connection is made, and the existing one is what gets checked.
		testButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				
				boolean succ = establishConnection();
      		
				Connection con = projectContext.getConnection();
				try {
					if(succ &&
							con != null &&
								!con.isClosed()) {
					
						JOptionPane.showMessageDialog(contentPane,
								GlobalStrings.getMessage("message.connection_established"),
								GlobalStrings.getMessage("label.successful.caption"),
								JOptionPane.INFORMATION_MESSAGE);

					} else {
						JOptionPane.showMessageDialog(contentPane,
								GlobalStrings.getMessage("error.cant_establish_connection"),
								GlobalStrings.getMessage("label.error.caption"),
								JOptionPane.ERROR_MESSAGE);
					
					}			
				} catch(SQLException e) {
					JOptionPane.showMessageDialog(contentPane,
							GlobalStrings.getMessage("error.cant_establish_connection"),
							GlobalStrings.getMessage("label.error.caption"),
							JOptionPane.ERROR_MESSAGE);

				}
			}});		
	}
	
	/**
	 * If establishConnection fails, it has already shown its own dialog, so this returns false
	 * without another message. A null table list passes without loading anything. An empty list
	 * passes without the info message. Elements that are not TableDescEntry are skipped. The first
	 * entry whose descriptor fails to load causes a warning, a dialog and a false result, and
	 * later entries are not loaded.
	 */
	public boolean verifyPane() {

		
		if(!establishConnection()) {
			return false;
		}
		
		Connection dbConnection = projectContext.getConnection();
	
		try {
			if( !(dbConnection == null || dbConnection.isClosed())) {
				
				if(projectContext.getTableDescList() == null ) {
					return true;
				}
				
				Iterator it = projectContext.getTableDescList().iterator();
			
				if(projectContext.getTableDescList().size() != 0) {
					projectContext.printInfo(GlobalStrings.getMessage("message.load_tables"));
				}
				
				while(it.hasNext()) {
					Object o = it.next(); 
					
					if(o instanceof TableDescEntry) {
						TableDescEntry entry = (TableDescEntry) o;
						if(!entry.loadTableDescriptor()) {
							projectContext.printWarning(GlobalStrings.getMessage("message.cant_read_table") + " (" + entry.getLoadedTableName() + ")");
							JOptionPane.showMessageDialog(contentPane,
									GlobalStrings.getMessage("message.cant_read_table") + " (" + entry.getLoadedTableName() + ")",
									GlobalStrings.getMessage("label.error.caption"),
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
				
				return true;
			}
			// Reached when the stored connection is null or already closed after a successful
			// establishConnection.
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_establish_connection"));
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_establish_connection"),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);


		} catch(SQLException e) {
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_establish_connection"));
			projectContext.printWarning("[" + e.getClass().getName() + "] " + e.getMessage());
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_establish_connection") + " " + e.getMessage(),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
	
	/**
	 * Returns true without touching the database when the flag is clear. With no selection, it
	 * asks the user to choose and returns false, leaving the flag set so the next call tries
	 * again. On success it records the config's own name, which need not be the list key, stores
	 * the config in Parameters and the connection in the context, then clears the flag. On any of
	 * the four caught exceptions, it logs two warnings and shows a dialog. The context keeps its
	 * previous connection and the flag stays set. Other runtime exceptions propagate to the
	 * caller.
	 */
	private boolean establishConnection() {
		
		if(!dbConnectionChanged) {
			return true;
		}
		
		Parameters parameters = projectContext.getParameters();
		ConnectionConfig dbConnectionConfig = (ConnectionConfig) parameters.getConnectionMap().get(dbConnectionsBox.getSelectedValue());
      
		Connection con = null;
   	
		if(dbConnectionsBox.getSelectedValue() == null) {
			projectContext.printInfo(GlobalStrings.getMessage("error.no_conection"));
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("message.choose_connection"),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
        		
		try {
				
			con = JDBCHelper.establishConnection(projectContext, dbConnectionConfig);
			projectContext.setConnectionName(dbConnectionConfig.getName());
			projectContext.getParameters().setConnectionConfiguration(dbConnectionConfig);
			projectContext.setConnection(con);
			dbConnectionChanged = false;
			return true;
			
		} catch (InstantiationException e) {
			// Both driver-instantiation failures name the configured driver class in the dialog,
			// while the SQL failure below appends the exception message instead.
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_load_driver"));
			projectContext.printWarning("[" + e.getClass().getName() + "] " + e.getMessage());
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_load_driver") + " " + dbConnectionConfig.getDriverClassName(),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
			
		} catch (IllegalAccessException e) {
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_load_driver"));
			projectContext.printWarning("[" + e.getClass().getName() + "] " + e.getMessage());
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_load_driver") + " " + dbConnectionConfig.getDriverClassName(),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
			
		} catch (ClassNotFoundException e) {
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_find_driver"));
			projectContext.printWarning("[" + e.getClass().getName() + "] " + e.getMessage());
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_find_driver") + " " + dbConnectionConfig.getDriverClassName(),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
						
		} catch (SQLException e) {
			projectContext.printWarning(GlobalStrings.getMessage("error.cant_establish_connection"));
			projectContext.printWarning("[" + e.getClass().getName() + "] " + e.getMessage());
			JOptionPane.showMessageDialog(contentPane,
					GlobalStrings.getMessage("error.cant_establish_connection") + " " + e.getMessage(),
					GlobalStrings.getMessage("label.error.caption"),
					JOptionPane.ERROR_MESSAGE);
      	
		}
		
		return false;
	}
	private JPanel contentPane = null;
	private JList dbConnectionsBox = null;
	private ProjectContext projectContext;
	/**
	 * Starts true, so the first establishConnection call always opens a connection, even if the
	 * context already holds one.
	 */
	private boolean dbConnectionChanged = true;

}
