/*
 * Shows the properties of an arbitrary object as a two-column name and value table inside a scroll
 * pane, leaving the reading and writing of those properties to an ObjectEditorTableModel.
 * setEditedObject first cancels any cell edit in progress and then points the model at the new
 * object. A static block registers editors for String, boolean and Boolean with
 * PropertyEditorManager, so these types get the library's own editors.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ide.objectedit.BooleanObjectPropertyEditor;
import com.norsanor.ide.objectedit.BooleanPropertyEditor;
import com.norsanor.ide.objectedit.NameTableCellRenderer;
import com.norsanor.ide.objectedit.ObjectEditorTable;
import com.norsanor.ide.objectedit.ObjectEditorTableModel;
import com.norsanor.ide.objectedit.StringPropertyEditor;
import com.norsanor.ide.objectedit.ValueTableCellRenderer;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.BorderLayout;
import java.beans.PropertyEditorManager;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class PluginObjectEditor extends DefaultDialogPane
{
  private static final long serialVersionUID = 2966435882708318585L;

  /**
   * jbInit runs first and only adds the empty scroll pane. The table is created afterwards and
   * then placed in the viewport, because tblEditors is still null while jbInit runs. Column 0 gets
   * the name renderer and column 1 the value renderer. Exceptions are printed and swallowed.
   */
  public PluginObjectEditor()
  {
    try
    {
      jbInit();
      tableModel = new ObjectEditorTableModel();
      tblEditors = new ObjectEditorTable( tableModel );
      TableColumn nameColumn = tblEditors.getColumnModel().getColumn( 0 );
      nameColumn.setCellRenderer( new NameTableCellRenderer() );
      TableColumn valueColumn = tblEditors.getColumnModel().getColumn( 1 );
      valueColumn.setCellRenderer( new ValueTableCellRenderer() );
      scrEditors.getViewport().add( tblEditors, null );
      tblEditors.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  public void setEditedObject( Object editedObject )
  {
    // An open cell editor is cancelled rather than stopped, so its pending input is discarded
    // instead of being written into the object that was being edited.
    if ( tblEditors.isEditing() )
    {
      TableCellEditor editor = tblEditors.getCellEditor();
      if ( editor != null )
      {
        editor.cancelCellEditing();
      }
    }
    tableModel.setEditedObject( editedObject );
  }
  
  public Object getEditedObject()
  {
    return tableModel.getEditedObject();
  }
  
  private ObjectEditorTableModel tableModel;
  
  private JScrollPane scrEditors = new JScrollPane();
  private ObjectEditorTable tblEditors;
  private BorderLayout mainLayout = new BorderLayout();
  
  private void jbInit() throws Exception
  {
    setLayout( mainLayout );
    add( scrEditors, BorderLayout.CENTER );
  }

  /**
   * Runs once when the class loads. It registers editors with PropertyEditorManager for the whole
   * JVM, not just this pane.
   */
  static
  {
    PropertyEditorManager.registerEditor( String.class, StringPropertyEditor.class );
    PropertyEditorManager.registerEditor( boolean.class,
        BooleanPropertyEditor.class );
    PropertyEditorManager
        .registerEditor( Boolean.class,
            BooleanObjectPropertyEditor.class );
  }
}
