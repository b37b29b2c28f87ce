/*
 * Swing pane for the enhancer's destination folder and source path list, stored in a Parameters
 * object. The constructor builds the layout in jbInit and sets resource texts. initPane, which the
 * constructor does not call, loads the stored paths, warns through the ToolContext when the
 * destination folder does not exist, and then wires listeners that report edits via
 * fireStateChanged. savePane writes the list and folder back, and writes the project-source-path
 * flag only when embedded. A folder chooser button fills the destination text field.
 */
package com.norsanor.ibo.enhancer.ui;

import com.norsanor.ibo.enhancer.Parameters;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The pane for settings like source path and destination path. Another aspect of this pane is that is used for managing project based settings, too. If
 * it is runnning within the project settings dialog some project path options are offered.
 * 
 */
public class GeneralPane extends DefaultDialogPane {

  private static final long serialVersionUID = -6805922639539273593L;

  /**
   * True inside the project settings dialog: shows the project-settings check box and lets
   * savePane store its state.
   */
  private boolean embedded = false;

  /**
   * May be null; without it the missing-destination warning is skipped.
   */
  private ToolContext toolContext;

  /**
   * No configuration and no context: initPane loads nothing and savePane returns at once.
   */
  public GeneralPane(final boolean isRunningWithinProjectSettingsEnvironment) {
    this(null, isRunningWithinProjectSettingsEnvironment, null);
  }

  public GeneralPane(final Parameters configuration, final boolean embedded, final ToolContext ctx) {
    super();
    this.configuration = configuration;
    this.embedded = embedded;
    this.toolContext = ctx;
    srcPathList = new PathListPane();
    // Exceptions while building the pane are printed and swallowed.
    try {
      // Runs before the resource texts are set, so the placeholder texts it assigns are replaced.
      jbInit();
      setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      pnlDestination.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlDestination.title")));
      btnDstPath.setMargin(new Insets(1, 1, 1, 1));
      btnDstPath.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/folder16.gif"));
      pnlSource.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlSource.title")));
      chkUseProjectSettings.setText(Strings.getString(getClass(), "chkUseProjectSettings.text"));
      lblSrcPathEntries.setText(Strings.getString(getClass(), "lblSrcPathEntries.text"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  

	public String getTitle() {
    return Strings.getString(getClass(),"title");
  }

  /**
   * Stays false until initPane finishes, so callbacks fired while the controls are filled are
   * ignored by reactOnModelChanges.
   */
  private boolean activateListeners = false;

  /**
   * Joins the absolute source path entries into one string in savePane.
   */
  private static final char PATH_SEPARATOR = ';';

  private Parameters configuration;

  /**
   * Listeners only exist after this runs. With a null configuration the text field and list stay
   * empty and the check box is cleared.
   */
  public void initPane() {
    if (configuration != null) {
      // The text field gets the stored path even when it is null; only a non-null path is checked
      // on disk.
      String path = configuration.getDestinationPath();
      txtDstPath.setText(path);
      if (path != null) {
        File f = new File(path);
        // A missing folder is not rejected here; the value is kept and only a warning message is
        // sent.
        if (!f.exists() && toolContext != null) {
          toolContext.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "The set destination path is not a valid folder. It will be created while running the enhancer."));
        }
      }
      srcPathList.setFiles(configuration.getSourcePathSegmentsAsFile());
    }

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reactOnModelChanges();
      }
    };

    // Attached before setSelected, but setSelected fires no action event, and activateListeners is
    // still false in any case.
    chkUseProjectSettings.addActionListener(al);
    chkUseProjectSettings.setSelected(configuration != null && configuration.isUsingProjectSourcePath());

    txtDstPath.addActionListener(al);
    // Every insertion or removal in the destination field reports a change through the document
    // listener; the action listener additionally covers pressing Enter.
    txtDstPath.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        reactOnModelChanges();
      }

      public void removeUpdate(DocumentEvent e) {
        reactOnModelChanges();
      }

