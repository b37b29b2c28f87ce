/*
 * Displays an EditableSQLType as read-only text with a button beside it that opens a modal
 * OK/Cancel dialog holding an SQLTypeEditorPane. Accepting the dialog stores the pane's value,
 * updates the text and notifies the registered change listeners. A call to setValue from code
 * updates the display without firing any event.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSQLType;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.ChangeListenerHelper;
import com.norsanor.ui.swing.dialog.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

public class SQLTypeEditor extends JPanel
{
  private static final long serialVersionUID = -2508242096908133056L;

  public SQLTypeEditor()
  {
    try
    {
      jbInit();
      changeHelper = new ChangeListenerHelper( this );
      btnExtended.setMargin( new Insets( 1, 1, 1, 1 ) );
      btnExtended.setIcon( ImageLoader.getImage( "com/norsanor/ibo/ide/resources/sql16.gif" ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  public void setEnabled( boolean enabled )
  {
    super.setEnabled( enabled );
    // The child components, the button and the text field, are enabled or disabled along with the
    // panel.
    UIUtils.enableChildComponents( this, enabled );
  }
  
  public void setValue( EditableSQLType value )
  {
    this.value = value;
    // A null value clears the text.
    if ( value != null )
    {
      lblType.setText( value.getType() );
    }
    else
    {
      lblType.setText( null );
    }
  }

  public EditableSQLType getValue()
  {
    return value;
  }

  public void addChangeListener( ChangeListener listener )
  {
    changeHelper.addChangeListener( listener );
  }

  public void removeChangeListener( ChangeListener listener )
  {
    changeHelper.removeChangeListener( listener );
  }

  private EditableSQLType value;

  private ChangeListenerHelper changeHelper;

  private BorderLayout mainLayout = new BorderLayout();
  private JButton btnExtended = new JButton();
  private JTextField lblType = new JTextField();

  private void jbInit() throws Exception
  {
    setLayout( mainLayout );
    btnExtended.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        btnExtended_actionPerformed( e );
      }
    } );
    mainLayout.setHgap( 4 );
    // The field cannot be edited, so the shown type changes only through the dialog or through
    // setValue.
    lblType.setEditable( false );
    add( btnExtended, BorderLayout.EAST );
    add( lblType, BorderLayout.CENTER );
  }

  /**
   * The dialog pane starts from the editor's current value.
   */
  private void btnExtended_actionPerformed( ActionEvent e )
  {
    BasicDialog dlg = BasicDialog.create( this, null, BasicDialog.MODE_OK_CANCEL );
    SQLTypeEditorPane pane = new SQLTypeEditorPane();
    pane.setValue( getValue() );
    dlg.setUserPane( pane );
    // Cancel leaves the value untouched and notifies no listener; only OK stores the pane's value
    // and fires one change event.
    if ( dlg.showModal() == BasicDialog.RESULT_OK )
    {
      setValue( pane.getValue() );
      changeHelper.fireChangeEvent();
    }
  }

}
