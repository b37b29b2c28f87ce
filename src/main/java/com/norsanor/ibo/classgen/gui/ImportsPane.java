/*
 * Lets the user edit the project's list of import strings kept in the ProjectContext. A sorted
 * list shows the current entries, and a text field holds the entry being typed or picked. The Add,
 * Modify and Delete buttons change the context's list in place and then rebuild the on-screen
 * model from it. The components are built once, the first time getPaneComponent is called, and
 * every later call re-reads the context list. A browse button opens a package and class chooser
 * over the boot, system and project class paths and fills the text field. The selection listener
 * and the buttons share the last chosen entry through m_pSelectedImport.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.common.ClassChooserFilter;
import com.norsanor.ui.swing.dialog.common.PackageAndClassChooserPane;
import com.norsanor.util.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportsPane implements DialogPane {

    /**
     * The buttons and refreshImportList read and mutate this context's import list directly, so
     * changes take effect without a save step.
     */
    protected ProjectContext m_pProjectContext;
    /**
     * Stays null until initPane runs, and both initPane and refreshImportList test it to build the
     * components at most once.
     */
    protected JPanel m_pContentPane = null;
    protected JList m_pImportList;
    protected JTextField m_pImportField;
    /**
     * Holds a sorted copy of the context list, which refreshImportList rebuilds from scratch on
     * every call.
     */
    protected DefaultListModel m_pImportListModel = null;
    /**
     * The entry that Modify and Delete act on, set by the list selection or by a successful Add or
     * Modify. A null selection leaves it unchanged, so it keeps its value when refreshImportList
     * clears the model.
     */
    protected String m_pSelectedImport = null;

    /**
     * Only stores the context; no Swing components exist until getPaneComponent or initPane is
     * called.
     */
    public ImportsPane(ProjectContext context) {
        m_pProjectContext = context;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#getTitle()
     */
    public String getTitle() {
        return null;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#getIcon()
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#getPaneComponent()
     */
    public JComponent getPaneComponent() {
        if (m_pContentPane == null) {
            initPane();
        }
        // Runs on every call, not just the first, so changes made to the context list elsewhere
        // appear whenever the pane is fetched.
        refreshImportList();
        return m_pContentPane;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        return null;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#isVisible()
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }

    public void initPane() {
        // Repeated calls return here, so the listeners and the model are created only once.
        if (m_pContentPane != null)
            return;
        m_pContentPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        m_pContentPane.setLayout(gridbag);

        JLabel cptLabel =
            new JLabel(
                UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.import.caption")),
                JLabel.LEFT);
        // The caption sits in row 0, with weighty 0 so it keeps its natural height and leaves
        // extra vertical space to the row below.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(cptLabel, c);
        m_pContentPane.add(cptLabel);

        // Layout: list of selected imports centered
        // 1st row: Text-Field
        // 2st row: Buttons: Create, modify, delete + spacing,

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new BorderLayout());
        c.gridy = 1;
        // This reuses c from the caption, so weightx 1.0 carries over, and weighty 1.0 gives the
        // list area all the extra height.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(lowerPanel, c);

        m_pImportList = new JList();
        m_pImportListModel = new DefaultListModel();
        m_pImportList.setModel(m_pImportListModel);
        m_pImportList.addListSelectionListener(new ListSelectionListener() {
            /**
             * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
             */
            public void valueChanged(ListSelectionEvent event) {
                // Clearing the selection (for example by clearing the model) fires a null value,
                // which is skipped here so the text field keeps its contents.
                if (m_pImportList.getSelectedValue() != null) {
                    m_pSelectedImport = (String)m_pImportList.getSelectedValue();
                    m_pImportField.setText(m_pSelectedImport);
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(m_pImportList);
        lowerPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel lowerInnerRightPanel = new JPanel();
        // From here on, gridbag and c refer to the inner panel's own layout, so the outer layout
        // is no longer touched.
        gridbag = new GridBagLayout();
        lowerInnerRightPanel.setLayout(gridbag);
        c = new GridBagConstraints();
        // The buttons go in row 1, columns 1 to 3, beneath the text field, which takes row 0.
        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        JButton addButton = new JButton(GlobalStrings.getMessage("button.add.caption"));
        addButton.addActionListener(new ActionListener() {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent event) {
                // Empty text and text already in the list are rejected with a message; duplicates
                // are detected by exact string equality through contains. Example: adding
                // "java.io.*" to ["java.util.*"] gives ["java.io.*", "java.util.*"] after the sort
                // in refreshImportList.
                if (!m_pImportField.getText().equals("")) {
                    if (!m_pProjectContext.getImportList().contains(m_pImportField.getText())) {
                        String name = new String(m_pImportField.getText());
                        m_pProjectContext.getImportList().add(name);
                        m_pSelectedImport = name;
                        refreshImportList();
                    } else {
                        JOptionPane.showMessageDialog(
                            m_pContentPane,
                            GlobalStrings.getMessage("message.class_does_already_exists"));
                    }
                } else {
                    JOptionPane.showMessageDialog(
                        m_pContentPane,
                        GlobalStrings.getMessage("message.no_class_input"));
                }
            }
        });
        gridbag.setConstraints(addButton, c);

        c.gridx = 2;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        JButton modifyButton = new JButton(GlobalStrings.getMessage("button.modify.caption"));
        modifyButton.addActionListener(new ActionListener() {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent event) {
                // Modify needs a selected entry and new, non-empty text. If the text equals the
                // selected entry, contains finds it and the already-exists message is shown.
                if (m_pSelectedImport != null) {
                    if (!m_pImportField.getText().equals("")) {
                        if (!m_pProjectContext.getImportList().contains(m_pImportField.getText())) {
                            // Removes the old entry before adding the new one, so the list size
                            // stays the same.
                            m_pProjectContext.getImportList().remove(m_pSelectedImport);
                            m_pProjectContext.getImportList().add(m_pImportField.getText());
                            m_pSelectedImport = m_pImportField.getText();
                            refreshImportList();
                        } else {
                            JOptionPane.showMessageDialog(
                                m_pContentPane,
                                GlobalStrings.getMessage("message.class_does_already_exists"));
                        }
                    } else {
                        JOptionPane.showMessageDialog(
                            m_pContentPane,
                            GlobalStrings.getMessage("message.no_class_input"));
                    }
                } else {
                    JOptionPane.showMessageDialog(
                        m_pContentPane,
                        GlobalStrings.getMessage("message.please_choose_any_item"));
                }
            }
        });
        gridbag.setConstraints(modifyButton, c);

        c.gridx = 3;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        JButton deleteButton = new JButton(GlobalStrings.getMessage("button.delete.caption"));
        deleteButton.addActionListener(new ActionListener() {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent event) {
                if (m_pSelectedImport != null) {
                    // After this removal, refreshImportList puts back "java.util.*" if the list
                    // became empty. So deleting the only entry shows the default again.
                    m_pProjectContext.getImportList().remove(m_pSelectedImport);
                    m_pSelectedImport = null;
                    refreshImportList();
                } else {
                    JOptionPane.showMessageDialog(
                        m_pContentPane,
                        GlobalStrings.getMessage("message.please_choose_any_item"));
                }
            }
        });
        gridbag.setConstraints(deleteButton, c);

        // Add panel for import text field
        JPanel importPanel = new JPanel();
        JLabel importCptLabel = new JLabel("Import: ");
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        gridbag.setConstraints(importCptLabel, c);

        c.gridx = 1;
        c.gridy = 0;
        // The field spans columns 1 to 5 and takes all the extra width through weightx 1.0, so the
        // three buttons below it line up under its left part.
        c.gridwidth = 5;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        m_pImportField = new JTextField(30);
        gridbag.setConstraints(m_pImportField, c);

        // Reset so the browse button set up next does not stretch horizontally.
        c.weightx = 0;

        JButton retrieveClassListButton = new JButton(ImageLoader.getImage(GlobalStrings.getString("button.packages.icon")));
        // Both the preferred and the maximum size are fixed at 25 by 25, so the icon button keeps
        // a square shape.
        retrieveClassListButton.setPreferredSize(new Dimension(25, 25));
        retrieveClassListButton.setMaximumSize(new Dimension(25, 25));
        retrieveClassListButton.setToolTipText(GlobalStrings.getMessage("button.packages.tooltip"));
        retrieveClassListButton.addActionListener(new ActionListener() {
            /**
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent event) {
                ClassChooserFilter filter = new ClassChooserFilter() {
                    // Accepts every class name, so the chooser lists every package and class it
                    // finds.
                    public boolean accept(String className) {
                        return true;
                    }
                };

                List classPath = new LinkedList();

                // The search path is built in this order: boot class path, then system class path,
                // then the project's own class path segments.
                classPath.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
                classPath.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
                classPath.addAll(Arrays.asList(m_pProjectContext.getParameters().getClassPathSegmentsAsFile()));

                File[] files = (File[])classPath.toArray(new File[classPath.size()]);

                PackageAndClassChooserPane.TypedPackageOrClassName typedName =
                    PackageAndClassChooserPane.showDialogAndReturnTypedPackageOrClass(
                        m_pContentPane,
                        files,
                        filter);
                // A null result means the chooser was closed without a choice, and the text field
                // is left unchanged.
                if (typedName == null) {
                    return;
                }

                // type 0 denotes a package
                if (typedName.getType() == 0) {
                    // A chosen package gets the resource postfix appended, while a class name goes
                    // into the field as it is.
                    m_pImportField.setText(
                        typedName.getValue() + GlobalStrings.getString("text.import.package.postfix"));
                } else {
                    m_pImportField.setText(typedName.getValue());
                }
            }
        });

        c.weightx = 0.0;
        // The browse button sits in row 0 (gridy is still 0), column 6, with 5-pixel insets on
        // both sides and no fill.
        c.insets = new Insets(0, 5, 0, 5);
        c.gridx = 6;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(retrieveClassListButton, c);

        // Each component's constraints were stored with setConstraints before this point, so the
        // order of these add calls does not change where they appear.
        lowerInnerRightPanel.add(addButton);
        lowerInnerRightPanel.add(modifyButton);
        lowerInnerRightPanel.add(deleteButton);
        lowerInnerRightPanel.add(importCptLabel);
        lowerInnerRightPanel.add(retrieveClassListButton);
        lowerInnerRightPanel.add(m_pImportField);

        lowerInnerRightPanel.add(importPanel);
        lowerPanel.add(lowerInnerRightPanel, BorderLayout.SOUTH);

        m_pContentPane.add(lowerPanel);
    }

    protected void refreshImportList() {
        // The model is created in initPane, so that must run first or clear would fail on a null
        // model.
        if (m_pContentPane == null)
            initPane();

        m_pImportListModel.clear();

        List importList = m_pProjectContext.getImportList();

        if (importList.isEmpty()) {
            // This writes the default into the context's own list, not just into the view, so an
            // empty import list never survives a refresh.
            importList.add("java.util.*");
        }
        // Sorts the context list in place by natural String order. Example: ["java.util.*", "a.B"]
        // becomes ["a.B", "java.util.*"] in both the context and the model.
        Collections.sort(importList);

        for (Iterator it = importList.iterator(); it.hasNext();) {
            m_pImportListModel.addElement(it.next());
        }
    }

    public boolean verifyPane() {
        // No checks are made, so the pane always passes verification.
        return true;
    }

    /**
     * Nothing is copied back here, because the button handlers have already written every edit
     * into the context list.
     */
    public void savePane() {
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#addChangeListener(javax.swing.event.ChangeListener)
     */
    public void addChangeListener(ChangeListener listener) {
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#removeChangeListener(javax.swing.event.ChangeListener)
     */
    public void removeChangeListener(ChangeListener listener) {
    }

    /**
     * @see com.norsanor.ui.swing.dialog.DialogPane#performAction(java.awt.event.ActionEvent)
     */
    public boolean performAction(ActionEvent event) {
        // Returns false for every event, since the pane handles its own actions through the button
        // listeners.
        return false;
    }

}
