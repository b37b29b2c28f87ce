/*
 * Edits JDO metadata through a tree of persistent classes and their fields, built from the
 * metadata model's JDO root. Selecting a node opens an editable wrapper for it in the object
 * editor on the right, and the preview pane below is refreshed. Model change events only set
 * needUpdate, and updateContent later rebuilds the whole tree model. Property changes from the
 * object editor set the editing flag around domChanged, so the pane's own edits do not mark the
 * tree for a rebuild. Toolbar actions add and remove class entries and toggle alphabetical
 * sorting.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.dev.BytecodeClassInfoProvider;
import com.norsanor.dev.ClassInfoProvider;
import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.ide.editor.preview.PreviewPane;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.ide.objectedit.ObjectEditor;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.TreeEntryTreeModel;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DesignEditorPane extends JPanel implements
EditorPane,
ActionTarget,
ChangeListener,
PropertyChangeListener,
TreeSelectionListener {

    private static final long serialVersionUID = 3969233103423861819L;
    /**
     * Starts as true, is flipped by sortTreeEntries and is passed to every new DesignTreeModel.
     */
    private boolean alphaSortIsEnabled = true;
    /**
     * Stays null when the model cannot supply a root, and the add and remove actions then return
     * false.
     */
    private JDORoot jdoRoot;
    private ClassInfoProvider classInfoProvider;
    /**
     * Set by stateChanged and cleared by updateContent after a rebuild.
     */
    private boolean needUpdate;
    /**
     * True only while propertyChange pushes an edit into the model.
     */
    private boolean editing;
    private ActionList actionList;
    private Action[] actions;
    private ObjectEditor objectEditor;
    private PreviewPane pnlPreview;

    public DesignEditorPane() {
        this(null);
    }

    public DesignEditorPane(MetadataEditorPane mep) {
        super();
        // Listeners, components and actions are set up only when a metadata pane is given, so the
        // no-argument constructor leaves the panel empty.
        if (mep != null) {
            try {
                // The tree and split panes are field initializers, so they already exist here even
                // though they are declared further down.
                editorPane = mep;
                // listen model changes
                mep.getModel().addChangeListener(this);
                // Class structure is read from the compiled classes on the project's full class
                // path, and DesignTreeModel resolves each class through it.
                classInfoProvider =
                    new BytecodeClassInfoProvider(mep.getProject().getFullClassPath());
                // component layout
                jbInit();
                treStructure.setCellRenderer(new TreeEntryCellRenderer());
                // With single selection, the last component of the selection path is the one node
                // the editor and preview act on.
                treStructure.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
                // tree selection
                treStructure.getSelectionModel().addTreeSelectionListener(this);
                // object editor
                objectEditor = new ObjectEditor();
                splStructure.add(objectEditor, JSplitPane.RIGHT);
                // preview pane
                pnlPreview = new PreviewPane(mep.getProjectEditor());
                splDesign.add(pnlPreview, JSplitPane.BOTTOM);
                // Nothing is selected yet, so the preview is given null.
                updatePreview();
                // actions
                actionList =
                    new ProviderUsingActionList(
                        "com/norsanor/ibo/ide/editor/resources/actions",
                        this);
                // These names must match the commands that performAction dispatches.
                actions =
                    new Action[] {
                    actionList.getAction("addClass"),
                    actionList.getAction("removeClass"),
                    actionList.getAction("sortTreeEntries")};
                splDesign.setDividerLocation(300);
                splStructure.setDividerLocation(300);
                // Built directly because needUpdate is still false.
                performUpdateContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds only if a model change has set needUpdate since the last build, so calls without a
     * pending change do nothing.
     */
    public void updateContent() {
        if (needUpdate) {
            performUpdateContent();
            needUpdate = false;
        }
    }

    public Action[] getActions() {
        return actions;
    }

    public void stateChanged(ChangeEvent e) {
        // Events from other sources, and those raised by this pane's own edits, are ignored.
        if ((e.getSource() == editorPane.getModel()) && (!editing)) {
            needUpdate = true;
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource() instanceof EditableClass
            || (e.getSource() instanceof EditableField)) {
            // The flag must be set before domChanged and cleared after it, so that the change
            // event this causes does not set needUpdate.
            editing = true;
            editorPane.getModel().domChanged();
            updatePreview();
            editing = false;
        }
    }

    /**
     * A fresh editable wrapper is created on each selection, with this pane as its listener. If
     * the class is missing from the JDO root, the editor keeps its previous object, but the
     * preview is refreshed either way.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() == treStructure.getSelectionModel()) {
            Object sel = getSelectedNode();
            if ((jdoRoot != null) && (sel instanceof ClassDesignNode)) {
                String fullClassName = ((ClassDesignNode) sel).getFullClassName();
                JDOClass jdoClass = jdoRoot.findClassEntry(fullClassName);
                if (jdoClass != null) {
                    EditableClass editableClass = new EditableClass(jdoClass);
                    editableClass.addPropertyChangeListener(this);
                    objectEditor.setEditedObject(editableClass);
                }
            } else if ((jdoRoot != null) && (sel instanceof FieldDesignNode)) {
                String fullClassName = ((FieldDesignNode) sel).getClassNode().getFullClassName();
                String fieldName = ((FieldDesignNode) sel).getFieldName();
                JDOClass jdoClass = jdoRoot.findClassEntry(fullClassName);
                if (jdoClass != null) {
                    EditableField editableField = new EditableField(jdoClass, fieldName);
                    editableField.addPropertyChangeListener(this);
                    objectEditor.setEditedObject(editableField);
                }
            } else {
                objectEditor.setEditedObject(null);
            }
            updatePreview();
        }
    }

    public boolean performAction(String command) {
        if (command.equals("addClass"))
            return addClass();
        if (command.equals("removeClass"))
            return removeClass();
        if (command.equals("sortTreeEntries"))
            return sortTreeEntries();
        // Unknown commands report false.
        return false;
    }

    public void layoutEditorPaneButtons() {
    }

    // Action targets
    public boolean addClass() {
        if (jdoRoot == null)
            return false;
        // The map carries the package filter into the chooser and carries the chosen name back out
        // under "selectedClassName".
        Map properties = new HashMap();
        properties.put("packageNames", DialogServiceProvider.NO_PUBLIC_NORSANOR_PACKAGES);
        if (Services.getDialogService().showClassChooser(this, properties)) {
            String newClassName = (String) properties.get("selectedClassName");
            if (newClassName == null)
                return false;
            else {
                // Classes in the default package are refused.
                if (!DevUtils.hasPackage(newClassName)) {
                    Services.getDialogService().showInformationDialog(
                        this,
                        Strings.getString(getClass(), "message.classMustHavePackage"));
                    return false;
                } else if (jdoRoot.findClassEntry(newClassName) != null) {
                    Services.getDialogService().showInformationDialog(
                        this,
                        Strings.getString(getClass(), "message.classAlreadySpecified"));
                    return false;
                } else {
                    try {
                        // The entry is added first, then the model is notified, then the tree is
                        // rebuilt if the notification flagged a change.
                        jdoRoot.addClassEntry(newClassName);
                        editorPane.getModel().domChanged();
                        updateContent();
                        return true;
                    } catch (MetadataException ex) {
                        Services.getDialogService().showErrorDialog(
                            this,
                            Strings.getString(getClass(), "message.addClassError"),
                            ex);
                        return false;
                    }
                }
            }
        } else
            return false;

    }

    public boolean removeClass() {
        if (jdoRoot == null)
            return false;
        Object sel = getSelectedNode();
        // Only class nodes can be removed; a selected field node or an empty selection returns
        // false.
        if (!(sel instanceof ClassDesignNode))
            return false;
        String fullClassName = ((ClassDesignNode) sel).getFullClassName();

        int res =
            Services.getDialogService().showConfirmDialog(
                this,
                Strings.getString(getClass(), "message.removeClassQuery"));
        // the dialog service reports a confirmed query as 1
        if (res == DialogServiceProvider.RESULT_YES) {
            jdoRoot.removeClassEntry(fullClassName);
            editorPane.getModel().domChanged();
            updateContent();
            return true;
        } else
            return false;
    }

    public boolean sortTreeEntries() {

        // The flag flips even when the call then returns false during an edit.
        alphaSortIsEnabled = !alphaSortIsEnabled;
        if (!editing) {
            // Forces a rebuild because sorting changes the tree even though the model itself is
            // unchanged.
            needUpdate = true;
            updateContent();
            // The icon shows the new state: the enabled image after switching sorting on, the
            // disabled image after switching it off.
            if (alphaSortIsEnabled)
                actionList.getAction("sortTreeEntries").putValue(
                    Action.SMALL_ICON,
                    ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_enabled.gif"));
            else
                actionList.getAction("sortTreeEntries").putValue(
                    Action.SMALL_ICON,
                    ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_disabled.gif"));
            return true;
        }

        return false;
    }

    private void performUpdateContent() {
        // Cleared first so that a failure below leaves it null.
        jdoRoot = null;
        try {
            jdoRoot = editorPane.getModel().getJDORoot();
        } catch (Exception ex) {
            // On failure the tree shows just the error as a visible, expanded root.
            treStructure.setModel(new TreeEntryTreeModel(new ErrorTreeNode(ex)));
            treStructure.setRootVisible(true);
            UIUtils.expandJTree(treStructure);
            return;
        }
        treStructure.setModel(
            new DesignTreeModel(jdoRoot, classInfoProvider, alphaSortIsEnabled));
        // The synthetic root stays hidden and the tree is expanded with a depth of 1.
        treStructure.setRootVisible(false);
        UIUtils.expandJTree(treStructure, 1);
    }

    private void updatePreview() {
        pnlPreview.updateContent(getSelectedNode());
    }

    /**
     * Returns null when nothing is selected.
     */
    private Object getSelectedNode() {
        TreePath path = treStructure.getSelectionPath();
        if (path != null)
            return path.getLastPathComponent();
        else
            return null;
    }

    // UI Components
    private MetadataEditorPane editorPane;
    private BorderLayout theLayout = new BorderLayout();
    private JSplitPane splDesign = new JSplitPane();
    private JScrollPane scrStructure = new JScrollPane();
    private JTree treStructure = new JTree();
    private JSplitPane splStructure = new JSplitPane();

    /**
     * Builds a vertical split whose top half is a horizontal split holding the tree on the left;
     * the constructor later adds the object editor on the right and the preview at the bottom.
     */
    private void jbInit() throws Exception {
        setLayout(theLayout);
        splDesign.setOrientation(JSplitPane.VERTICAL_SPLIT);
        treStructure.setRootVisible(false);
        treStructure.setShowsRootHandles(true);
        add(splDesign, BorderLayout.CENTER);
        splStructure.add(scrStructure, JSplitPane.LEFT);
        splDesign.add(splStructure, JSplitPane.TOP);
        scrStructure.getViewport().add(treStructure, null);
        splDesign.setDividerSize(2);
        splStructure.setDividerSize(2);
    }

    public Component add(Component comp) {
        return (super.add(comp));
    }
}
