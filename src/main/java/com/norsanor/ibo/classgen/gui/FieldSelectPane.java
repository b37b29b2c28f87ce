/*
 * Builds the wizard screen where the user browses the project's tables and their fields in a tree
 * and edits the selected table or field in a side panel. The panel is built lazily on the first
 * getPaneComponent call, and each later call hides both property panels and rebuilds the tree from
 * the project context. The tree is also rebuilt when an action reaches the listener registered
 * with the action-listener service provider, or a "refresh" command arrives through
 * actionPerformed. Selecting a tree node swaps which property panel is visible and loads the
 * node's entry into it. verifyPane accepts the screen only if every field's SQL type is known to
 * the project.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.FieldDescEntry;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.services.ActionListenerServiceProvider;
import com.norsanor.ibo.classgen.services.Services;
import com.norsanor.ibo.classgen.utils.RegExpUtil;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Main wizard screen for selection fields and editing field parameters 
 */
public class FieldSelectPane implements DialogPane, ActionListener
{
    /**
     * Shared project state: supplies the table list, the database type lists and the entries the
     * property panels edit.
     */
    protected ProjectContext m_pProjectContext = null;

    protected JTree           m_pFieldTree      = null;

    /**
     * Root is the "Tables" node; each child holds a TableDescEntry, and each grandchild holds one
     * of that table's FieldDescEntry objects.
     */
    protected DefaultTreeModel m_pFieldTreeModel = null;

    protected JPanel          m_pContentPane       = null;

    /**
     * Holds both property panels; the selection listener keeps at most one of them visible.
     */
    protected JPanel          m_pPropertyPanel     = null;

    protected FieldPropertiesPanel m_pFieldPropertiesPanel    = null;

    protected TablePropertiesPanel m_pTablePropertiesPanel    = null;

    public FieldSelectPane(ProjectContext projectContext)
    {
        m_pProjectContext = projectContext;
    }

    public String getTitle()
    {
        return null;
    }

    public Icon getIcon()
    {
        return null;
    }

    /**
     * Reuses the panel built on the first call but resets it each time, so returning to this
     * screen shows no stale property panel and a tree that matches the current table list.
     */
    public JComponent getPaneComponent()
    {
        if (m_pContentPane == null) {
        	initPane();
        }
        m_pFieldPropertiesPanel.setVisible(false);
        m_pTablePropertiesPanel.setVisible(false);
        refreshFieldTree();
        resizeSplitPane();
        return m_pContentPane;
    }

