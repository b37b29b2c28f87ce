/*
 * Drives the exchange operation property editor in the order a property sheet uses: setValue with
 * the operation, setValue with the raw typed string, then setAsText. The first test checks that
 * the same operation object survives, renamed to the trimmed class name and keeping its
 * properties. The second test checks that blank text clears the value and shows an empty string.
 */
package com.norsanor.ibo.ide.editor.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation;

import org.junit.jupiter.api.Test;

/**
 * The exchange operation cell: the property sheet passes the typed text as value before it
 * commits it with setAsText.
 */
class ExchangeOperationPropertyEditorTest {

    @Test
    void typedClassNameRenamesTheOperationAndKeepsItsProperties() {
        EditableExchangeOperation operation = new EditableExchangeOperation();
        operation.setClassName("shop.OldExchange");
        operation.getProperties().setProperty("unit", "cent");
        ExchangeOperationPropertyEditor editor = new ExchangeOperationPropertyEditor();
        editor.setValue(operation);
        assertEquals("shop.OldExchange", editor.getAsText());

        // While the typed string is the value, getAsText returns it untrimmed; the trimming only
        // shows in the class name after setAsText.
        editor.setValue(" shop.NewExchange");
        assertEquals(" shop.NewExchange", editor.getAsText());
        editor.setAsText(" shop.NewExchange");

        // assertSame checks that the operation is renamed in place rather than replaced, which is
        // why its "unit" property is still there.
        assertSame(operation, editor.getValue());
        assertEquals("shop.NewExchange", operation.getClassName());
        assertEquals("cent", operation.getProperties().getProperty("unit"));
    }

    @Test
    void blankTextRemovesTheOperation() {
        ExchangeOperationPropertyEditor editor = new ExchangeOperationPropertyEditor();
        editor.setValue(new EditableExchangeOperation());
        // Text made only of spaces counts as blank, so the value becomes null and the shown text
        // becomes empty.
        editor.setAsText("  ");
        assertNull(editor.getValue());
        assertEquals("", editor.getAsText());
    }
}
