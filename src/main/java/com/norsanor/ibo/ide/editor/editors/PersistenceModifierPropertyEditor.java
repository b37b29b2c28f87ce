/*
 * Lets a property sheet edit a JDO field persistence modifier as text, with a bracketed localized
 * tag standing for no value.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;

import java.beans.PropertyEditorSupport;

public class PersistenceModifierPropertyEditor extends PropertyEditorSupport
{
  public void setAsText( String text ) throws IllegalArgumentException
  {
    // text must not be null, since equals is called on it; the tag maps to null, and any other
    // text is passed to the modifier's parse.
    if ( text.equals( UNDEFINED ) )
    {
      setValue( null );
    }
    else
    {
      setValue( JDOFieldPersistenceModifier.parse( text ) );
    }
  }

  public String getAsText()
  {
    if ( getValue() == null )
    {
      return UNDEFINED;
    }
    try
    {
      return JDOFieldPersistenceModifier.toString( (JDOFieldPersistenceModifier)getValue() );
    }
    catch( Exception ex )
    {
      // Any failure while converting gives an empty string instead of an exception.
      return ""; //$NON-NLS-1$
    }
  }

  public String[] getTags()
  {
    return tags;
  }

  /**
   * UNDEFINED must stay declared before tags, because field initializers run in order and tags
   * uses its value as the first choice.
   */
  private String UNDEFINED = "(" + GlobalStrings.getString( "text.none" ) + ")";
  private String[] tags = new String[] { UNDEFINED,
      JDOFieldPersistenceModifier.toString( JDOFieldPersistenceModifier.PERSISTENT ),
      JDOFieldPersistenceModifier.toString( JDOFieldPersistenceModifier.TRANSACTIONAL ),
      JDOFieldPersistenceModifier.toString( JDOFieldPersistenceModifier.NONE ) };
}
