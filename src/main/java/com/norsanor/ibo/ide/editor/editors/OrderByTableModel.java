/*
 * Serves the entries of an OrderByStatement to a JTable as two editable columns, a field name and
 * a descending flag, over a private working list. The constructor copies the statement's entry
 * array into that list. The add, delete, clear and move methods reshape the list and fire the
 * matching table events. getStatement builds a new statement from the list in its current row
 * order.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.OrderByStatement;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class OrderByTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 8556367094723957316L;

  public OrderByTableModel( OrderByStatement statement )
  {
    // A new ArrayList is needed because the Arrays.asList view has a fixed size and would reject
    // add, remove and clear.
    entries = new ArrayList( Arrays.asList(  statement.getEntries() ) );
  }

  @Override
  public int getColumnCount()
  {
    return 2;
  }

  @Override
  public int getRowCount()
  {
    return entries.size();
  }

  @Override
  public String getColumnName( int columnIdx )
  {
    switch ( columnIdx )
    {
    case 0: return Strings.getString( getClass(), "column.fieldName" );
    case 1: return Strings.getString( getClass(), "column.descending" );
    }
    // An index other than 0 or 1 gives null here, and likewise in getColumnClass and getValueAt.
    return null;
  }

  @Override
  public Class getColumnClass( int columnIdx )
  {
    switch ( columnIdx )
    {
    case 0: return String.class;
    case 1: return Boolean.class;
    }
    return null;
  }
  
  @Override
  public Object getValueAt( int rowIdx, int columnIdx )
  {
    OrderByStatement.Entry entry = (OrderByStatement.Entry)entries.get( rowIdx );
    // Column 1 is true only for MODE_DESCENDING, and any other mode shows as unchecked; because
    // its column class is Boolean, JTable draws it as a check box.
    switch ( columnIdx )
    {
    case 0: return entry.getFieldName();
    // mode 1 means descending
    case 1: return new Boolean( entry.getMode() == OrderByStatement.MODE_DESCENDING );
    }
    return null;
  }

  @Override
  public boolean isCellEditable( int rowIndex, int columnIndex )
  {
    // Every cell in both columns is editable.
    return true;
  }
  
  @Override
  public void setValueAt( Object aValue, int rowIdx, int columnIdx )
  {
    OrderByStatement.Entry entry = (OrderByStatement.Entry)entries.get( rowIdx );
    switch ( columnIdx )
    {
    case 0: 
    {
      String s = (String)aValue;
      // A null or empty name is stored as "?", the same placeholder that add uses, so this method
      // never stores an empty name.
      if ( !StringUtils.isEmpty( s ) )
      {
        entry.setFieldName( s );
      }
      else
      {
        entry.setFieldName( "?" );
      }
      break;
    }
    case 1:
    {
      Boolean b = (Boolean)aValue;
      // A null or false value sets MODE_ASCENDING, so only a true check stores descending.
      if ( b != null && b.booleanValue() )
      {
        entry.setMode( OrderByStatement.MODE_DESCENDING );
      }
      else
      {
        entry.setMode( OrderByStatement.MODE_ASCENDING );
      }
      break;
    }
    }
    fireTableCellUpdated( rowIdx, columnIdx );
  }

  public OrderByStatement getStatement()
  {
    // Each call builds a new statement from an array of the list's current entries in row order.
    return new OrderByStatement( (OrderByStatement.Entry[])entries.toArray( new OrderByStatement.Entry[entries.size()] ) );
  }
  
  public void add()
  {
    // New rows are appended at the end with the name "?" and mode 0.
    entries.add( new OrderByStatement.Entry( "?", 0 ) );
    int idx = entries.size()-1;
    fireTableRowsInserted( idx, idx );
  }
  
  public void delete( int idx )
  {
    // An index out of range, including -1, is ignored and fires no event.
    if ( idx >= 0 && idx < entries.size() )
    {
      entries.remove( idx );
      fireTableRowsDeleted( idx, idx );
    }
  }

  public void clear()
  {
    int size = entries.size();
    if ( size > 0 )
    {
      entries.clear();
      // One event covers every removed row, so with 3 rows it reports rows 0 to 2; an empty list
      // fires nothing.
      fireTableRowsDeleted( 0, size-1 );
    }
  }

  public void moveUp( int idx )
  {
    int size = entries.size();
    if ( size < 2 || idx <= 0 )
    {
      return;
    }
    // Swaps the row with the one above it: for idx 2, rows 1 and 2 trade places and rows 1 to 2
    // are reported as updated. Row 0, and any list of fewer than two rows, are left alone.
    Object temp = entries.get( idx - 1 );
    entries.set( idx-1, entries.get( idx ) );
    entries.set( idx, temp );
    fireTableRowsUpdated( idx-1, idx );
  }

  public void moveDown( int idx )
  {
    int size = entries.size();
    // The last row, at idx size-1, cannot move down, so with 3 rows idx 2 returns at once.
    if ( size < 2 || idx >= size-1 )
    {
      return;
    }
    Object temp = entries.get( idx + 1 );
    entries.set( idx+1, entries.get( idx ) );
    entries.set( idx, temp );
    fireTableRowsUpdated( idx, idx+1 );
  }
  
  /**
   * Raw list whose elements are OrderByStatement.Entry, cast on each read.
   */
  private List entries;
}
