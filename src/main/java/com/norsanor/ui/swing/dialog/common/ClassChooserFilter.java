/*
 * Decides, for each fully qualified class name, whether the chooser lists it.
 */
package com.norsanor.ui.swing.dialog.common;

public interface ClassChooserFilter {
    
    public boolean accept(String className);
    
}
