/*
 * Supplies a class chooser as the custom editor of a class name property, searching the running
 * application's complete class path and filtering with a package constant from
 * DialogServiceProvider. The chooser's hook text field is added to the inherited change tracker,
 * so a selection reaches stateChanged, which stores it and fires a property change.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.ui.swing.dialog.common.ClassChooserPane;
import com.norsanor.ui.swing.dialog.common.DefaultClassChooserFilter;

import java.awt.Component;
import java.io.File;

public class AllNorsanorPackagesDisablingClassChooserPropertyEditor extends AbstractClassChooserPropertyEditor
{
    protected Component createCustomEditor()
    {
        File[] searchPath = null;
        Application app = ApplicationManager.getApplication();
        if (app!= null)
            searchPath = ApplicationManager.getApplication().getCompleteClassPath();
        // With no application or no class path, an empty search path is used instead of null.
        if (searchPath == null)
            searchPath = new File[0];
        ccp = ClassChooserPane.getClassChooserPane(searchPath, new DefaultClassChooserFilter(searchPath, null, null, DialogServiceProvider.NO_PUBLIC_NORSANOR_PACKAGES), true, (String) getValue());
        changeTracker.addComponent(ccp.getChangeTrackerHookJTextField());
        return ccp;
    }
}
