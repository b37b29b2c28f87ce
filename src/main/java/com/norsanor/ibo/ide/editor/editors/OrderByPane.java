/*
 * Shows a modal OK/Cancel dialog for editing the ordered list of entries in an OrderByStatement.
 * The static show method loads the statement into a new pane, whose table is backed by an
 * OrderByTableModel that keeps its own working list of entries. The five buttons act on that
 * model, using the table's single selected row where they need one. Only when the dialog returns
 * OK is a new statement built from the model's rows and its entries written into the caller's
 * statement; on Cancel that write is skipped.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.OrderByStatement;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class OrderByPane extends DefaultDialogPane
{
  private static final long serialVersionUID = 5688554834514123852L;

  /**
   * Returns true only after OK, once the entries have been set on the given statement from
   * getValue, which builds a new statement from the model's current rows. On Cancel or any other
   * result the statement's entries are not set and false is returned. Auto-packing is switched off
   * and the size set to 400 by 350 before the dialog is shown modally.
   */
  public static boolean show( Component parent, OrderByStatement statement )
  {
    OrderByPane pane = new OrderByPane();
    pane.setValue( statement );
    BasicDialog dlg = BasicDialog.create( parent, null, BasicDialog.MODE_OK_CANCEL );
    dlg.setUserPane( pane );
    dlg.setAutoPack( false );
    dlg.setSize( 400, 350 );
    if ( dlg.showModal() == BasicDialog.RESULT_OK )
    {
      statement.setEntries( pane.getValue().getEntries() );
      return true;
    }
    return false;
  }
  
  /**
   * jbInit runs first and sets bracketed placeholder texts, which are then replaced by localized
   * texts looked up by key for this class. A model over a statement made with the no-argument
   * constructor is installed, so the table has a model even before setValue is called. Any
   * exception is printed and swallowed, which leaves a partly built pane.
   */
  public OrderByPane()
  {
    try
    {
      jbInit();
      setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
      
      btnAdd.setText( Strings.getString( getClass(), "btnAdd.text" ) );
      btnDelete.setText( Strings.getString( getClass(), "btnDelete.text" ) );
      btnDeleteAll.setText( Strings.getString( getClass(), "btnDeleteAll.text" ) );
      btnMoveUp.setText( Strings.getString( getClass(), "btnMoveUp.text" ) );
      btnMoveDown.setText( Strings.getString( getClass(), "btnMoveDown.text" ) );
      
      model = new OrderByTableModel( new OrderByStatement() );
      tblEntries.setModel( model );
      // Single selection makes getSelectedRow the one row that the Delete, Move Up and Move Down
      // handlers act on.
      tblEntries.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  public String getTitle()
  {
    return Strings.getString( getClass(), "title" );
  }
  
  /**
   * Replaces the model with a new one built from the given statement and attaches it to the table,
   * so the rows of the previous model are dropped.
   */
  public void setValue( OrderByStatement statement )
  {
    model = new OrderByTableModel( statement );
    tblEntries.setModel( model );
  }
  
  /**
   * Builds a new statement from the model's current rows on each call.
   */
  public OrderByStatement getValue()
  {
    return model.getStatement();
  }
  
  /**
   * Replaced as a whole by setValue rather than updated in place.
   */
  private OrderByTableModel model;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JScrollPane scrEntries = new JScrollPane();
  private JTable tblEntries = new JTable();
  private JButton btnAdd = new JButton();
  private JButton btnDelete = new JButton();
  private JButton btnDeleteAll = new JButton();
  private JButton btnMoveUp = new JButton();
  private JButton btnMoveDown = new JButton();
  private JLabel lblDummy = new JLabel();
  
  private void jbInit() throws Exception
  {
    setLayout( gridBagLayout1 );
    btnAdd.setText( "[Add]" );
    btnAdd.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnAdd_actionPerformed(e);
      }
    } );
    btnDelete.setText( "[Delete]" );
    btnDelete.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnDelete_actionPerformed(e);
      }
    } );
    btnDeleteAll.setText( "[Delete All]" );
    btnDeleteAll.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnDeleteAll_actionPerformed(e);
      }
    } );
    btnMoveUp.setText( "[Move Up]" );
    btnMoveUp.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnMoveUp_actionPerformed(e);
      }
    } );
    btnMoveDown.setText( "[Move Down]" );
    btnMoveDown.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnMoveDown_actionPerformed(e);
      }
    } );
    // The table spans rows 0 to 5 of column 0 and takes all extra width and height; the buttons
    // sit in column 1 at rows 0, 1, 2, 4 and 5.
    add( scrEntries, new GridBagConstraints( 0, 0, 1, 6, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
    scrEntries.getViewport().add( tblEntries, null );
    add( btnAdd, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 2, 2, 0 ), 0, 0 ) );
    add( btnDelete, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ) );
    add( btnDeleteAll, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ) );
    add( btnMoveUp, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 0 ), 0, 0 ) );
    add( btnMoveDown, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 0, 0 ), 0, 0 ) );
    // The empty label fills row 3 with a vertical weight of 1.0, so it takes the spare height in
    // the button column; Add, Delete and Delete All stay at the top and Move Up and Move Down are
    // pushed to the bottom.
    add( lblDummy, new GridBagConstraints( 1, 3, 1, 1, 0.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
  }

  private void btnAdd_actionPerformed( ActionEvent e )
  {
    model.add();
  }

  private void btnDelete_actionPerformed( ActionEvent e )
  {
    // getSelectedRow gives -1 when nothing is selected, so this guard makes Delete do nothing
    // then; both move handlers use the same check.
    int idx = tblEntries.getSelectedRow();
    if ( idx >= 0 )
    {
      model.delete( idx );
    }
  }

  private void btnDeleteAll_actionPerformed( ActionEvent e )
  {
    model.clear();
  }

  private void btnMoveUp_actionPerformed( ActionEvent e )
  {
    // A Move Up on row 0 gets past this guard but is ignored inside moveUp itself.
    int idx = tblEntries.getSelectedRow();
    if ( idx >= 0 )
    {
      model.moveUp( idx );
    }
  }

  private void btnMoveDown_actionPerformed(ActionEvent e)
  {
    int idx = tblEntries.getSelectedRow();
    if ( idx >= 0 )
    {
      model.moveDown( idx );
    }
  }
}