      public void changedUpdate(DocumentEvent e) {
        reactOnModelChanges();
      }
    });

    srcPathList.addListdataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        reactOnModelChanges();
      }

      public void intervalRemoved(ListDataEvent e) {
        reactOnModelChanges();
      }

      public void contentsChanged(ListDataEvent e) {
        reactOnModelChanges();
      }
    });

    // Matches the source list's enabled state to the loaded check box before the listeners go
    // live.
    updateControls();
    activateListeners = true;
  }

  /**
   * Single funnel for all listeners in this pane; forwards to fireStateChanged only after
   * initialisation.
   */
  private void reactOnModelChanges() {
    if (activateListeners) {
      fireStateChanged();
    }
  }

  /**
   * Writes the absolute source paths joined with ';' and the raw destination text into
   * configuration; returns without effect when configuration is null.
   */
  public void savePane() {
    if (configuration == null) {
      return;
    }
    List files = Arrays.asList(srcPathList.getFiles());
    String[] pathEntries = new String[files.size()];
    for (int i = 0; i < files.size(); i++) {
      pathEntries[i] = ((File) files.get(i)).getAbsolutePath();
    }
    configuration.setSourcePath(StringUtils.concat(pathEntries, PATH_SEPARATOR));
    configuration.setDestinationPath(txtDstPath.getText());
    // The project-source-path flag is saved only in the embedded pane, where the check box is
    // shown.
    if (embedded) {
      configuration.setUseProjectSourcePath(chkUseProjectSettings.isSelected());
    }
    System.out.println("save pane" + txtDstPath.getText());
  }

  private GridBagLayout mainLayout = new GridBagLayout();

  private JPanel pnlDestination = new JPanel();

  private JTextField txtDstPath = new JTextField();

  private JButton btnDstPath = new JButton();

  private GridBagLayout dstLayout = new GridBagLayout();

  private JPanel pnlSource = new JPanel();

  private GridBagLayout srcLayout = new GridBagLayout();

  private JCheckBox chkUseProjectSettings = new JCheckBox();

  private PathListPane srcPathList;

  private JLabel lblSrcPathEntries = new JLabel();

  /**
   * Destination panel on row 0 without vertical weight and source panel on row 1 with weight 1.0,
   * so the source list takes the extra height; in the destination panel the text field at column 0
   * stretches while the button sits at column 1.
   */
  private void jbInit() throws Exception {
    this.setLayout(mainLayout);
    btnDstPath.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnDstPath_actionPerformed(e);
      }
    });
    pnlDestination.setLayout(dstLayout);
    pnlSource.setLayout(srcLayout);
    if (embedded) {
      chkUseProjectSettings.setText("[Use project settings]");
    }
    chkUseProjectSettings.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkUseProjectSettings_actionPerformed(e);
      }
    });
    lblSrcPathEntries.setText("[Source path entries:]");
    this.add(pnlDestination, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    pnlDestination.add(btnDstPath, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    pnlDestination.add(txtDstPath, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    this.add(pnlSource, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    // Row counter for the source panel: embedded puts check box, label and list on rows 0 to 2,
    // otherwise label and list on rows 0 and 1.
    int elementsrow = 0;
    if (embedded) {
      pnlSource.add(chkUseProjectSettings, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
      elementsrow++;
    }
    pnlSource.add(lblSrcPathEntries, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
    elementsrow++;
    pnlSource.add(srcPathList, new GridBagConstraints(0, elementsrow, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    elementsrow++;
  }

  /**
   * Source label and list are enabled only while the project-settings check box is cleared.
   */
  private void updateControls() {
    lblSrcPathEntries.setEnabled(!chkUseProjectSettings.isSelected());
    srcPathList.setEnabled(!chkUseProjectSettings.isSelected());
  }

  private void chkUseProjectSettings_actionPerformed(ActionEvent e) {
    updateControls();
  }

  /**
   * Opens the folder chooser starting at the current text; a null result leaves the field
   * unchanged, and setting the text triggers the document listener.
   */
  private void btnDstPath_actionPerformed(ActionEvent e) {
    File folder = FolderChooserPane.showDialog(this, new File(txtDstPath.getText()));
    if (folder != null) {
      txtDstPath.setText(folder.getAbsolutePath());
    }
  }

}
