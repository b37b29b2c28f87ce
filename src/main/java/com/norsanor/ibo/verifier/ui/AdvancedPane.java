/*
 * Swing settings pane that edits a verifier Parameters object: message filter level, stop on first
 * error, strict mode, stack traces, an optional database check with a JDBC connection, and a class
 * path list. Construction builds the layout, applies localized texts, installs the combo box
 * models, loads the current values through initPane and only then attaches listeners. From then on
 * every checkbox click, combo model change or path list change runs reactOnModelChanges, which
 * fires a state change and writes all settings back through savePane. When built with a
 * ToolContext, saving also hands the chosen message filter to that context.
 */
package com.norsanor.ibo.verifier.ui;

import com.norsanor.ibo.verifier.D;
import com.norsanor.ibo.verifier.Parameters;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionComboBoxModel;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.tool.message.MessageFilterComboBoxModel;
import com.norsanor.tool.message.MessageFilterListCellRenderer;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * <p>Advanced settings for information in debug window and tests.</p> 
 *
 */
public class AdvancedPane extends DefaultDialogPane {

    private static final long serialVersionUID = -8879082770538248939L;
    
    /**
     * The delegated constructor finishes the whole setup, including listener registration, before
     * ctx is assigned; ctx stays null until the next line, and savePane skips the filter update
     * while it is null.
     */
    public AdvancedPane(Parameters configuration, boolean embedded, ToolContext ctx) {
     this(configuration, embedded);
     this.ctx = ctx;
    }
    
    /** Indicates if this is an embedded pane. */
    private boolean embedded = false;
    
    
    /** Tool context for setting the message filter. */
    private ToolContext ctx;

    /** Trennzeichen für Pfadliste */
    private static final char PATH_SEPARATOR = ';';
    
    /** Runtime configuration */
    private Parameters configuration;
    
    /** Model for message filter combo box */
    private MessageFilterComboBoxModel messageModel;
    
    /** Model for JDBC connections combo box */
    private JDBCConnectionComboBoxModel connModel;    
    
    /**
     * <p>Creates a new advanced dialog.</p>
     * @param configuration the current runtime configuration (settings).
     */
    public AdvancedPane(Parameters configuration, boolean embedded) {
        super();
        // Rejected up front because initPane and savePane read and write this object
        // unconditionally.
        if (configuration == null) {
            throw new IllegalArgumentException("Paremeters object must not be null!");
        }
        this.configuration = configuration;
        this.embedded = embedded;
        // Created here rather than at its field declaration because jbInit adds it to pnlCp and
        // must find it non-null.
        cpPathList = new PathListPane();
        // Any exception during setup is printed and swallowed, so the pane can end up partially
        // initialised, for example without models or listeners.
        try {
            jbInit();

            // jbInit only sets bracketed placeholder texts; these calls replace them with strings
            // looked up by this class and a key.
            setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
            pnlMessage.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlMessages.title")));
            lblMessageFilter.setText(Strings.getString(getClass(), "lblMessageFilter.text"));
            pnlAdvanced.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlAdvanced.title")));
            chkStopOnError.setText(Strings.getString(getClass(), "chkStopOnError.text"));
            chkStackTrace.setText(Strings.getString(getClass(), "chkStackTrace.text"));
            pnlDatabase.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlDatabase.title")));
            chkCheckDB.setText(Strings.getString(getClass(), "chkCheckDB.text"));
            lblConnection.setText(Strings.getString(getClass(), "lblConnection.text"));

            // The models must exist before initPane, which selects items and indices in them.
            messageModel = new MessageFilterComboBoxModel();
            cboMessageFilter.setModel(messageModel);
            cboMessageFilter.setRenderer(new MessageFilterListCellRenderer());

            connModel = new JDBCConnectionComboBoxModel();
            cboConn.setModel(connModel);

            chkStrict.setText(Strings.getString(getClass(), "chkStrict.text"));

            lblCpPathEntries.setText(Strings.getString(getClass(), "lblCpPathEntries.text"));
            pnlCp.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlCp.title")));

            // Runs before any listener below is registered, so loading the stored values does not
            // trigger savePane writing them straight back.
            initPane();

            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    reactOnModelChanges();
                }
            };
            // Adds, removes and content changes in the filter model, the connection model or the
            // path list all lead to the same save.
            ListDataListener ldl = new ListDataListener() {

                public void intervalAdded(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER) D.debug(D.IBO_VERIFIER, "conz add");
                    reactOnModelChanges();
                }