    /**
     * Centres the split pane divider once the content pane has a real size: a width of 800 puts
     * the divider at 400.
     */
    public void resizeSplitPane()
    {
        // Width is 0 before the first layout, and halving it would collapse the tree side, so the
        // 300-pixel divider set in initPane is kept instead.
        if (m_pContentPane.getWidth() == 0)
            return;
        Component[] c = m_pContentPane.getComponents();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] instanceof JSplitPane)
                ((JSplitPane)c[i]).setDividerLocation(m_pContentPane.getWidth() / 2);

        }
    }

    public Dimension getPreferredSize()
    {
        return null;
    }

    public boolean isVisible()
    {
        return false;
    }

    public boolean isEnabled()
    {
        return false;
    }

    /**
     * Needs initPane to have run first, because the tree model is created there. Each call
     * discards all table nodes and builds them again, so repeated calls never duplicate entries.
     */
    public void refreshFieldTree()
    {
        List tables = m_pProjectContext.getTableDescList();
        ((DefaultMutableTreeNode) m_pFieldTreeModel.getRoot()).removeAllChildren();
        for (Iterator table = tables.iterator(); table.hasNext();)
        {
            Object node = table.next();
            DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(node);
            ((DefaultMutableTreeNode) m_pFieldTreeModel.getRoot()).add(tNode);
            // Only fields whose name matches the table's field pattern get a child node; a table
            // whose fields all fail the pattern still appears, with no children.
            FieldDescEntry[] fields = ((TableDescEntry) node).getFieldDescEntries();
            for (int i = 0; i < fields.length; i++)
                if (RegExpUtil.matches(((TableDescEntry) node).getFieldPattern(), fields[i].getFieldDescriptor().getName()))
                {
                    tNode.add(new DefaultMutableTreeNode(fields[i]));
                }
        }

        // reload notifies the JTree that the whole structure changed; without it the tree keeps
        // showing the old nodes.
        m_pFieldTreeModel.reload();
    }

    public void initPane()
    {
        // Guard so that repeated calls do not rebuild the panels or register another refresh
        // listener with the service.
        if (m_pContentPane != null)
            return;
        m_pContentPane = new JPanel();
        m_pFieldPropertiesPanel = new FieldPropertiesPanel(m_pProjectContext);
        m_pFieldPropertiesPanel.setVisible(false);
        m_pTablePropertiesPanel = new TablePropertiesPanel(m_pProjectContext);
        m_pTablePropertiesPanel.setVisible(false);
        ActionListenerServiceProvider alsp = (ActionListenerServiceProvider)Services.getServiceProvider("ActionListenerServiceProvider");
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                refreshFieldTree();
            }
        };
        // Registered once per pane: any action this provider dispatches rebuilds the tree,
        // whatever its command.
        alsp.registerActionListener(al);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Tables");
        m_pFieldTreeModel = new DefaultTreeModel(root);
        m_pFieldTree = new JTree(m_pFieldTreeModel);
        m_pFieldTree.setCellRenderer(new JDBCCellRenderer());
        m_pFieldTree.setShowsRootHandles(true);
        m_pFieldTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_pFieldTree.getLastSelectedPathComponent();
                // Null when the selection is cleared, for example after refreshFieldTree removes
                // the selected node.
                if (node == null)
                {
                    return;
                }
                Object nodeData = node.getUserObject();
                // Table nodes show the table panel, field nodes the field panel, and the String
                // root node hides both.
                if (nodeData instanceof TableDescEntry)
                {
                    m_pFieldPropertiesPanel.setVisible(false);
                    m_pTablePropertiesPanel.setVisible(true);
                    m_pTablePropertiesPanel.init((TableDescEntry) nodeData);
                } else if (nodeData instanceof FieldDescEntry)
                {
                    m_pFieldPropertiesPanel.setVisible(true);
                    m_pTablePropertiesPanel.setVisible(false);
                    m_pFieldPropertiesPanel.init((FieldDescEntry) nodeData);
                } else
                {
                    m_pFieldPropertiesPanel.setVisible(false);
                    m_pTablePropertiesPanel.setVisible(false);
                }
                // Showing or hiding a child does not relayout its containers by itself, so both
                // panels are invalidated and refreshed, letting the panel that is now visible get
                // its space.
                m_pContentPane.repaint();
                m_pPropertyPanel.repaint();
                m_pContentPane.invalidate();
                m_pContentPane.updateUI();
                m_pPropertyPanel.invalidate();
                m_pPropertyPanel.updateUI();
            }
        });

        JScrollPane scrollbar = new JScrollPane(m_pFieldTree);
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JLabel cptLabel = new JLabel(UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.field.caption")));
        cptLabel.setAlignmentX(2.0F);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill= GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(cptLabel, c);
        m_pContentPane.setLayout(gridbag);
        m_pContentPane.add(cptLabel);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        JSplitPane lowerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        lowerPanel.setOneTouchExpandable(true);
        gridbag.setConstraints(lowerPanel, c);
        m_pContentPane.add(lowerPanel);

        // sBox is first given grid constraints and added to the content pane, but adding it to the
        // split pane below moves it there, because a Swing component can have only one parent.
        m_pPropertyPanel = new JPanel();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0.3;
        c.fill = GridBagConstraints.BOTH;
        JScrollPane sBox= new JScrollPane(m_pPropertyPanel);
        gridbag.setConstraints(sBox, c);
        m_pContentPane.add(sBox);
        lowerPanel.add(scrollbar, JSplitPane.LEFT);
        lowerPanel.add(sBox, JSplitPane.RIGHT);

        // Starting divider position, used until resizeSplitPane can centre it.
        lowerPanel.setDividerLocation(300);
        m_pPropertyPanel.add(m_pFieldPropertiesPanel);
        m_pPropertyPanel.add(m_pTablePropertiesPanel);
    }

    /**
     * Walks the tables in order and stops at the first field whose SQL type is unknown, then
     * reports that table and field in a dialog. Returns true only when every field passes.
     */
    public boolean verifyPane()
    {
        List tables = m_pProjectContext.getTableDescList();
        List dbTypes = m_pProjectContext.getDatabaseTypes();
        Iterator it = tables.iterator();
        boolean wrongDBType = false;
        TableDescEntry entry = null;
        FieldDescEntry lastField = null;
        // The break leaves the field loop, and wrongDBType then ends the table loop, so entry and
        // lastField stay on the failing table and field.
        while (it.hasNext() && !wrongDBType)
        {
            Object o = it.next();
            if (o instanceof TableDescEntry)
            {
                entry = (TableDescEntry) o;
                for (int i = 0; i < entry.getFieldDescEntries().length; i++)
                {
                    // Non-standard types are all the types the project supports, minus
                    // ALLOWED_SQL_TYPES. A field passes if its type is in the project's database
                    // types or in that remainder; a type in neither list fails.
                    List standardSQLTypes = Arrays.asList(TypeMappingPane.ALLOWED_SQL_TYPES);
                    Set supportedNonStandardSQLTypes = m_pProjectContext.getAllSupportedDatabaseTypes();
                    supportedNonStandardSQLTypes.removeAll(standardSQLTypes);
                    if ((!dbTypes.contains(entry.getFieldDescEntries()[i].getSQLType())) && (!supportedNonStandardSQLTypes.contains(entry.getFieldDescEntries()[i].getSQLType())))
                    {
                        wrongDBType = true;
                        lastField = entry.getFieldDescEntries()[i];
                        break;
                    }
                }
            }
        }
        if (wrongDBType)
        {
            if (entry != null && lastField != null)
                JOptionPane.showMessageDialog(m_pContentPane,
                        (new StringBuffer())
                        .append(GlobalStrings.getMessage("message.wrong_db_type_not_in_list"))
                        .append("\n(")
                        .append(GlobalStrings.getMessage("label.table.caption"))
                        .append(": ")
                        .append(entry.toString()).append("\n(")
                        .append(GlobalStrings.getMessage("label.field.caption"))
                        .append(": ")
                        .append(lastField.getFieldDescriptor().getName()).append("\n(")
                        .append(GlobalStrings.getMessage("label.wrong_sql_type")).append(": ")
                        .append(lastField.getSQLType()).append(")").toString());
            else
                JOptionPane.showMessageDialog(m_pContentPane, GlobalStrings.getMessage("message.wrong_db_type_not_in_list"));
        }
        return !wrongDBType;
    }

    public void savePane()
    {
    }

    public boolean performAction(ActionEvent event)
    {
        return false;
    }

    public void addChangeListener(ChangeListener listener)
    {
    }

    public void removeChangeListener(ChangeListener listener)
    {
    }

    /**
     * Only the "refresh" command rebuilds the tree; any other command is ignored.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals("refresh"))
            refreshFieldTree();
    }

}
