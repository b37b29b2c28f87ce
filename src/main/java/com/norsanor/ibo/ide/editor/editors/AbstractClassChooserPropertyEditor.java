package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.common.ClassChooserPane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract class for all class chooser editors.
 */
public abstract class AbstractClassChooserPropertyEditor extends CustomPropertyEditorSupport implements ChangeListener
{
    ChangeTracker changeTracker;
    JTextField txtClassName = new JTextField();
    ClassChooserPane ccp;
    
	/**
	 * Registers this editor as the tracker's listener and tracks the class name field, so edits in
	 * tracked components arrive in stateChanged.
	 */
	public AbstractClassChooserPropertyEditor()
    {
        changeTracker = new ChangeTracker();
		changeTracker.addChangeListener(this);
		changeTracker.addComponent(txtClassName);        
    }
    
    /**
     * Create the custom editor here in the same manner as in PropertyEditor.getCustomEditor
     * @return the custom editor already initialized with data from the PropetyEditor object
     */
    protected abstract Component createCustomEditor();

    /**
     * This method is called from <code>updateGUI</code> and can be overidden to update the GUI to reflect
     * the new value of the PropertyEditor. Called only when custom property editor has been already created.
     */
    protected void updateCustomEditor()
    {
        
    }

    /**
     * Subclasses normally don't override this method. In case there is no text representation of a property value, 
     * they can return <code>null</code>, <code>javax.swing.JTable</code> will then prevent editing of such cells. 
     * Classes returning <code>null</code> from this method should also override the <code>setAsText</code> method to
     * do an opposite action.
     * 
     * @see PropertyEditor#getAsText()
     */ 
    public String getAsText()
    {
        return null;
    }
    /**
     * Overriden to paint a value; 99% of Property Editors will paint here a read - only text represenation of the value. 
     * The third parameter will presumably be a JLabel which then would be in place of the editor of the PropertyEditor. 
     * The text from the result of the getAsText would presumably be set as the text of the JLabel. 
     * In fact, if this method were not overridden, our standard text - only rendering is used.
     * 
     * @see java.beans.PropertyEditor#paintValue(java.awt.Graphics,java.awt.Rectangle)
     */    
    public void paintValue(Graphics gfx, Rectangle box)
    {
        // The value is expected to be a String class name or null. The label is never added to a
        // container, so setBounds is what gives it a size to paint into.
        String className = (String) getValue();
        JLabel label = new JLabel(className);
        label.setBounds(box);
        label.paint(gfx);
    }
    
    /** Set the property value by parsing a given String.
    * May raise java.lang.IllegalArgumentException if either the String is badly formatted or if this kind of property can't be expressed as text.
    * @param text  The string to be parsed.
    */
    public void setAsText(String text) throws IllegalArgumentException
    {
    	// The "(none)" label built in NONE maps back to a null value, the inverse of how a missing
    	// class is displayed.
    	if ((text == null) || text.equals(NONE))
        	setValue(null);
    	else
    		setValue(text);
    }
                        
    /**
     * The localized none text wrapped in parentheses. Text passed to setAsText must match this
     * exactly to clear the value.
     */
    private static final String NONE = "(" + GlobalStrings.getString("text.none") + ")";

    
    /** No tag list is offered.
     * @return <code>null</code>
     */
    public String[] getTags()
    {
        return null;
    }

    private boolean updating;
    
    public void stateChanged(ChangeEvent e)
    {
    	if (updating)
    		return;
    	
    	// ccp stays null until a subclass builds the custom editor. Only edits in the chooser's
    	// hook text field change the value; other tracked components are ignored.
    	if (ccp!= null && (e.getSource() == ccp.getChangeTrackerHookJTextField().getDocument()))
    	{
    		// The chooser's current selection becomes the value, and then listeners are notified.
    		setValue(ccp.getSelectedClassName());	
			firePropertyChange();
    	}
    }
    
	public void setValue(Object o)
	{
		updating = true;
		try
		{
			super.setValue(o);
		}
		finally
		{
			updating = false;
		}
	}

    public boolean isPaintable()
    {
        return true;
    }
    
}
