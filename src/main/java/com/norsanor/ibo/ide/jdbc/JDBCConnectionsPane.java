/*
 * Runs a dialog pane for editing the stored JDBC connection configurations, with a connection list
 * and buttons on the left and an editor for the selected entry on the right. The constructor loads
 * the list once. It hands the same configList reference to the list model, the cell renderer and
 * the edit pane. Selection changes go through valueChanged, which points the editor at the
 * selected config and refreshes the buttons. The button handlers change configList and then call
 * listModel.update(). savePane writes the whole list back through the JDBC service, or reports an
 * error kept from loading instead.
 */
package com.norsanor.ibo.ide.jdbc;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionListCellRenderer;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionListModel;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.DialogServiceProviderImpl;
import com.norsanor.util.NestingException;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane listens to its own list's selection, so valueChanged keeps the editor and the buttons
 * in step; ContextHelp supplies showHelp.
 */
public class JDBCConnectionsPane
    extends DefaultDialogPane
    implements ContextHelp, ListSelectionListener
{
    private static final long serialVersionUID = 8391272738778757018L;

    /**
     * Builds an OK/Cancel dialog around a new pane and blocks until it closes; returns true only
     * when the result is RESULT_OK.
     */
    public static boolean showDialog(Component parent)
    {
        BasicDialog dlg = BasicDialog.create(parent,
                                             null,
                                             BasicDialog.MODE_OK_CANCEL);
        JDBCConnectionsPane pane = new JDBCConnectionsPane();
        dlg.setUserPane(pane);
        return dlg.showModal() == BasicDialog.RESULT_OK;
    }
    
    /**
     * Construct the panel
     */
    public JDBCConnectionsPane()
    {
        // Any exception in the steps below is printed and not rethrown, so the constructor still
        // returns; fields assigned after the failing step, such as configList or editPane, stay
        // null.
        try
        {
            // jbInit must run first because it creates the layout and wires the button listeners;
            // the lines after it replace its bracketed placeholder texts with localized strings.
            jbInit();

            pnlConnections.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
            pnlConnections.setPreferredSize(new Dimension(250, 300));
            
            pnlEdit.setBorder(BorderFactory.createTitledBorder(
                Strings.getString(getClass(), "pnlEdit.title")
            ));

            try
            {
                // Loading goes through the provider manager, while savePane stores through
                // Services.getJDBCService().
                configList = ((JDBCServiceProvider)ProviderManagerFactory.getProviderManager("intellibo_ide").getProvider("jdbc-service")).loadDefaultConnectionList();
            }
            catch (JDBCException ex)
            {
                // If loading fails, the pane falls back to an empty list instead of skipping the
                // rest of the setup. A later save then reports the load error instead of storing,
                // unless no list was stored yet (a missing file).
                if (!(ex.getNestedThrowable() instanceof NestingException
                      && ((NestingException)ex.getNestedThrowable()).getNestedThrowable() instanceof FileNotFoundException))
                {
                    // The error is kept only when the cause chain is not JDBCException, then
                    // NestingException, then FileNotFoundException; with a missing file loadError
                    // stays null, so the first save can create the list.
                    loadError = ex;
                }
                configList = ((JDBCServiceProvider)ProviderManagerFactory.getProviderManager("intellibo_ide").getProvider("jdbc-service")).getEmptyConnectionConfigList();
            }
            
            // Model, renderer and edit pane all receive the configList reference chosen above,
            // whether loaded or the empty fallback.
            listModel = new JDBCConnectionListModel(configList);
            lstConnections.setModel(listModel);
            lstConnections.setCellRenderer(new JDBCConnectionListCellRenderer(configList));
            // Single selection makes getSelectedValue and getSelectedIndex in the handlers refer
            // to exactly one config.
            lstConnections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            lstConnections.addListSelectionListener(this);

            pnlName.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
            
            editPane = new JDBCConnectionPane(configList);
            pnlEdit.add(editPane, BorderLayout.CENTER);
            // Nothing is selected yet, so the editor starts with no connection.
            editPane.editConnection(null);
            
            btnNew.setText(Strings.getString(getClass(), "btnNew.text"));
            btnDelete.setText(Strings.getString(getClass(), "btnDelete.text"));
            btnDefault.setText(Strings.getString(getClass(), "btnDefault.text"));
            btnCopy.setText(Strings.getString(getClass(), "btnCopy.text"));
            btnTest.setText(Strings.getString(getClass(), "btnTest.text"));
            lblName.setText(Strings.getString(getClass(), "lblName.text"));
            btnRename.setText(Strings.getString(getClass(), "btnRename.text"));

            // With no selection, this leaves Default, Delete, Copy, Test and the name row
            // disabled.
            updateControls();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * There is no getValueIsAdjusting check, so this runs for every selection event; a null
     * selection clears the editor.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            editPane.editConnection(config);          
        }
        else
        {
            editPane.editConnection(null);
        }

        updateControls();
    }


    /**
     * A fixed size of 700 by 400 pixels, independent of the components' own preferred sizes.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(700, 400);
    }

    /**
     * Gives, for example, "<localized title> (db-config.xml)"; the file name is fixed text and is
     * not read from the service.
     */
    public String getTitle()
    {
        return new StringBuffer().append(Strings.getString(getClass(), "title"))
                       .append(" (").append("db-config.xml")
                       .append(")").toString();
    }

    public void savePane()
    {
        try
        {
            // Rethrowing the load error sends it to the same catch as a failed store, so the
            // fallback empty list is never written over a stored list that failed to load.
            if (loadError != null)
            {
                throw loadError;
            }
            Services.getJDBCService().storeDefaultConnectionList(configList);
        }
        catch (JDBCException ex)
        {
            Services.getDialogService().showErrorDialog(this,
                                                        Strings.getString(getClass(), "message.saveError"),
                                                        ex);
            // The message-less unchecked exception makes savePane end abruptly after the error
            // dialog rather than return normally.
            throw new RuntimeException();
        }        
    }

    /**
     * Opens the JDBC configuration topic of the "ide" help set.
     */
    public void showHelp()
    {
        Services.getHelpService().showHelp(this,
                                           "ide",
                                           "idehtml_configuring_the_intellibo_ide_htm_jdbc-configuration");
    }

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel pnlConnections = new JPanel();
    private JPanel pnlEdit = new JPanel();
    private GridBagLayout connLayout = new GridBagLayout();
    private JScrollPane scrConnections = new JScrollPane();
    private JList lstConnections = new JList();
    private JButton btnNew = new JButton();
    private JButton btnDelete = new JButton();
    private BorderLayout editLayout = new BorderLayout();
    private JButton btnDefault = new JButton();
    /**
     * The list all handlers edit and savePane stores.
     */
    private ConnectionConfigList configList;
    /**
     * Set only in the constructor; while non-null, every save attempt rethrows it.
     */
    private JDBCException loadError;
    /**
     * Editor for the selected config; given null whenever nothing is selected or a config is
     * deleted.
     */
    private JDBCConnectionPane editPane;
    private JDBCConnectionListModel listModel;
    private JPanel pnlName = new JPanel();
    private GridBagLayout nameLayout = new GridBagLayout();
    private JTextField txtName = new JTextField();
    private JLabel lblName = new JLabel();
    private JButton btnRename = new JButton();
    private JButton btnCopy = new JButton();
    private JButton btnTest = new JButton();
    
    /**
     * Component initialization
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        mainLayout.setHgap(4);
        this.setLayout(mainLayout);
        pnlEdit.setLayout(editLayout);
        pnlConnections.setLayout(connLayout);
        btnNew.setText("[New]");
        btnNew.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnNew_actionPerformed(e);
            }
        });
        btnDelete.setText("[Delete]");
        btnDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnDelete_actionPerformed(e);
            }
        });
        btnDefault.setText("[Default]");
        btnDefault.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnDefault_actionPerformed(e);
            }
        });
        pnlName.setLayout(nameLayout);
        lblName.setText("[Name]");
        btnRename.setText("[Rename]");
        btnRename.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRename_actionPerformed(e);
            }
        });
        // The name field only mirrors the selection; names change through Rename, which checks for
        // duplicates.
        txtName.setEditable(false);
        btnCopy.setText("[Copy]");
        btnCopy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCopy_actionPerformed(e);
            }
        });
        btnTest.setText("[Test]");
        btnTest.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnTest_actionPerformed(e);
            }
        });
        this.add(pnlConnections, BorderLayout.WEST);
        // A grid height of 5 matches the five button rows, and weights of 1.0 give the list all
        // the extra space.
        pnlConnections.add(scrConnections,
            new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
        scrConnections.getViewport().add(lstConnections, null);
        this.add(pnlEdit, BorderLayout.CENTER);
        pnlEdit.add(pnlName, BorderLayout.NORTH);
        pnlConnections.add(btnNew,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        		GridBagConstraints.HORIZONTAL, new Insets( 0, 2, 0, 0 ), 0, 0 ));
        pnlConnections.add(btnDelete,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                		GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ));
        pnlConnections.add(btnDefault,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                		GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ));
        pnlConnections.add(btnCopy,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                		GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ));
        // Only the text field has a horizontal weight, so it widens while the label and the Rename
        // button keep their preferred widths.
        pnlName.add(txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(2, 2, 2, 2), 0, 0));
        pnlName.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 2, 2, 2), 0, 0));
        pnlName.add(btnRename, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(2, 2, 2, 2), 0, 0));
        pnlConnections.add(btnTest,
                new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                		GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ));
    }
    
    /**
     * Every selection-dependent control uses the same test, getSelectedIndex() >= 0, so they are
     * enabled and disabled together; the name field shows the selected name or is cleared.
     */
    private void updateControls()
    {
        btnDefault.setEnabled(lstConnections.getSelectedIndex() >= 0);
        btnDelete.setEnabled(lstConnections.getSelectedIndex() >= 0);
        btnCopy.setEnabled(lstConnections.getSelectedIndex() >= 0);
        btnTest.setEnabled(lstConnections.getSelectedIndex() >= 0);

        UIUtils.enableChildComponents(pnlName, lstConnections.getSelectedIndex() >= 0);
        
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            txtName.setText(config.getName());
        }
        else
        {
            txtName.setText(null);
        }
    }

    /**
     * Selects by value and scrolls it into view; the handlers call it after listModel.update() so
     * the same entry stays selected.
     */
    private void selectConfig(ConnectionConfig config)
    {
        lstConnections.setSelectedValue(config, true);
    }
    
    /**
     * An empty answer does nothing. A name already in the list shows a message and adds nothing. A
     * valid name appends a new config but does not select it.
     */
    private void btnNew_actionPerformed(ActionEvent e)
    {
        DialogServiceProviderImpl dialog = new DialogServiceProviderImpl();
        String newName = dialog.showInputDialog(this,
                                                Strings.getString(getClass(), "title.newConnection"));
        if (!StringUtils.isEmpty(newName))
        {
            if (configList.containsConfig(newName))
            {
                Services.getDialogService().showInformationDialog(this,
                        Strings.getString(getClass(), "message.alreadyUsed")
                    );                
                return;
            }
            configList.addConfig(new ConnectionConfig(newName));            
            listModel.update();
        }
    }

    /**
     * Only the name is stored as the default. Refreshing the model and reselecting the config
     * keeps the same row selected.
     */
    private void btnDefault_actionPerformed(ActionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            configList.setDefaultConfigName(config.getName());
            listModel.update();
            selectConfig(config);
        }
    }

    private void btnDelete_actionPerformed(ActionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            // The editor is cleared before removal so it no longer shows the config being removed;
            // nothing is reselected afterwards.
            editPane.editConnection(null);
            configList.removeConfig(config.getName());
            listModel.update();
        }
    }

    /**
     * Skips an empty answer or an unchanged name. Rejects a name already used. Otherwise it
     * renames in place, passing configList to rename.
     */
    private void btnRename_actionPerformed(ActionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            String oldName = config.getName();
            
            DialogServiceProviderImpl dialog = new DialogServiceProviderImpl();
            String newName = dialog.showInputDialog(this,
                                                    Strings.getString(getClass(), "title.renameConnection"),
                                                    oldName);
            if (!StringUtils.isEmpty(newName) && !newName.equals(oldName))
            {
                if (configList.containsConfig(newName))
                {
                    Services.getDialogService().showInformationDialog(this,
                            Strings.getString(getClass(), "message.alreadyUsed")
                        );                
                    return;
                }
                
                try
                {
                    config.rename(newName, configList);
                    
                    // The default is stored by name, so it must follow the rename; for example, a
                    // default "dev" renamed to "test" makes "test" the default.
                    if (oldName.equals(configList.getDefaultConfigName()))
                    {
                        configList.setDefaultConfigName(newName);
                    }
                    
                    listModel.update();
                    selectConfig(config);
                }
                catch (Throwable ex)
                {
                    Services.getDialogService().showErrorDialog(this, ex);
                    listModel.update();
                }
            }
        }
    }

    /**
     * The suggested name is the localized copy prefix, a space and the original name, for example
     * "<prefix> Sales". The input dialog reuses the new-connection title. Duplicates are rejected
     * as in New, and the copy is appended without being selected.
     */
    private void btnCopy_actionPerformed(ActionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {            
            DialogServiceProviderImpl dialog = new DialogServiceProviderImpl();
            String newName = dialog.showInputDialog(this,
                                                    Strings.getString(getClass(), "title.newConnection"),
                                                    new StringBuffer().append(Strings.getString(getClass(), "text.copyOf")).append(" ").append(config.getName()).toString());
            if (!StringUtils.isEmpty(newName))
            {
                if (configList.containsConfig(newName))
                {
                    Services.getDialogService().showInformationDialog(this,
                            Strings.getString(getClass(), "message.alreadyUsed")
                        );                
                        return;
                }
                
                configList.addConfig(ConnectionConfig.createCopy(newName, config));            
                listModel.update();
            }
        }
    }

    /**
     * completeConnection receives the selected config and returns the one actually tested. When it
     * returns null, no test runs and no message appears. A success message follows only when
     * testConnection returns; a JDBCException from either call shows the test error instead.
     */
    private void btnTest_actionPerformed(ActionEvent e)
    {
        ConnectionConfig config = (ConnectionConfig)lstConnections.getSelectedValue();
        if (config != null)
        {
            try
            {
                ConnectionConfig tempConfig = Services.getJDBCService().completeConnection(this, config);
                if (tempConfig != null)
                {
                    Services.getJDBCService().testConnection(tempConfig);
                    Services.getDialogService()
                        .showInformationDialog(
                            this,
                            Strings.getString(getClass(), "message.testSuccess")
                        );
                }
            }
            catch (JDBCException ex)
            {
                Services.getDialogService()
                    .showErrorDialog(
                        this,
                        Strings.getString(getClass(), "message.testError"),
                        ex
                    );
            }
        }
    }
}
