/*
 * Panel that edits one EditableInheritance in place: a checkbox decides whether a value exists,
 * text fields for provider, table name and field name write straight into that value as they
 * change, and a subclass list and property panel show its sub-parts. setValue stores the value and
 * calls updateContent, which fills or clears and enables or disables every control while the
 * updating flag is set. Typed edits reach the value through the ChangeTracker and stateChanged,
 * while toggling the checkbox replaces the value and hands it back to the owning
 * InheritancePropertyEditor.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableInheritance;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.ObjectList;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InheritancePropertyPane extends JPanel implements ContextHelp, ChangeListener {
    
	private static final long serialVersionUID = -7372118948410049520L;
	/**
	 * Owning editor; it receives the new value whenever the checkbox is toggled.
	 */
	private InheritancePropertyEditor editor;
    private EditableInheritance value;
    private SubclassesObjectListModel subclassesModel;
    private ChangeTracker changeTracker;
    /**
     * True only while updateContent runs, so change events raised by filling the fields are not
     * copied back into the value.
     */
    private boolean updating;
    
    public InheritancePropertyPane(InheritancePropertyEditor editor) {
        super();
        this.editor = editor;
        try {
            // Field initializers have already built every component, even those declared further
            // down; jbInit runs first because its bracketed placeholder texts are replaced by the
            // localized ones set below.
            jbInit();
            btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
            // Until a value is set, the browse button depends only on whether a class chooser is
            // available.
            btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
            subclassesModel = new SubclassesObjectListModel(this);
            pnlSubclasses.setModel(subclassesModel);
            pnlSubclasses.setRenderer(new SubclassListCellRenderer());
            chkGenerator.setText(Strings.getString(getClass(), "chkGenerator.text"));
            lblProvider.setText(Strings.getString(getClass(), "lblProvider.text"));
            lblProperties.setText(Strings.getString(getClass(), "lblProperties.text"));
            lblTableName.setText(Strings.getString(getClass(), "lblTableName.text"));
            lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
            lblSubClasses.setText(Strings.getString(getClass(), "lblSubClasses.text"));
            // Only the three text fields are tracked; the subclass list and property panel are not
            // routed through stateChanged.
            changeTracker = new ChangeTracker();
            changeTracker.addChangeListener(this);
            changeTracker.addComponent(txtProvider);
            changeTracker.addComponent(txtTableName);
            changeTracker.addComponent(txtFieldName);
        } catch(Exception e) {
            // Any setup failure is printed and swallowed, so the constructor still returns a pane
            // whose later setup steps may not have run.
            e.printStackTrace();
        }
    }

    public void showHelp() {
        Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_inheritance");
    }

    public Dimension getPreferredSize() {
        // Fixed size, independent of the content or the superclass's preferred size.
        return new Dimension(500, 450);
    }
    
    public void setValue(EditableInheritance value) {
        this.value = value;
        // setSelected does not fire the checkbox's action listener, so loading a value never
        // triggers chkGenerator_actionPerformed.
        chkGenerator.setSelected(value != null);
        updateContent();
    }
    
    public void stateChanged(ChangeEvent e) {
        if(updating) {
            return;
        }
        // The event source is compared with each field's document to find which property to write;
        // with no value the edit is dropped.
        if(e.getSource() == txtProvider.getDocument()) {
            if(value != null) {
                value.setProvider(txtProvider.getText());
            }
        } else if(e.getSource() == txtTableName.getDocument()) {
            if(value != null) {
                value.setTableName(txtTableName.getText());
            }
        } else if(e.getSource() == txtFieldName.getDocument()) {
            if(value != null) {
                value.setFieldName(txtFieldName.getText());
            }
        }
    }
    
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblProvider = new JLabel();
    private JCheckBox chkGenerator = new JCheckBox();
    private JLabel lblProperties = new JLabel();
    private ExtendedPropertyPanel pnlProperties = new ExtendedPropertyPanel();
    private JTextField txtProvider = new JTextField();
    private JButton btnBrowseClasses = new JButton();
    private JLabel lblTableName = new JLabel();
    private JLabel lblFieldName = new JLabel();
    private JTextField txtTableName = new JTextField();
    private JTextField txtFieldName = new JTextField();
    private JLabel lblSubClasses = new JLabel();
    private ObjectList pnlSubclasses = new ObjectList();
    
    private void jbInit() throws Exception  {
        // Grid layout: row 0 holds the checkbox across three columns, row 1 the provider label,
        // text and browse button, rows 2 and 3 table and field name, and rows 4 to 7 the subclass
        // and property sections.
        setLayout(mainLayout);
        lblProvider.setText("[Provider]");
        chkGenerator.setText("[Specify]");
        chkGenerator.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chkGenerator_actionPerformed(e);
            }
        });
        lblProperties.setText("[Properties]");
        btnBrowseClasses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBrowseClasses_actionPerformed(e);
            }
        });
        lblTableName.setText("[Table name]");
        lblFieldName.setText("[Field name]");
        lblSubClasses.setText("[Subclasses]");
        add(lblProvider,        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
        add(chkGenerator,        new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(lblProperties,        new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        // The property panel and the subclass list both get weight 1.0 in each direction, so they
        // share any extra space.
        add(pnlProperties,       new GridBagConstraints(0, 7, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(txtProvider,      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(btnBrowseClasses,        new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(lblTableName,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(lblFieldName,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
        add(txtTableName,    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(txtFieldName,    new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        add(lblSubClasses,         new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        add(pnlSubclasses,        new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }
    
    private void updateContent() {
        // The guard covers every setText below so that loading the fields does not write their
        // text back into the value through stateChanged.
        updating = true;
        if(value != null) {
            txtProvider.setEnabled(true);
            txtProvider.setEditable(true);
            txtProvider.setText(value.getProvider());
            // Even with a value, browsing stays off when no class chooser is available.
            btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
            txtTableName.setEnabled(true);
            txtTableName.setEditable(true);
            txtTableName.setText(value.getTableName());
            txtFieldName.setEnabled(true);
            txtFieldName.setEditable(true);
            txtFieldName.setText(value.getFieldName());
            pnlSubclasses.setEnabled(true);
            subclassesModel.setItems(value.getSubclasses());
            pnlProperties.setEnabled(true);
            pnlProperties.setValue(value.getProperties());
        } else {
            
            txtProvider.setEnabled(false);
            txtProvider.setEditable(false);
            txtProvider.setText(null);
            btnBrowseClasses.setEnabled(false);
            txtTableName.setEnabled(false);
            txtTableName.setEditable(false);
            txtTableName.setText(null);
            txtFieldName.setEnabled(false);
            txtFieldName.setEditable(false);
            txtFieldName.setText(null);
            pnlSubclasses.setEnabled(false);
            // With no value the list shows an empty collection and the property panel gets null.
            subclassesModel.setItems(Collections.EMPTY_LIST);
            pnlProperties.setEnabled(false);
            pnlProperties.setValue(null);
        }
        updating = false;
    }

    @SuppressWarnings("unused")
	private void chkGenerator_actionPerformed(ActionEvent e) {
        // Ticking always creates a new empty EditableInheritance, discarding any earlier provider,
        // table and field settings; unticking sets null. The pane is refreshed before the editor
        // is told, so its fields already match the value the editor receives.
        if(chkGenerator.isSelected()) {
            value = new EditableInheritance();
        } else {
            value = null;
        }
        updateContent();
        editor.setValue(value);
    }

    @SuppressWarnings("unused")
	private void btnBrowseClasses_actionPerformed(ActionEvent e) {
        // txtProvider is passed as the target field; any text the chooser places there reaches the
        // value through the change tracker like typed input.
        InputUtils.selectClass(this, txtProvider);
    }
}
