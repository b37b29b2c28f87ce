/*
 * Fills the direct-mapping settings pane from an EditableField rather than from a mapping. The
 * field's database table, field name and SQL type are copied into a new EditableDirectMapping that
 * becomes the pane's value, and the field itself is kept for getEditableField.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableDirectMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableField;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;

public class ReusableDirectMappingSettingsPane extends DirectMappingSettingsPane
{
  private static final long serialVersionUID = 1471300859898855738L;

  public ReusableDirectMappingSettingsPane()
  {
    super();
  }

  /**
   * newEditableFieldValue must not be null, since its getters are called without a check.
   */
  public void setValue( EditableField newEditableFieldValue )
  {
    this.editableFieldValue = newEditableFieldValue;
    
    EditableDirectMapping edm = new EditableDirectMapping();
    edm.setFieldName( newEditableFieldValue.getDbFieldName() );
    edm.setTableName( newEditableFieldValue.getDbTableName() );
    edm.setSqlType( newEditableFieldValue.getSQLType() );
    
    this.value = edm;
    // updating is raised only while the inherited text fields and SQL editor are filled from the
    // new mapping.
    updating = true;
    txtTableName.setText( value.getTableName() );
    txtFieldName.setText( value.getFieldName() );
    sqlEditor.setValue( value.getSqlType() );
    updating = false;
  }
  
  public EditableDirectMapping getValue()
  {
    return this.value;
  }

  public EditableField getEditableField()
  {
    return this.editableFieldValue;
  }
  
  /**
   * Which setValue runs is chosen at compile time from the argument's declared type.
   */
  public void setValue( EditableMapping editableMapping )
  {
    super.setValue( editableMapping );
  }

  private EditableField editableFieldValue;
}
