/*
 * Swing pane that edits the enhancer's advanced options held in a Parameters object: message
 * filter level, target bytecode version, the time-measure, test-pc, preserve-image and stack-trace
 * flags, and a classpath list. The constructor builds the layout in jbInit, replaces the bracketed
 * placeholder texts with resource strings, then calls initPane. initPane copies the Parameters
 * values into the controls and only afterwards turns on the listeners that report edits through
 * fireStateChanged. savePane writes the control values back into the same Parameters object and,
 * when a ToolContext was given, also hands it the chosen message filter. With embedded set, a
 * project-settings check box is shown above the classpath list and disables the list while
 * checked.
 */
package com.norsanor.ibo.enhancer.ui;

import com.norsanor.ibo.enhancer.Parameters;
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
 * The pane for advanced JDO enhancer settings. This pane is also used for settings within the project settings dialog.
 * 
 */
public class AdvancedPane extends DefaultDialogPane {

  private static final long serialVersionUID = -6093293331966917138L;
  private static final boolean DEBUG = false;

  /**
   * Optional and null with the two-argument constructors; only savePane reads it.
   */
  private ToolContext ctx;

  /**
   * Checked by every listener registered in initPane; while false, control changes do not reach
   * fireStateChanged.
   */
  private boolean activateListeners = false;

  /**
   * Separator used in savePane to join the absolute classpath entries into the single string
   * stored in configuration.
   */
  private static final char PATH_SEPARATOR = ';';

  /**
   * May be null, in which case initPane leaves the controls at their defaults and savePane writes
   * nothing.
   */
  private Parameters configuration;

  private MessageFilterComboBoxModel messageModel;

  private JPanel pnlAdvanced = new JPanel();

  private GridBagLayout advancedLayout = new GridBagLayout();

  private JCheckBox chkTimeMeasure = new JCheckBox();

  private GridBagLayout mainLayout = new GridBagLayout();

  private JPanel pnlMessage = new JPanel();

  private GridBagLayout messageLayout = new GridBagLayout();

  private JLabel lblMessageFilter = new JLabel();

  private JComboBox cboMessageFilter = new JComboBox<>();

  private JCheckBox chkTestPC = new JCheckBox();

  private JCheckBox chkPreserveImage = new JCheckBox();

  private PathListPane cpPathList;

  private JLabel lblCpPathEntries = new JLabel();

  private JCheckBox chkUseProjectSettings = new JCheckBox();

  private JPanel pnlCp = new JPanel();

  private GridBagLayout cpLayout = new GridBagLayout();

  private JCheckBox chkStackTrace = new JCheckBox();

  /**
   * Created in jbInit rather than at declaration, so it exists before initPane selects the stored
   * target version in it.
   */
  private TargetVersionComboBoxModel targetVersionComboBoxModel;

  private JComboBox cbxTargetVersion = new JComboBox<>();

  private JLabel lbltarget = new JLabel();

  /**
   * When true, jbInit adds chkUseProjectSettings as the first row of the classpath panel.
   */
  private boolean embedded = false;

  /**
   * Builds a pane without Parameters, so nothing is loaded or saved; the flag becomes the embedded
   * setting.
   */
  public AdvancedPane(final boolean isRunningWithinProjectSettingsEnvironment) {
    this(null, isRunningWithinProjectSettingsEnvironment);
  }

  /**
   * Delegates first, so initPane has already run when ctx is assigned; that order is harmless
   * because only savePane reads ctx.
   */
  public AdvancedPane(final Parameters configuration, final boolean embedded, final ToolContext ctx) {
    this(configuration, embedded);
    this.ctx = ctx;
  }

