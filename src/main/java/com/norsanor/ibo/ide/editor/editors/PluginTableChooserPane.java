/*
 * Lets the user pick one cached database table, or one field of a table, from a tree that
 * JDBCCacheTreeModel builds over a project's cached tables. Because the root is hidden, a
 * selection path runs root, then table, then optionally field, and getSelectedTable and
 * getSelectedField read the path by position. verifyPane allows the dialog to accept only when
 * something is selected.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.editor.JDBCCacheTreeModel;
import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.provider.project.IboProject;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class PluginTableChooserPane extends DefaultDialogPane
{
  private static final long serialVersionUID = 7184596142140908833L;
  
  public PluginTableChooserPane()
  {
    this( null );
  }
  
  public PluginTableChooserPane( IboProject project  )
  {
    // Without a project a new IBOProject is created, so the tree model is built from that
    // project's cached tables instead of being called on null.
    if ( project == null )
    {
      project = new IBOProject();
    }
    try
    {
      setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
      model = new JDBCCacheTreeModel( project.getCachedTables() );
      treTables.setModel( model );
      treTables.setCellRenderer( new TreeEntryCellRenderer() );
      treTables.getSelectionModel().setSelectionMode( javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION );
      // Any exception here is printed and swallowed, which leaves the pane partly built.
      jbInit();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
  
  public Dimension getPreferredSize()
  {
    return new Dimension( 350, 400 );
  }
  
  public String getTitle()
  {
    return Strings.getString( getClass(), "title" );
  }

  public boolean verifyPane()
  {
    return !treTables.isSelectionEmpty();
  }
  
  public CachedTable getSelectedTable()
  {
    TreePath path = treTables.getSelectionPath();
    // A path of two components is a table node, and a path of three is a field under a table.
    // Component 1 is still the table in that case, so a selected field also yields its table.
    if ( path != null && path.getPathCount() >= 2 )
    {
      return ((JDBCCacheTreeModel.TableEntry)path.getPathComponent( 1 ))
        .getTable();
    }
    return null;
  }
  
  public CachedField getSelectedField()
  {
    TreePath path = treTables.getSelectionPath();
    // Only a path of exactly three components, a field node, returns a field; a selected table
    // gives null.
    if ( path != null && path.getPathCount() == 3 )
    {
      return ((JDBCCacheTreeModel.FieldEntry)path.getPathComponent( 2 ))
        .getField();
    }
    return null;
  }
  
  private JDBCCacheTreeModel model;
  private BorderLayout mainLayout = new BorderLayout();
  private JScrollPane scrTables = new JScrollPane();
  private JTree treTables = new JTree();
  
  private void jbInit() throws Exception
  {
    setLayout( mainLayout );
    treTables.setRootVisible( false );
    treTables.setShowsRootHandles( true );
    add( scrTables, BorderLayout.CENTER );
    scrTables.getViewport().add( treTables, null );
  }
}
