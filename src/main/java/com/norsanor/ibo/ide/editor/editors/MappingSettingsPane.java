/*
 * Lets a settings pane report which mapping type it serves and accept the mapping to edit.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ui.swing.dialog.DialogPane;

public interface MappingSettingsPane extends DialogPane
{
    public String getMappingName();

    public void setValue( EditableMapping value );
}
