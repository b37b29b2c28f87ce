package com.norsanor.ide.objectedit;

import com.norsanor.ibo.ide.D;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that supports PropertyEditor interface.
 */
public abstract class PropertyTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	/**
	 * Static listener that holds its owning editor; a click on the custom button opens the custom
	 * editor dialog.
	 */
	private static class CustomButtonActionListener implements ActionListener {
		private PropertyTableCellEditor editor;

		public CustomButtonActionListener(PropertyTableCellEditor editor) {
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e) {
			editor.showCustomEditor();
		}
	}

	/**
	 * Puts the editor component in the center and, when given, the custom button at the east edge,
	 * with no gaps between them.
	 */
	private static class EditorPanel extends JPanel {
		private static final long serialVersionUID = 8810669385047586499L;

		private JComponent editorComponent;

		public EditorPanel(JComponent editorComponent, JButton customButton) {
			super();
			setLayout(new BorderLayout(0, 0));

			this.editorComponent = editorComponent;
			add(editorComponent, BorderLayout.CENTER);
			if (customButton != null)
				add(customButton, BorderLayout.EAST);
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Overridden to transfer focus on editor component.
		 */
		@Override
		public void requestFocus() {
			// Forwards focus to the inner field so that typing after the table focuses the panel
			// goes to the field; the panel takes focus itself only when the field refuses focus
			// requests.
			if (editorComponent.isRequestFocusEnabled())
				editorComponent.requestFocus();
			else
				super.requestFocus();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isFocusOwner() {
			// Counts as focused when the inner component has focus, so focus checks on the panel
			// still hold while the field is being edited.
			return editorComponent.isFocusOwner() || super.isFocusOwner();
		}
	}

	private PropertyEditor propertyEditor;
	private EditorPanel editorPanel;

	/**
	 * Creates new instance of cell editor.
	 */
	public PropertyTableCellEditor(PropertyEditor propertyEditor) {
		super();

		this.propertyEditor = propertyEditor;
		initServices();
	}

	/**
	 * Initialize embedded services
	 * 
	 */
	private void initServices() {
		// Method stub

	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Overriden to return property editor value
	 */
	public Object getCellEditorValue() {
		if (D.debugIBO_IDE) {
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + changed);
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + getPropertyEditor().getValue());
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + "..getCellEditorValue");
		}
		return getPropertyEditor().getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stopCellEditing() {

		// An unchanged edit is cancelled instead of stopped, so listeners get editingCanceled and
		// no value is written back; true is returned anyway, so editing always ends.
		if (changed) {
			return super.stopCellEditing();
		} else {
			cancelCellEditing();
			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// The panel is built on the first call and reused for every later cell; its background
		// comes from the table given on that first call.
		JComponent editorComponent = getEditorComponent(table, value);
		if (editorPanel == null) {
			editorPanel = createEditorPanel(editorComponent);
			editorPanel.setBackground(table.getBackground());
		}
		// Each edit session starts unchanged, so stopCellEditing cancels unless setChanged(true)
		// is called or a custom dialog returns 1.
		changed = false;
		return editorPanel;
	}

	/**
	 * Returns property editor of this cell editor.
	 * 
	 * @return Property editor
	 */
	protected PropertyEditor getPropertyEditor() {
		return propertyEditor;
	}

	/**
	 * Set by subclasses on user input and by showCustomEditor; stopCellEditing reads it to choose
	 * between commit and cancel.
	 */
	private boolean changed;

	protected void setChanged(boolean value) {
		changed = value;
	}

	protected boolean isChanged() {

		if (D.debugIBO_IDE) {
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] " + "Property table cell editor ischanged");

			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + changed);
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + getPropertyEditor().getValue());
			D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] \t" + "..ischanged");
		}
		return changed;
	}

	/**
	 * <p>
	 * This method returns component for editing table cell value. The component
	 * returned usually is a field that can handle value that this property
	 * editor supports.
	 * </p>
	 * <p>
	 * For example, if simple property supports list of possible values, this
	 * method should return editable combo box if list is small enough.
	 * </p>
	 * <p>
	 * If simple property edits text, this method should return editable text
	 * field.
	 * </p>
	 * <p>
	 * This simple property is the base class for components that embed a
	 * supplied component within an additional "custom editor" button, that
	 * invokes the custom editor.
	 * </p>
	 * 
	 * @param table
	 *            Table where cell exists
	 * @param value
	 *            Cell value
	 * @return Component used to edit table cell
	 */
	protected abstract JComponent getEditorComponent(JTable table, Object value);

	/**
	 * Creates panel that contains editor component and custom editor button.
	 * 
	 * @param editorComponent
	 * @return panel that contains editor component and custom editor
	 */
	private EditorPanel createEditorPanel(JComponent editorComponent) {
		// The button is added only when the property editor supports a custom editor.
		if (propertyEditor.supportsCustomEditor())
			return new EditorPanel(editorComponent, createCustomButton());
		else
			return new EditorPanel(editorComponent, null);
	}

	/**
	 * Creates custom editor button. Button is rendered using "dialog16.gif" image
	 * and notifies editor when to show custom editor.
	 * 
	 * @return custom editor button
	 */
	private JButton createCustomButton() {
		JButton customButton = new JButton(ImageLoader.getImage("com/norsanor/ui/icons/dialog16.gif")); //$NON-NLS-1$
		customButton.setMargin(new Insets(1, 1, 1, 1));
		// Clicking the button does not take focus from the editor component.
		customButton.setRequestFocusEnabled(false);
		customButton.addActionListener(new CustomButtonActionListener(this));
		return customButton;
	}

	/**
	 * Shows custom property editor. This method creates modal dialog for custom
	 * property editor and sets editor component as user component of this
	 * dialog. If custom property editor created changes property values, cell
	 * editor parent is notified about that.
	 */
	private void showCustomEditor() {

		// No dialog opens when the property editor supplies no custom component.
		Component customEditor = getPropertyEditor().getCustomEditor();
		if (customEditor != null) {
			BasicDialog dlg = BasicDialog.create(editorPanel, Strings.getString("com/norsanor/ide/objectedit/PropertyTableCellEditor", PropertyTableCellEditor.class, "customEditor.title"), BasicDialog.MODE_OK_CANCEL); //$NON-NLS-1$ //$NON-NLS-2$
			CustomEditorContainer pane = new CustomEditorContainer(customEditor);
			pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			dlg.setUserPane(pane);

			// Only a result of 1 commits; changed is forced to true first so that stopCellEditing
			// commits instead of cancelling. Any other result cancels. The editor component is
			// loaded with the value chosen in the dialog first, so a subclass that commits what its
			// component shows commits that value.
			if (dlg.showModal() == BasicDialog.RESULT_OK) {
				changed = true;
				getEditorComponent((JTable) editorPanel.getParent(), getPropertyEditor().getValue());
				stopCellEditing();
			} else {
				cancelCellEditing();
			}

		}
	}
}
