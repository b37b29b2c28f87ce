package com.norsanor.ide.objectedit;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/**
 * A support class to help PropertyEditord for custom GUIs. This is
 * a template class. For each class, where custom GUI editing is
 * needed, a subclass of this needs to be created and the
 * createCustomEditor() method need to be overwritten.
 */
public abstract class CustomPropertyEditorSupport extends PropertyEditorSupport {
    
    private Component customEditor;
    
    public CustomPropertyEditorSupport() {
        super();
    }
    
    /**
     * The GUI is only refreshed once it exists. Before that there is nothing to update.
     */
    public void setValue(Object value) {
        super.setValue(value);
        if(customEditor!=null)
            updateCustomEditor();
    }
    public boolean supportsCustomEditor() {
        return true;
    }
    /**
     * Built on first request and filled from the current value. Later calls return the same
     * instance.
     */
    public Component getCustomEditor() {
        if(customEditor==null) {
            customEditor = createCustomEditor();
            updateCustomEditor();
        }
        return customEditor;
    }
    //subclasses need to create a GUI and provide in this method
    protected abstract Component createCustomEditor();

    //subclasses need to update the custom editor GUI from property value 
    protected abstract void updateCustomEditor();

}