                public void intervalRemoved(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER) D.debug(D.IBO_VERIFIER, "conz rem");
                    reactOnModelChanges();
                }

                public void contentsChanged(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER) D.debug(D.IBO_VERIFIER, "conz ch");
                    reactOnModelChanges();
                }

            };

            chkStopOnError.addActionListener(al);
            // chkCheckDB also has the listener from jbInit that toggles the connection controls,
            // so one click both updates them and saves.
            chkCheckDB.addActionListener(al);
            messageModel.addListDataListener(ldl);
            connModel.addListDataListener(ldl);
            chkStrict.addActionListener(al);
            cpPathList.addListdataListener(ldl);
            chkStackTrace.addActionListener(al);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Localized with the same class based lookup as the labels.
     */
    public String getTitle() {
        return Strings.getString(getClass(), "title");
    }

    /**
     * Initialize the pane with the current data.
     */
    public void initPane() {
        // The stored level is wrapped in a new MessageTypeFilter and handed to the model as the
        // selection.
        messageModel.setSelectedItem(new MessageTypeFilter(configuration.getMessageLevel()));
        chkStopOnError.setSelected(configuration.isStopAtFirstError());
        chkCheckDB.setSelected(configuration.isDBTest());
        chkStrict.setSelected(configuration.isStrict());
        // JComboBox treats an index of -1 as clearing the selection, which verifyPane later reads
        // as no connection chosen while the database check is on.
        cboConn.setSelectedIndex(connModel.indexOfName(configuration.getDBConnection()));
        cpPathList.setFiles(configuration.getClassPathSegmentsAsFile(false));
        chkStackTrace.setSelected(configuration.isStackTrace());
        // setSelected on the checkbox fires no ActionEvent, so the enabled state of the connection
        // controls is synced explicitly.
        updateControls();
    }

    /**
     * Requires a selected connection when the database check is enabled.
     */
    public boolean verifyPane() {

        // A connection is demanded only while the database check is selected; otherwise the pane
        // always verifies.
        if (this.chkCheckDB.isSelected()) {
            if (cboConn.getSelectedIndex() < 0) {
                // The dialog provider is fetched by name; if that lookup fails the error is
                // printed and no dialog appears, but the pane still fails verification.
                try {
                    ((DialogServiceProvider)ProviderManagerFactory.getProviderManager().getProvider("dialog_service"))
                                       .showInformationDialog(this, Strings.getString(getClass(), "message.selectConnection"));
                } catch (ProviderException e) {
                    e.printStackTrace();
                }

                return false;
            }
        }
        return true;
    }

    /**
     * Writes the pane's settings back to the configuration.
     */
    public void savePane() {
        // Requires a MessageTypeFilter to be selected; its type limit is what the configuration
        // stores as the message level.
        configuration.setMessageLevel(((MessageTypeFilter)cboMessageFilter.getSelectedItem()).getTypeLimit());
        // Set only by the constructor that takes a ToolContext.
        if (ctx != null) {
        	ctx.setMessageFilter((MessageTypeFilter)cboMessageFilter.getSelectedItem());
        }
        configuration.setStopAtFirstError(chkStopOnError.isSelected());
        configuration.setStrict(chkStrict.isSelected());
        configuration.setDBTest(chkCheckDB.isSelected());
        // Stores the selected name as is, which is null when no connection is selected.
        configuration.setDBConnection((String)cboConn.getSelectedItem());
        configuration.setStackTrace(chkStackTrace.isSelected());
        // Each file is stored by absolute path; the array and the semicolon separator are handed
        // to StringUtils.concat to build the single class path string.
        List files = Arrays.asList(cpPathList.getFiles());
        String[] pathEntries = new String[files.size()];
        for (int i=0; i<files.size(); i++) {
            pathEntries[i] = ((File)files.get(i)).getAbsolutePath();
        }
        configuration.setClassPath(StringUtils.concat(pathEntries, PATH_SEPARATOR));
    }

    private JPanel pnlAdvanced = new JPanel();
    private GridBagLayout advancedLayout = new GridBagLayout();
    private JCheckBox chkStopOnError = new JCheckBox();
    private GridBagLayout mainLayout = new GridBagLayout();
    private JPanel pnlMessage = new JPanel();
    private GridBagLayout messageLayout = new GridBagLayout();
    private JLabel lblMessageFilter = new JLabel();
    private JComboBox cboMessageFilter = new JComboBox();
    private JPanel pnlDatabase = new JPanel();
    private GridBagLayout checkDBLayout = new GridBagLayout();
    private JCheckBox chkCheckDB = new JCheckBox();
    private JLabel lblConnection = new JLabel();
    private JComboBox cboConn = new JComboBox();
    private JCheckBox chkStrict = new JCheckBox();
    /**
     * No initializer: the constructor creates it before jbInit needs it.
     */
    private PathListPane cpPathList;
    private JLabel lblCpPathEntries = new JLabel();
    /**
     * Added to the layout only for an embedded pane.
     */
    private JCheckBox chkUseProjectSettings = new JCheckBox();
    private JPanel pnlCp = new JPanel();
    private GridBagLayout cpLayout = new GridBagLayout();
    private JCheckBox chkStackTrace = new JCheckBox();
    
    /**
     * Builds the layout with bracketed placeholder texts that the constructor overwrites with
     * localized ones.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        pnlAdvanced.setLayout(advancedLayout);
        chkStopOnError.setText("[Stop on first error]");
        pnlMessage.setLayout(messageLayout);
        lblMessageFilter.setText("[Message filter]");
        pnlDatabase.setLayout(checkDBLayout);
        chkCheckDB.setText("[Check database]");
        // This listener only keeps the connection label and combo box enabled in step with the
        // checkbox.
        chkCheckDB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chkCheckDBActionPerformed(e);
            }
        });
        lblConnection.setText("[Connection]");
        chkStrict.setText("[Strict]");
        
        // The main grid stacks the message panel in row 0, this panel in row 1, the database panel
        // in row 2 and the class path panel in row 3. Only the class path panel has vertical
        // weight, so it takes any extra height.
        this.add(pnlAdvanced,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(2, 2, 2, 2), 0, 0));
        // Inside the advanced panel, stop on first error and strict share row 0 in columns 0 and
        // 1, and stack trace sits alone in row 2.
        pnlAdvanced.add(chkStopOnError,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        pnlAdvanced.add(chkStrict,
                        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        pnlAdvanced.add(chkStackTrace,
                        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        this.add(pnlMessage,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(2, 2, 2, 2), 0, 0));
        pnlMessage.add(lblMessageFilter,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0,
                                              0));
        pnlMessage.add(cboMessageFilter,
                       new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(2, 2, 2, 2), 0,
                                              0));
        this.add(pnlDatabase,
                 new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(2, 2, 2, 2), 0, 0));
        // Spans both columns so the checkbox sits above the label and combo box pair.
        pnlDatabase.add(chkCheckDB,
                        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        pnlDatabase.add(lblConnection,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        pnlDatabase.add(cboConn,
                        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(2, 2, 2, 2), 0,
                                               0));
        this.add(pnlCp,
                 new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(2, 2, 2, 2), 0, 0));
        // elementsrow moves each class path component down one row when the embedded checkbox
        // takes row 0: an embedded pane uses rows 0, 1 and 2, otherwise the label and list use
        // rows 0 and 1.
        int elementsrow = 0;
        pnlCp.setLayout(cpLayout);
        if (embedded) {
        pnlCp.add(chkUseProjectSettings,
                  new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2), 0, 0));
        elementsrow++;
        }
        pnlCp.add(lblCpPathEntries,
                  new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2, 2, 0, 2), 0, 0));
        elementsrow++;
        pnlCp.add(cpPathList,
                  new GridBagConstraints(0, elementsrow, 1, 1, 1.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(2, 2, 2, 2), 0, 0));
        elementsrow++;

    }


    /**
     * Connection controls are usable only while the database check is selected.
     */
    private void updateControls() {
        lblConnection.setEnabled(chkCheckDB.isSelected());
        cboConn.setEnabled(chkCheckDB.isSelected());
    }

    private void chkCheckDBActionPerformed(ActionEvent e) {
        updateControls();
    }

    /**
     * Every change saves the complete set of settings, not only the control that changed.
     */
    private void reactOnModelChanges() {
        fireStateChanged();
        savePane();
    }
}
