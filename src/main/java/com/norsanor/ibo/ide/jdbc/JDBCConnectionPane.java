/*
 * A Swing editor pane for one JDBC connection configuration, laid out in three tabs: connection
 * fields, a property table and a class path list. The constructor builds the layout through jbInit
 * and registers the text fields and check boxes with a ChangeTracker. It also routes
 * property-table and class-path list events to stateChanged. editConnection picks the
 * ConnectionConfig to edit, and updateContent copies its values into the widgets with the updating
 * flag set, so stateChanged ignores those programmatic changes. stateChanged writes each user edit
 * straight back into the current config, and keeps the user name and password in step between
 * their text fields and the property table.
 */
package com.norsanor.ibo.ide.jdbc;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionPropertiesPaneModel;
import com.norsanor.provider.jdbc.impl.ibo.SupportBaseNames;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.tool.impl.ibo.D;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.InteractiveJTabbedPane;
import com.norsanor.ui.swing.PropertiesPane;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.common.ListPane;
import com.norsanor.util.Strings;
import com.norsanor.util.SystemUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JDBCConnectionPane extends DefaultDialogPane implements
        ChangeListener {
    private static final long serialVersionUID = -124047285792251144L;

    /**
     * Delegates with a null config list; the home path is then looked up through the runtime
     * information provider in the main constructor.
     */
    public JDBCConnectionPane() {
        this(null);
    }

    /**
     * Cached answer of the dialog service's class chooser query, read by updateContent to set the
     * two class chooser buttons again after enableChildComponents has switched every child on.
     */
    private boolean classChooserAvalability = false;

    /**
     * Builds the widgets, wires listeners, localizes titles and labels, then calls updateContent.
     * Because currentConfig is still null at that point, the pane starts cleared and disabled
     * until editConnection supplies a config. Any exception raised during setup is printed and
     * swallowed, so later steps are then skipped.
     */
    public JDBCConnectionPane(final ConnectionConfigList newConfigList,
            String homePath) {
        super();
        this.classChooserAvalability = Services.getDialogService()
                .isClassChooserAvailable();
        this.configList = newConfigList;

        // Created before jbInit because jbInit places this pane in the class path tab.
        this.pnlClassPath = new PathListPane();

        try {
            // jbInit lays out the components that the following steps decorate and retitle, so it
            // has to run first.
            this.jbInit();
            this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            this.pnlConnection.setBorder(BorderFactory
                    .createEmptyBorder(4, 4, 4, 4));
            this.btnDriver.setMargin(new Insets(1, 1, 1, 1));
            this.btnDriver.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/class16.gif"));
            this.btnDriver.setEnabled(Services.getDialogService()
                    .isClassChooserAvailable());

            this.pnlProperties.setBorder(BorderFactory.createEmptyBorder(4, 4,
                    4, 4));
            this.btnSupportDriver.setMargin(new Insets(1, 1, 1, 1));
            this.btnSupportDriver.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/class16.gif"));
            this.btnSupportDriver.setEnabled(Services.getDialogService()
                    .isClassChooserAvailable());

            // The tracker reports edits in every component registered with it to stateChanged on
            // this pane; registrations continue below once the properties model exists.
            this.changeTracker = new ChangeTracker();
            this.changeTracker.addChangeListener(this);
            this.changeTracker.addComponent(this.txtDesc);
            this.changeTracker.addComponent(this.txtURL);
            this.changeTracker.addComponent(this.txtDriver);
            this.changeTracker.addComponent(this.txtUserName);
            this.changeTracker.addComponent(this.txtPassword);

            this.propsModel = new JDBCConnectionPropertiesPaneModel(this);
            // Table edits are not watched by the tracker, so they are re-sent as a ChangeEvent
            // whose source is the model itself; stateChanged recognizes that source and copies the
            // table's properties back into the config.
            this.propsModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    stateChanged(new ChangeEvent(JDBCConnectionPane.this.propsModel));
                }
            });
            this.pnlProps.setModel(this.propsModel);
            this.changeTracker.addComponent(this.chkCatalog);
            this.changeTracker.addComponent(this.txtCatalog);
            this.changeTracker.addComponent(this.chkSchema);
            this.changeTracker.addComponent(this.txtSchema);

            // Fall back to the runtime home path when none was given
            if ((homePath == null) || (homePath.length() == 0)) {
                // A failed provider lookup is only logged, and only when IBO tool debugging is on;
                // homePath then keeps the value it came in with.
                try {
                    final RuntimeInformationProvider rip = (RuntimeInformationProvider) ProviderManagerFactory
                            .getProviderManager().getProvider(
                                    "runtimeinformationprovider");
                    if (rip != null) {
                        homePath = rip.getHomePath().getPath();
                    }
                } catch (final Exception except) {
                    if (D.debugIBO_TOOL) {
                        D.debug(D.IBO_TOOL, "[" + this.getClass().getName()
                                + "] ", except);
                    }
                }
            }
            // When homePath is still null, supportNames stays null and
            // btnSupportBaseName_actionPerformed returns without showing a list.
            if (homePath != null) {
                this.supportNames = new SupportBaseNames(new File(homePath));
            }

            this.changeTracker.addComponent(this.txtSupportBaseName);
            this.btnSupportBaseName.setMargin(new Insets(1, 1, 1, 1));
            this.btnSupportBaseName.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/dialog16.gif"));
            this.changeTracker.addComponent(this.txtSupportDriver);

            this.pnlPath.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            // All three list data events funnel through changed(), which posts a ChangeEvent
            // sourced at pnlClassPath so stateChanged replaces the config's class path entries
            // with the pane's current files.
            this.pnlClassPath.addListdataListener(new ListDataListener() {
                @Override
                public void contentsChanged(final ListDataEvent e) {
                    this.changed();
                }

                @Override
                public void intervalRemoved(final ListDataEvent e) {
                    this.changed();
                }

                @Override
                public void intervalAdded(final ListDataEvent e) {
                    this.changed();
                }

                public void changed() {
                    stateChanged(new ChangeEvent(JDBCConnectionPane.this.pnlClassPath));
                }
            });

            // Tab indexes follow the order in which jbInit adds the tabs (connection, properties,
            // class path); the fixed titles given there are replaced here by localized strings.
            this.tabPane.setTitleAt(0, Strings.getString(this.getClass(),
                    "pnlConnection.title"));
            this.tabPane.setTitleAt(1, Strings.getString(this.getClass(),
                    "pnlProperties.title"));
            this.tabPane.setTitleAt(2,
                    Strings.getString(this.getClass(), "pnlPath.title"));
            this.lblDesc.setText(Strings.getString(this.getClass(),
                    "lblDesc.text"));
            this.lblURL.setText(Strings.getString(this.getClass(),
                    "lblURL.text"));
            this.lblDriver.setText(Strings.getString(this.getClass(),
                    "lblDriver.text"));
            this.lblUserName.setText(Strings.getString(this.getClass(),
                    "lblUserName.text"));
            this.lblPassword.setText(Strings.getString(this.getClass(),
                    "lblPassword.text"));

            this.chkCatalog.setText(Strings.getString(this.getClass(),
                    "chkCatalog.text"));
            this.chkSchema.setText(Strings.getString(this.getClass(),
                    "chkSchema.text"));
            this.lblSupportBaseName.setText(Strings.getString(this.getClass(),
                    "lblSupportBaseName.text"));
            this.lblSupportDriver.setText(Strings.getString(this.getClass(),
                    "lblSupportDriver.text"));

            // currentConfig is null here, so this clears every field and disables the pane.
            this.updateContent();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public JDBCConnectionPane(final ConnectionConfigList configList) {
        this(configList, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
     * )
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
        // Does nothing while no config is being edited, and returns early while updating is set so
        // that filling widgets from a config never writes back into it.
        if (this.currentConfig != null) {
            if (this.updating) {
                return;
            }

            // Each branch copies one widget's current value into the matching ConnectionConfig
            // setter. The event source is compared by identity with a text field's document, a
            // check box, the properties model or the class path pane; a source matching none of
            // them is ignored.
            if (e.getSource() == this.txtDesc.getDocument()) {
                this.currentConfig.setShortDescription(this.txtDesc.getText());
            } else if (e.getSource() == this.txtURL.getDocument()) {
                this.currentConfig.setUrl(this.txtURL.getText());
            } else if (e.getSource() == this.txtDriver.getDocument()) {
                this.currentConfig
                        .setDriverClassName(this.txtDriver.getText());
            } else if (e.getSource() == this.txtUserName.getDocument()) {
                // After the user name is stored, the property table is reloaded from the config.
                // updating is set around the reload so the table's own change event does not come
                // back through the propsModel branch.
                this.currentConfig.setUserName(this.txtUserName.getText());
                this.updating = true;
                this.propsModel.setProperties(this.currentConfig
                        .getProperties());
                this.updating = false;
            } else if (e.getSource() == this.txtPassword.getDocument()) {
                // Same pattern as the user name: store the password, then refresh the table from
                // the config with change handling suppressed.
                this.currentConfig.setPassword(this.txtPassword.getText());
                this.updating = true;
                this.propsModel.setProperties(this.currentConfig
                        .getProperties());
                this.updating = false;
            } else if (e.getSource() == this.propsModel) {
                // The reverse direction: the table's properties replace the config's, and the user
                // name and password fields are then refilled from the config. This way edits made
                // in either view show up in the other.
                this.currentConfig.setProperties(this.propsModel
                        .getProperties());
                // With updating set, the change events produced by these setText calls are
                // ignored, so they do not reach the user name and password branches and reload the
                // table in a loop.
                this.updating = true;
                this.txtUserName.setText(this.currentConfig.getUserName());
                this.txtPassword.setText(this.currentConfig.getPassword());
                this.updating = false;
            } else if (e.getSource() == this.chkCatalog) {
                // Only the flag is stored here; enabling txtCatalog to match the box happens in
                // chkCatalog_actionPerformed through updateControls.
                this.currentConfig.setUseCatalogName(this.chkCatalog
                        .isSelected());
            } else if (e.getSource() == this.txtCatalog.getDocument()) {
                this.currentConfig.setCatalogName(this.txtCatalog.getText());
            } else if (e.getSource() == this.chkSchema) {
                // As with the catalog, the field's enabled state is handled separately by
                // chkSchema_actionPerformed.
                this.currentConfig.setUseSchemaName(this.chkSchema.isSelected());
            } else if (e.getSource() == this.txtSchema.getDocument()) {
                this.currentConfig.setSchemaName(this.txtSchema.getText());
            } else if (e.getSource() == this.txtSupportBaseName.getDocument()) {
                this.currentConfig.setSupportBaseName(this.txtSupportBaseName
                        .getText());
            } else if (e.getSource() == this.txtSupportDriver.getDocument()) {
                this.currentConfig
                        .setSupportDriverClassName(this.txtSupportDriver
                                .getText());
            } else if (e.getSource() == this.pnlClassPath) {
                // The whole entry list is replaced with the pane's current files on every add,
                // remove or change.
                this.currentConfig.setClassPathEntries(this.pnlClassPath
                        .getFiles());
            }
        }
    }

    /**
     * @param config
     */
    public void editConnection(final ConnectionConfig config) {
        // Widgets are reloaded only when a different config object is passed. Passing the same
        // instance again does not refresh them, even if it was changed elsewhere. Passing null
        // clears and disables the pane.
        if (this.currentConfig != config) {
            this.currentConfig = config;
            this.updateContent();
        }
    }

    private ConnectionConfigList configList;
    /**
     * Edited in place: every accepted change event writes straight into this object. Null means
     * nothing is being edited.
     */
    private ConnectionConfig currentConfig;
    /**
     * Backs the properties table; its table events reach stateChanged with the model as source.
     */
    private JDBCConnectionPropertiesPaneModel propsModel;

    /**
     * Supplies the choices for the support base name dialog; null when no home path was available.
     */
    private SupportBaseNames supportNames;

    private ChangeTracker changeTracker;

    // Suppresses change handling while fields are filled programmatically
    private boolean updating;
    private GridBagLayout mainLayout = new GridBagLayout();
    private JTabbedPane tabPane = new InteractiveJTabbedPane();
    private JPanel pnlConnection = new JPanel();
    private JPanel pnlProperties = new JPanel();
    private GridBagLayout connectionLayout = new GridBagLayout();
    private JLabel lblDesc = new JLabel();
    private JTextField txtDesc = new JTextField();
    private JLabel lblURL = new JLabel();
    private JTextField txtURL = new JTextField();
    private JLabel lblDriver = new JLabel();
    private JTextField txtDriver = new JTextField();
    private JLabel lblUserName = new JLabel();
    private JTextField txtUserName = new JTextField();
    private JLabel lblPassword = new JLabel();
    private JButton btnDriver = new JButton();

    private JTextField txtPassword = new JTextField();
    private JLabel lblDummy1 = new JLabel();

    private BorderLayout propLayout = new BorderLayout();

    private PropertiesPane pnlProps = new PropertiesPane();
    private GridBagLayout advLayout = new GridBagLayout();

    private JCheckBox chkCatalog = new JCheckBox();

    private JTextField txtCatalog = new JTextField();

    private JCheckBox chkSchema = new JCheckBox();

    private JTextField txtSchema = new JTextField();

    private JLabel lblSupportBaseName = new JLabel();

    private JTextField txtSupportBaseName = new JTextField();

    private JLabel lblSupportDriver = new JLabel();

    private JTextField txtSupportDriver = new JTextField();

    private JButton btnSupportDriver = new JButton();

    private JLabel lblDummy3 = new JLabel();

    private JPanel pnlPath = new JPanel();

    private BorderLayout pathLayout = new BorderLayout();

    private PathListPane pnlClassPath;

    private JButton btnSupportBaseName = new JButton();

    // Component initialization
    private void jbInit() throws Exception {
        // The bracketed texts are placeholders that the constructor replaces with localized
        // strings.
        this.setLayout(this.mainLayout);
        this.pnlConnection.setLayout(this.connectionLayout);
        this.lblDesc.setText("[Desc]");
        this.lblURL.setText("[URL]");
        this.lblDriver.setText("[Driver]");
        this.lblUserName.setText("[User]");
        this.lblPassword.setText("[Password]");
        this.btnDriver.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JDBCConnectionPane.this.btnDriver_actionPerformed(e);
            }
        });
        this.pnlProperties.setLayout(this.propLayout);
        this.chkCatalog.setText("[catalog]");
        this.chkCatalog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JDBCConnectionPane.this.chkCatalog_actionPerformed(e);
            }
        });
        this.chkSchema.setText("[schema]");
        this.chkSchema.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JDBCConnectionPane.this.chkSchema_actionPerformed(e);
            }
        });
        this.lblSupportBaseName.setText("[base name]");
        this.lblSupportDriver.setText("[driver]");
        this.btnSupportDriver.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JDBCConnectionPane.this.btnSupportDriver_actionPerformed(e);
            }
        });
        this.txtSupportBaseName.setEditable(true);
        this.pnlPath.setLayout(this.pathLayout);
        this.btnSupportBaseName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                JDBCConnectionPane.this.btnSupportBaseName_actionPerformed(e);
            }
        });
        // The tab pane spans two columns at row 1 with full weight in both directions, so it takes
        // all the space of this pane.
        this.add(this.tabPane, new GridBagConstraints(0, 1, 2, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,
                        2, 2, 2), 0, 0));
        // Tabs are added in the order connection, properties, class path, which fixes the indexes
        // 0, 1 and 2 that the constructor retitles.
        this.tabPane.add(this.pnlConnection, "Connection");
        this.pnlConnection.add(this.lblDesc, new GridBagConstraints(0, 0, 1, 1,
                0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.txtDesc, new GridBagConstraints(1, 0, 1, 1,
                1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.lblURL, new GridBagConstraints(0, 1, 1, 1,
                0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.txtURL, new GridBagConstraints(1, 1, 1, 1,
                1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.lblDriver, new GridBagConstraints(0, 2, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.txtDriver, new GridBagConstraints(1, 2, 1,
                1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.lblUserName, new GridBagConstraints(0, 3,
                1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.txtUserName, new GridBagConstraints(1, 3,
                1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.lblPassword, new GridBagConstraints(0, 4,
                1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        // The chooser button sits in column 2 of row 2, beside the driver class field.
        this.pnlConnection.add(this.btnDriver, new GridBagConstraints(2, 2, 1,
                1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.tabPane.add(this.pnlProperties, "Properties");
        this.pnlConnection.add(this.txtPassword, new GridBagConstraints(1, 4,
                1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlProperties.add(this.pnlProps, BorderLayout.CENTER);
        this.pnlConnection.add(this.chkCatalog, new GridBagConstraints(0, 5, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 2), 0, 0));
        this.pnlConnection.add(this.txtCatalog, new GridBagConstraints(1, 5, 1,
                1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.chkSchema, new GridBagConstraints(0, 6, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 0, 2), 0, 0));
        this.pnlConnection.add(this.txtSchema, new GridBagConstraints(1, 6, 1,
                1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        // The 20-pixel top inset visually separates the support rows from the connection rows
        // above.
        this.pnlConnection.add(this.lblSupportBaseName, new GridBagConstraints(
                0, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(20, 2, 0, 2), 0, 0));
        this.pnlConnection.add(this.txtSupportBaseName, new GridBagConstraints(
                1, 7, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.btnSupportBaseName, new GridBagConstraints(
                2, 7, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.lblSupportDriver, new GridBagConstraints(0,
                8, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        this.pnlConnection.add(this.txtSupportDriver, new GridBagConstraints(1,
                8, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.pnlConnection.add(this.btnSupportDriver, new GridBagConstraints(2,
                8, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // An empty label in row 13, spanning all three columns with weight 1 both ways. It absorbs
        // the spare space so the real rows stay packed at the top.
        this.pnlConnection.add(this.lblDummy1, new GridBagConstraints(0, 13, 3,
                1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.tabPane.add(this.pnlPath, "Class path");

        this.pnlPath.add(this.pnlClassPath, BorderLayout.CENTER);
    }

    /**
     * Copies the current config into every widget, or clears them when there is none. updating is
     * set for the whole call, so none of the resulting change events are written back. Enabling
     * runs in order: enableChildComponents switches every child on or off, then the two class
     * chooser buttons return to the cached availability, and updateControls last disables the
     * catalog and schema fields whose check box is off.
     */
    private void updateContent() {
        this.updating = true;
        if (this.currentConfig != null) {
            this.txtDesc.setText(this.currentConfig.getShortDescription());
            this.txtURL.setText(this.currentConfig.getUrl());
            this.txtDriver.setText(this.currentConfig.getDriverClassName());
            this.txtUserName.setText(this.currentConfig.getUserName());
            this.txtPassword.setText(this.currentConfig.getPassword());
            this.propsModel.setProperties(this.currentConfig.getProperties());
            this.chkCatalog.setSelected(this.currentConfig.isUseCatalogName());
            this.txtCatalog.setText(this.currentConfig.getCatalogName());
            this.chkSchema.setSelected(this.currentConfig.isUseSchemaName());
            this.txtSchema.setText(this.currentConfig.getSchemaName());
            this.txtSupportBaseName
                    .setText(this.currentConfig.getSupportBaseName());
            this.txtSupportDriver.setText(this.currentConfig
                    .getSupportDriverClassName());
            this.pnlClassPath.setFiles(this.currentConfig.getClassPathEntries());
            UIUtils.enableChildComponents(this, true);
            this.pnlClassPath.setEnabled(true);
            this.btnDriver.setEnabled(this.classChooserAvalability);
            this.btnSupportDriver.setEnabled(this.classChooserAvalability);
        } else {
            this.txtDesc.setText(null);
            this.txtURL.setText(null);
            this.txtDriver.setText(null);
            this.txtUserName.setText(null);
            this.txtPassword.setText(null);
            // An empty Properties object, rather than null, is used to clear the table.
            this.propsModel.setProperties(new Properties());
            this.chkCatalog.setSelected(false);
            this.txtCatalog.setText(null);
            this.chkSchema.setSelected(false);
            this.txtSchema.setText(null);
            this.txtSupportBaseName.setText(null);
            this.txtSupportDriver.setText(null);
            this.pnlClassPath.clear();
            UIUtils.enableChildComponents(this, false);
            this.pnlClassPath.setEnabled(false);
        }
        this.updateControls();
        this.updating = false;
    }

    /**
     * Each name field is enabled and editable only while its check box is selected; for example,
     * with chkCatalog unticked, txtCatalog is greyed out. Called after every load and on each
     * check box action.
     */
    public void updateControls() {
        this.txtCatalog.setEnabled(this.chkCatalog.isSelected());
        this.txtCatalog.setEditable(this.chkCatalog.isSelected());
        this.txtSchema.setEnabled(this.chkSchema.isSelected());
        this.txtSchema.setEditable(this.chkSchema.isSelected());

    }

    private void btnDriver_actionPerformed(final ActionEvent e) {
        // The class chooser searches the boot class path, then the system class path, then the
        // files listed in this connection's class path tab. They are passed as one File array
        // under the "searchPath" key.
        final List searchPath = new ArrayList();
        searchPath.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
        searchPath.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
        searchPath.addAll(Arrays.asList(this.pnlClassPath.getFiles()));
        final Map properties = new HashMap();
        properties.put("searchPath", (File[]) searchPath
                .toArray(new File[searchPath.size()]));
        // The chosen class name goes into txtDriver, whose document change then reaches the config
        // the same way typing would.
        InputUtils.selectClass(this, this.txtDriver, properties);
    }

    private void btnSupportBaseName_actionPerformed(final ActionEvent e) {
        // Without a SupportBaseNames there is nothing to offer, so the button does nothing.
        if (this.supportNames == null) {
            return;
        }
        final String newName = (String) ListPane.showDialog(this, null,
                this.supportNames.getNames());
        // A null result, as from a cancelled dialog, leaves the field unchanged.
        if (newName != null) {
            this.txtSupportBaseName.setText(newName);
        }
    }

    private void btnSupportDriver_actionPerformed(final ActionEvent e) {
        final Map properties = new HashMap();
        try {
            // The search is limited to ibo.jar in the home directory reported by the runtime
            // information provider of the "intellibo" provider manager. If that lookup throws
            // ProviderException, the trace is printed and the chooser opens without a searchPath
            // entry.
            properties.put(
                    "searchPath",
                    new File[] { new File(
                            ((RuntimeInformationProvider) ProviderManagerFactory
                                    .getProviderManager("intellibo")
                                    .getProvider("runtimeinformationprovider"))
                                    .getHomePath()
                                    + File.separator + "ibo.jar") });
        } catch (final ProviderException e1) {
            e1.printStackTrace();
        }
        // Restricts the chooser to classes matching the support interface names declared by
        // SupportBaseNames.
        properties.put("interfaceNames",
                SupportBaseNames.DBSUPPORT_INTERFACE_NAMES);
        InputUtils.selectClass(this, this.txtSupportDriver, properties);
    }

    /**
     * Re-evaluates the catalog field's enabled and editable state after the box is toggled; the
     * flag itself reaches the config through the tracker.
     */
    public void chkCatalog_actionPerformed(final ActionEvent e) {
        this.updateControls();
    }

    /**
     * Same as for the catalog box, for the schema field.
     */
    public void chkSchema_actionPerformed(final ActionEvent e) {
        this.updateControls();
    }
}