  public AdvancedPane(final Parameters newConfiguration, final boolean newEmbedded) {
    super();
    configuration = newConfiguration;
    embedded = newEmbedded;
    cpPathList = new PathListPane();
    // Any exception while building or filling the pane is printed and swallowed, leaving a partly
    // initialised pane.
    try {
      // Must run first: it creates targetVersionComboBoxModel and lays out the components, and the
      // placeholder texts it sets are overwritten by the resource strings that follow.
      jbInit();
      setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      pnlMessage.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlMessages.title")));
      lblMessageFilter.setText(Strings.getString(getClass(), "lblMessageFilter.text"));
      pnlAdvanced.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlAdvanced.title")));
      chkTimeMeasure.setText(Strings.getString(getClass(), "chkTimeMeasure.text"));
      chkTestPC.setText(Strings.getString(getClass(), "chkTestPC.text"));
      chkPreserveImage.setText(Strings.getString(getClass(), "chkPreserveImage.text"));
      // This label shares its resource text with GeneralPane.
      chkUseProjectSettings.setText(Strings.getString(GeneralPane.class, "chkUseProjectSettings.text"));
      lblCpPathEntries.setText(Strings.getString(getClass(), "lblCpPathEntries.text"));
      pnlCp.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlCp.title")));
      lbltarget.setText(Strings.getString(getClass(), "lblTargetVersion.text"));
      // Created before initPane because initPane both selects the stored level in this model and
      // registers a listener on it.
      messageModel = new MessageFilterComboBoxModel();
      cboMessageFilter.setModel(messageModel);
      cboMessageFilter.setRenderer(new MessageFilterListCellRenderer());
      chkStackTrace.setText(Strings.getString(getClass(), "chkStackTrace.text"));
      initPane();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  public String getTitle() {
    return Strings.getString(getClass(), "title");
  }

  /**
   * Copies configuration into the controls first and wires listeners second, so loading values
   * cannot fire state changes. Each call registers another set of listeners.
   */
  public void initPane() {
    if (configuration != null) {
      // New filter and item objects are built from the stored values and handed to the combo
      // models as their selection.
      messageModel.setSelectedItem(new MessageTypeFilter(configuration.getMessageLevel()));
      targetVersionComboBoxModel.setSelectedItem(new TargetVersionComboBoxItem(configuration.getTargetBytecodeVersion()));
      chkTimeMeasure.setSelected(configuration.isTimeMeasure());
      chkTestPC.setSelected(configuration.isTestPC());
      chkPreserveImage.setSelected(configuration.isPreserveImage());
      cpPathList.setFiles(configuration.getClassPathSegmentsAsFile());
      chkStackTrace.setSelected(configuration.isStackTrace());
    }

    // One shared listener for all check boxes: any toggle after initialisation reports a state
    // change to the dialog.
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (activateListeners) {
          fireStateChanged();
        }
      }
    };

    chkUseProjectSettings.addActionListener(al);
    chkPreserveImage.addActionListener(al);
    chkTimeMeasure.addActionListener(al);
    chkTestPC.addActionListener(al);
    chkStackTrace.addActionListener(al);

    // Covers the message and target-version models and the classpath list;
    // TargetVersionComboBoxModel reports a new selection through contentsChanged, while added or
    // removed paths arrive as intervalAdded or intervalRemoved.
    ListDataListener ldl = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        doSave();
      }

      public void intervalRemoved(ListDataEvent e) {
        doSave();
      }

      public void contentsChanged(ListDataEvent e) {
        doSave();
      }

