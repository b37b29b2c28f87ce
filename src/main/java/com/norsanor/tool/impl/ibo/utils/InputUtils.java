/*
 * Opens the dialog service's class and table choosers and moves values between text fields and the
 * choosers through a property map. Before a chooser opens, the current field text is put into the
 * map under the chooser's key. When the chooser returns true, the selection is read back from the
 * same map and written into the field. The keys "selectedClassName", "selectedTableName",
 * "selectedFieldName" and "searchPath" are what these methods and the choosers share. A separate
 * check shows a localized message when a required field is empty.
 */
package com.norsanor.tool.impl.ibo.utils;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.provider.project.ProjectServiceProvider;
import com.norsanor.tool.impl.ibo.D;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.JTextComponent;

public class InputUtils {
    /**
     * @param parent Parent component for the class chooser
     * @param txtClassName Text field where selected class name
     * is displayed as default and place to put resuilt
     * @return True if user was succesfuly select class and
     * false if user was cancelled class selection
     */ 
    public static boolean selectClass(Component parent, JTextComponent txtClassName) {
        // Passes a fresh empty map, so the chooser receives only the field text and the search
        // path.
        return selectClass(parent, txtClassName, new HashMap());
    }
    
    /**
     * The caller's map is changed in place: the class key is set or removed, a search path may be
     * added, and the selection is read back from it, so callers can pass extra properties and read
     * results afterwards.
     */
    public static boolean selectClass(Component parent, 
        JTextComponent txtClassName, Map properties) 
    {
        String className = null;
        if (txtClassName != null) {
            className = txtClassName.getText();
        
            if (!StringUtils.isEmpty(className)) {
                properties.put("selectedClassName", className);
            } else {
                // If the field is empty, the key is removed so that a name left in a reused map
                // does not reach the chooser.
                properties.remove("selectedClassName");
            }
        }

        // If the project service or its class path cannot be obtained, the error is only logged
        // when IBO debugging is on, and the chooser still opens without "searchPath".
        try {
            ProjectServiceProvider psp 
                = (ProjectServiceProvider)Services.getService("project_service");
            if (psp != null) {
                File[] searchPath = psp.getFullClassPath();
                properties.put("searchPath", searchPath);
            }
        } catch (Exception e) {
            if (D.debugIBO_TOOL) {
                D.debug(D.IBO_TOOL, "["+ InputUtils.class.getName() +"]", e);
            }
        }

        // A true result returns true even when no class name is stored, in which case the field
        // keeps its old text.
        if (Services.getDialogService().showClassChooser(parent, properties)) {
            className = (String)properties.get("selectedClassName");
            if (txtClassName != null && className != null) {
                txtClassName.setText(className);
            }

            return true;
        }
        return false;
    }
    
    public static boolean selectTableAndField(Component parent, 
        JTextComponent txtTableName, JTextComponent txtFieldName) 
    {
        // A local map is used here, so unlike the class chooser, callers cannot pass extra
        // properties.
        Map properties = new HashMap();

        String tableName = null;
        String fieldName = null;
        if (txtTableName != null) {
            tableName = txtTableName.getText();
        
            if (!StringUtils.isEmpty(tableName)) {
                properties.put("selectedTableName", tableName);
            } else {
                properties.remove("selectedTableName");
            }
        }
        
        if (txtFieldName != null) {
            fieldName = txtFieldName.getText();
        
            if (!StringUtils.isEmpty(fieldName)) {
                properties.put("selectedFieldName", fieldName);
            } else {
                properties.remove("selectedFieldName");
            }
        }

        // Each non-null field is updated only when its own key holds a non-null value, so either
        // field can be left unchanged.
        if (Services.getDialogService().showTableChooser(parent, properties)) {
            tableName = (String)properties.get("selectedTableName");
            fieldName = (String)properties.get("selectedFieldName");
            if (txtTableName != null && tableName != null) {
                txtTableName.setText(tableName);
            }
            
            if (txtFieldName != null && fieldName != null) {
                txtFieldName.setText(fieldName);
            }

            return true;
        }
        return false;
    }

    /**
     * The component must not be null, since its text is read directly. On empty text, name is
     * filled into the localized "message.fieldRequired" pattern, the dialog is anchored to the
     * component, and false is returned so the caller can stop.
     */
    public static boolean checkNotEmpty(JTextComponent textComponent, String name) {
        if (StringUtils.isEmpty(textComponent.getText())) {
            String msg = Strings.getString(InputUtils.class, "message.fieldRequired"); //$NON-NLS-1$
            msg = MessageFormat.format(msg, name);
            Services.getDialogService().showInformationDialog(textComponent, msg);
            return false;
        }
        return true;
    }
}
