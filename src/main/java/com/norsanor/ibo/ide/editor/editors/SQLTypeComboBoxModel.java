/*
 * Supplies the registered SQL type names, sorted, as the items of a combo box, and holds the
 * selected item separately.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;

import java.util.Arrays;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SQLTypeComboBoxModel extends AbstractListModel implements ComboBoxModel
{
  private static final long serialVersionUID = 3288632934837418663L;

  public SQLTypeComboBoxModel()
  {
    // sqlNames has already been set by its field initializer when this runs, and the array is
    // sorted in place.
    Arrays.sort( sqlNames );
  }

  public int getSize()
  {
    return sqlNames.length;
  }

  public Object getElementAt( int index )
  {
    return sqlNames[index];
  }

  public void setSelectedItem( Object anItem )
  {
    selectedItem = (String)anItem;
    // The index range -1 to -1 is the Swing signal that the selection changed rather than the
    // items.
    fireContentsChanged( this, -1, -1 );
  }

  public Object getSelectedItem()
  {
    return selectedItem;
  }
  
  private String [] sqlNames = SQLType.getRegisteredSQLTypeNames();
  private String selectedItem;
}
