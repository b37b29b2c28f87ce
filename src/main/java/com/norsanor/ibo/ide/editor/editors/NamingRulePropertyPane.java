/*
 * A panel for editing one EditableNamingRule. It has a checkbox that turns the rule on or off, a
 * name field with a class browse button, and an ExtendedPropertyPanel for the rule's properties.
 * The checkbox creates a fresh rule or clears it and passes the result to the owning
 * NamingRulePropertyEditor. Changes in the name field reach the rule through a ChangeTracker that
 * calls stateChanged. The updating flag makes stateChanged ignore changes made while updateContent
 * fills the fields, so that filling them is never written back into the rule.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableNamingRule;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NamingRulePropertyPane extends JPanel implements ContextHelp, ChangeListener {
    private static final long serialVersionUID = -7216182836156015930L;

    /**
     * Receives the new rule, or null, whenever the checkbox is toggled.
     */
    private NamingRulePropertyEditor editor;
    private EditableNamingRule value;
    /**
     * Watches only txtName, and reports its changes to stateChanged.
     */
    private ChangeTracker changeTracker;
    /**
     * True only while updateContent runs.
     */
    private boolean updating;

    public NamingRulePropertyPane(NamingRulePropertyEditor editor) {
        this.editor = editor;
        try {
            jbInit();

            btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
            // updateContent sets this again from the current value, and disables it when there is
            // no rule.
            btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());

            lblName.setText(Strings.getString(getClass(), "lblName.text")); //$NON-NLS-1$
            chkNamingRule.setText(Strings.getString(getClass(), "chkNamingRule.text")); //$NON-NLS-1$
            lblProperties.setText(Strings.getString(getClass(), "lblProperties.text")); //$NON-NLS-1$
            // Created after jbInit so that txtName is already laid out when it is registered.
            changeTracker = new ChangeTracker();
            changeTracker.addChangeListener(this);
            changeTracker.addComponent(txtName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHelp() {
        Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_naming_rule");
    }

    public Dimension getPreferredSize() {
        return new Dimension(400, 350);
    }

    /**
     * setSelected fires no ActionEvent, so setting a value here does not run
     * chkNamingRule_actionPerformed and does not call back into the editor.
     */
    public void setValue(EditableNamingRule value) {
        this.value = value;
        chkNamingRule.setSelected(value != null);
        updateContent();
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        if (updating) {
            return;
        }
        // Only events whose source is txtName's document count. The text is copied untrimmed on
        // each change, and is dropped while there is no rule.
        if ((e.getSource() == txtName.getDocument()) && (value != null)) {
            value.setName(txtName.getText());
        }
    }

    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblName = new JLabel();
    private JTextField txtName = new JTextField();
    private JCheckBox chkNamingRule = new JCheckBox();
    private JLabel lblProperties = new JLabel();
    private ExtendedPropertyPanel pnlProperties = new ExtendedPropertyPanel();
    private JButton btnBrowseClasses = new JButton();

    /**
     * Row 0 holds the checkbox across two columns and row 1 the name field and browse button. Row
     * 2 holds the properties label with a 10-pixel top gap. Row 3 holds the properties panel
     * across all three columns, taking all extra width and height.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        lblName.setText("[Name]");
        chkNamingRule.setText("[Specify]");
        chkNamingRule.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                NamingRulePropertyPane.this.chkNamingRule_actionPerformed(e);
            }
        });
        lblProperties.setText("[Properties]");
        btnBrowseClasses.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                NamingRulePropertyPane.this.btnBrowseClasses_actionPerformed(e);
            }
        });
        this.add(lblName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(chkNamingRule, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblProperties, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
        this.add(pnlProperties, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseClasses, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Setting updating around the changes to txtName keeps stateChanged from copying that text
     * back into the rule. With no rule, every control is cleared and disabled, whether or not a
     * class chooser is available.
     */
    private void updateContent() {
        updating = true;
        if (value != null) {
            txtName.setEnabled(true);
            txtName.setEditable(true);
            txtName.setText(value.getName());
            btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
            pnlProperties.setEnabled(true);
            pnlProperties.setValue(value.getProperties());
        } else {
            txtName.setEnabled(false);
            txtName.setEditable(false);
            txtName.setText(null);
            btnBrowseClasses.setEnabled(false);
            pnlProperties.setEnabled(false);
            pnlProperties.setValue(null);
        }
        updating = false;
    }

    /**
     * Checking the box always creates an empty rule, so unchecking and then checking again loses
     * the earlier name and properties. updateContent runs before editor.setValue, so the panel
     * already shows the new state when the editor is told.
     */
    private void chkNamingRule_actionPerformed(ActionEvent e) {
        if (chkNamingRule.isSelected()) {
            value = new EditableNamingRule();
        } else {
            value = null;
        }
        updateContent();
        editor.setValue(value);
    }

    /**
     * The class chooser is limited to implementers of NamingRule under the package prefix
     * "com.norsanor.ibo.metadata.". Text put into txtName reaches the rule through the change
     * tracker like typed text.
     */
    private void btnBrowseClasses_actionPerformed(ActionEvent e) {
        Map map = new HashMap();
        map.put("interfaceNames", new String[] {"com.norsanor.ibo.metadata.jdo.runtime.jdbc.NamingRule"});
        map.put("packageNames", new String[] {"com.norsanor.ibo.metadata."});
        InputUtils.selectClass(this, txtName, map);
    }
}