      // Only notifies state listeners; the values themselves are written to configuration later,
      // by savePane.
      private void doSave() {
        if (activateListeners) {
          fireStateChanged();
        }
      }

    };

    messageModel.addListDataListener(ldl);
    targetVersionComboBoxModel.addListDataListener(ldl);
    cpPathList.addListdataListener(ldl);

    // Activate listeners only now, so that filling the controls does not fire state changes.
    activateListeners = true;
  }

  /**
   * Writes the current control values into configuration; when configuration is null it does
   * nothing, not even the ToolContext update.
   */
  public void savePane() {
    if (configuration == null) {
      return;
    }
    // The selected item is cast to MessageTypeFilter and reduced to its type limit for storage.
    configuration.setMessageLevel(((MessageTypeFilter) cboMessageFilter.getSelectedItem()).getTypeLimit());
    // The target version is stored as the string form of the selected combo item.
    configuration.setTargetBytecodeVersion(cbxTargetVersion.getSelectedItem().toString());
    // Only when the three-argument constructor supplied a context is the same filter object handed
    // to it as well.
    if (ctx != null) {
      ctx.setMessageFilter((MessageTypeFilter) cboMessageFilter.getSelectedItem());
    }
    configuration.setTimeMeasure(chkTimeMeasure.isSelected());
    configuration.setTestPC(chkTestPC.isSelected());
    configuration.setPreserveImage(chkPreserveImage.isSelected());
    configuration.setStackTrace(chkStackTrace.isSelected());

    // Each path is stored as its absolute path, so a relative entry is resolved against the
    // current working directory at save time.
    List files = Arrays.asList(cpPathList.getFiles());
    String[] pathEntries = new String[files.size()];
    for (int i = 0; i < files.size(); i++) {
      pathEntries[i] = ((File) files.get(i)).getAbsolutePath();
    }
    // The absolute paths go to StringUtils.concat with ';' as separator to form the single
    // classpath string.
    configuration.setClassPath(StringUtils.concat(pathEntries, PATH_SEPARATOR));
  }

  /**
   * Creates the target version model and lays out a grid of message panel at row 0, advanced panel
   * at row 1 and classpath panel at row 3; only the classpath panel has vertical weight 1.0, so it
   * absorbs extra height.
   */
  private void jbInit() throws Exception {
    targetVersionComboBoxModel = new TargetVersionComboBoxModel();
    cbxTargetVersion.setModel(targetVersionComboBoxModel);
    this.setLayout(mainLayout);
    pnlCp.setLayout(cpLayout);
    pnlAdvanced.setLayout(advancedLayout);
    chkTimeMeasure.setText("[time measurement]");
    pnlMessage.setLayout(messageLayout);
    lblMessageFilter.setText("[Message filter]");
    chkTestPC.setText("[test pc]");
    chkPreserveImage.setText("[preserve image]");
    lbltarget.setText("[Generate ByteCode for JDO version:]");
    if (embedded) {
      chkUseProjectSettings.setText("[Use project settings]");
    }
    // This listener only switches the enabled state of the classpath controls; initPane adds a
    // second listener on the same box that reports the change.
    chkUseProjectSettings.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkUseProjectSettings_actionPerformed(e);
      }
    });

    this.add(pnlAdvanced, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    pnlAdvanced.add(chkTimeMeasure, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
    pnlAdvanced.add(chkTestPC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    pnlAdvanced.add(chkPreserveImage, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    pnlAdvanced.add(chkStackTrace, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    // The label and target version combo share a nested panel with the default FlowLayout so they
    // sit side by side in one grid row.
    JPanel p = new JPanel();
    p.add(lbltarget);
    p.add(cbxTargetVersion);
    pnlAdvanced.add(p, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(2, 0, 2, 2), 0, 0));
    this.add(pnlMessage, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    pnlMessage.add(lblMessageFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    pnlMessage.add(cboMessageFilter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    this.add(pnlCp, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    // Row counter for the classpath panel: embedded gives check box row 0, label row 1, list row
    // 2; otherwise label row 0 and list row 1.
    int elementsrow = 0;
    if (embedded) {
      pnlCp.add(chkUseProjectSettings, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      elementsrow++;
    }
    pnlCp.add(lblCpPathEntries, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
    elementsrow++;
    // Weight 1.0 in both directions lets the path list fill the classpath panel.
    pnlCp.add(cpPathList, new GridBagConstraints(0, elementsrow, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    elementsrow++;
  }

  /**
   * The classpath label and list are enabled only while the project-settings box is cleared; its
   * state is read afresh on each call.
   */
  private void updateControls() {
    lblCpPathEntries.setEnabled(!chkUseProjectSettings.isSelected());
    cpPathList.setEnabled(!chkUseProjectSettings.isSelected());
  }

  private void chkUseProjectSettings_actionPerformed(ActionEvent e) {
    updateControls();
  }
}
