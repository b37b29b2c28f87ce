/*
 * Wraps a custom editor component so it fills a dialog pane, and passes help requests on to it
 * when it supports them.
 */
package com.norsanor.ide.objectedit;

import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.BorderLayout;
import java.awt.Component;

public class CustomEditorContainer extends DefaultDialogPane implements ContextHelp {
    private static final long serialVersionUID = 5303239940195492387L;
    private Component customEditor;
    
    public CustomEditorContainer(Component customEditor) {
        this.customEditor = customEditor;
        setLayout(new BorderLayout());
        add(customEditor, BorderLayout.CENTER);
    }

    /**
     * Does nothing when the wrapped component does not implement ContextHelp.
     */
    public void showHelp() {
        if(customEditor instanceof ContextHelp)
            ((ContextHelp)customEditor).showHelp();
    }
    

}
