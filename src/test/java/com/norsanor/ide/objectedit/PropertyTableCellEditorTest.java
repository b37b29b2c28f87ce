/*
 * Exercises StringTableCellEditor the way a JTable drives it: one editor instance returns a panel
 * whose first child is a JTextField and whose second child is the button that opens the property
 * editor's custom editor. The first test reuses the editor for a second row. The others go through
 * confirmTheCustomEditor, which starts editing on the event thread, clicks that button, then polls
 * until the table stops editing. While it polls, it answers any shown BasicDialog by filling its
 * text fields and clicking its "ok" buttons. The two dialog tests are skipped without a display.
 */
package com.norsanor.ide.objectedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.editor.editors.ExchangeOperationPropertyEditor;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation;
import com.norsanor.ui.swing.dialog.BasicDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyEditorSupport;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * One cell editor used for one cell after another, as a table does with its editors.
 */
class PropertyTableCellEditorTest {

    @Test
    void editingASecondCellShowsThatCellsValue() {
        StringTableCellEditor editor = new StringTableCellEditor(new PropertyEditorSupport());
        JTable table = new JTable(2, 1);
        editor.getTableCellEditorComponent(table, "first", true, 0, 0);
        // Cancelling before the next getTableCellEditorComponent call mirrors a table ending one
        // edit before starting another; the text field must then show "second", not the stale
        // "first".
        editor.cancelCellEditing();
        Container panel = (Container) editor.getTableCellEditorComponent(table, "second", true, 1, 0);
        assertEquals("second", ((JTextField) panel.getComponent(0)).getText());
    }

    @Test
    void valueChosenInTheCustomEditorIsWrittenToTheCell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the custom editor is a dialog");
        final JTable table = new JTable(new Object[][] { { "old" } }, new Object[] { "value" });
        table.setDefaultEditor(Object.class, new StringTableCellEditor(new PropertyEditorSupport() {
            public boolean supportsCustomEditor() {
                return true;
            }

            public Component getCustomEditor() {
                // The custom editor sets the value itself, so confirming the dialog with nothing
                // typed is enough to expect "chosen" in the cell.
                setValue("chosen");
                return new JLabel();
            }
        }));
        confirmTheCustomEditor(table, null);
        assertEquals("chosen", table.getValueAt(0, 0));
    }

    @Test
    void classNameTypedInTheExchangeOperationDialogIsWrittenToTheCell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the custom editor is a dialog");
        EditableExchangeOperation operation = new EditableExchangeOperation();
        operation.setClassName("a.Old");
        final JTable table = new JTable(new Object[][] { { operation } }, new Object[] { "value" });
        table.setDefaultEditor(Object.class, new StringTableCellEditor(new ExchangeOperationPropertyEditor()));
        // type fills every JTextField in the dialog with "b.New", and the assertion reads the
        // class name back from the operation object held in the cell.
        confirmTheCustomEditor(table, "b.New");
        assertEquals("b.New", ((EditableExchangeOperation) table.getValueAt(0, 0)).getClassName());
    }

    /** Edits the cell, opens its custom editor and presses OK, after typing the text (if any) into its fields. */
    private static void confirmTheCustomEditor(JTable table, String typed) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.editCellAt(0, 0));
        final AbstractButton custom = (AbstractButton) ((Container) table.getEditorComponent()).getComponent(1);
        // Queued with invokeLater instead of invokeAndWait so the test thread stays free to poll
        // for the dialog that the click brings up.
        SwingUtilities.invokeLater(() -> custom.doClick());
        // Polls at most 100 times, 50 ms apart, about five seconds in all, and stops as soon as
        // the table is no longer editing.
        for (int i = 0; i < 100 && table.isEditing(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof BasicDialog && w.isShowing()) {
                        if (typed != null)
                            type(((BasicDialog) w).getRootPane().getContentPane(), typed);
                        press(((BasicDialog) w).getRootPane().getContentPane());
                    }
            });
        }
    }

    /**
     * Depth-first over the component tree; every JTextField found gets the same text, not only the
     * first.
     */
    private static void type(Component c, String text) {
        if (c instanceof JTextField)
            ((JTextField) c).setText(text);
        else if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                type(child, text);
    }

    /**
     * Clicks every button whose action command is "ok"; a button that does not match is still
     * searched as a container.
     */
    private static void press(Component c) {
        if (c instanceof AbstractButton && "ok".equals(((AbstractButton) c).getActionCommand()))
            ((AbstractButton) c).doClick();
        else if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                press(child);
    }
}
