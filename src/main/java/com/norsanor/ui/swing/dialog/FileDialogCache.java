package com.norsanor.ui.swing.dialog;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Helper class to cache file open/save dialogs registered by name, optionally with pre-configured file filters
 */
public final class FileDialogCache {

    /**
     * Registers a new file dialog using the default settings for a file dialog.
     * An existing dialog registered with this name will be replaced.
     * @param name The name the dialog is registered with
     */
    public static void registerDialog(String name) {
        // Both nulls mean the chooser starts in its default directory and offers only its built-in
        // filters.
        registerDialog(name, null, null);
    }

    /**
     * Registers a new file dialog with the specified filters and home directory
     * @param name The name of the dialog must not be null
     * @param filters The initial filters, may be NULL, but not with null elements
     * @param initialDirectory The initial directory, may be null for the default directory
     */
    public static void registerDialog(String name, FileFilter[] filters, File initialDirectory) {
        // create a new default dialog
        JFileChooser dlg = new JFileChooser(initialDirectory);

        // A null array adds nothing, but a null element inside the array is not allowed.
        if (filters != null) {
            // add all filters in the order they will be shown
            for (int i = 0; i < filters.length; i++) {
                // Swing also makes each added filter the selected one, so the last filter in the
                // array is preselected when the dialog first opens.
                dlg.addChoosableFileFilter(filters[i]);
            }
        }

        // Replaces any chooser already stored under this name, together with its remembered
        // directory and selection.
        registerDialog(name, dlg);
    }

    /**
     * Registers the specified dialog, replacing any dialog registered with this name
     * @param name The name of the dialog must not be null
     * @param dlg The dialog, must not be null of course
     */
    public static void registerDialog(String name, JFileChooser dlg) {
        // just put it...
        getDialogCache().put(name, dlg);
    }

    /**
     * Retrieves the dialog with the specified name
     * @param name The name of the dialog must not be null
     * @return The dialog, may be null of nothing has been registered with this name
     */
    public static JFileChooser getDialog(String name) {
        // The map is untyped, hence the cast; an unknown name yields null rather than an
        // exception.
        return (JFileChooser)getDialogCache().get(name);
    }

    /**
     * Tests if a dialog is registered with the specified name
     * @param name The name of the dialog must not be null
     * @return True if a dialog is registered with this name, false otherwise
     */
    public static boolean isDialogRegistered(String name) {
        return (getDialog(name) != null);
    }

    /**
     * Shows a file open dialog and waits until the dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @return The selected file or null if the dialog has been canceled
     */
    public static File showFileOpenDialog(String name, Component parent) {
        // just call the overloaded method...
        return showFileOpenDialog(name, parent, null);
    }

    /**
     * Shows a file open dialog and waits until the dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @param currentDirectory The directory to show, if null, the last directory will be shown
     * @return The selected file or null if the dialog has been canceled
     */
    public static File showFileOpenDialog(String name, Component parent, File currentDirectory) {
        // find our dialog...
        JFileChooser dlg = prepareDialog(name, currentDirectory);
        // The same chooser instance serves both single and multiple selection calls, so the mode
        // must be set on every show; otherwise an earlier multiple selection call would leave it
        // enabled.
        dlg.setMultiSelectionEnabled(false);

        // Cancel, closing the window and an error all count as not approved and return null.
        if (dlg.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return dlg.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Shows a file open dialog in a multiselection mode and waits until the dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @return The selected files or an empty array if the dialog has been canceled
     */
    public static File[] showFilesOpenDialog(String name, Component parent) {
        // just call the overloaded method...
        return showFilesOpenDialog(name, parent, null);
    }

    /**
     * Shows a file open dialog in a multiselection mode and waits until the dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @param currentDirectory The directory to show, if null, the last directory will be shown
     * @return The selected files or an empty array if the dialog has been canceled
     */
    public static File[] showFilesOpenDialog(String name, Component parent, File currentDirectory) {
        // find our dialog...
        JFileChooser dlg = prepareDialog(name, currentDirectory);
        dlg.setMultiSelectionEnabled(true);

        if (dlg.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File[] result = dlg.getSelectedFiles();
            // Kept so callers can always iterate the result without a null check.
            if (result != null) {
                return result;
            } else {
                // return an empty array, null is not allowed here
                return new File[0];
            }
        } else {
            // return an empty array
            return new File[0];
        }
    }

    /**
     * Shows a file save dialog and waits until he dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @return The selected file or null if the dialog has been canceled
     */
    public static File showSaveDialog(String name, Component parent) {
        return showSaveDialog(name, parent, null);
    }

    /**
     * Shows a file save dialog and waits until he dialog is closed
     * @param name The name of the dialog, must have been registered using <code>registerDialog</code>
     * @param parent The parent component, may be null
     * @param currentDirectory The directory to show, if null, the last directory will be shown
     * @return The selected file or null if the dialog has been canceled
     */
    public static File showSaveDialog(String name, Component parent, File currentDirectory) {
        // find our dialog...
        JFileChooser dlg = prepareDialog(name, currentDirectory);
        dlg.setMultiSelectionEnabled(false);

        // The returned file is not checked for existence or overwriting here; that is left to the
        // caller.
        if (dlg.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return dlg.getSelectedFile();
        } else {
            return null;
        }
    }

    private FileDialogCache() {
        // utility class, no instances
    }

    /**
     * Retrieves a registered dialog and sets its current directory if one was specified
     * @param name The name of the dialog
     * @param currentDirectory The directory to show, if null, the last directory will be shown
     * @return The prepared dialog, if a dialog was not registered with this name an exception will be thrown
     */
    private static JFileChooser prepareDialog(String name, File currentDirectory) {
        // Unlike getDialog, an unregistered name fails here with IllegalStateException, so the
        // show methods never return null for that reason.
        JFileChooser dlg = getDialog(name);
        if (dlg == null) {
            throw new IllegalStateException("No dialog registered for name " + name);
        } else {

            // if a current directory was specified, set it
            if (currentDirectory != null) {
                // Because the chooser is reused, passing a null directory opens wherever the
                // previous call ended.
                dlg.setCurrentDirectory(currentDirectory);
            }

            return dlg;
        }
    }

    /**
     * Created on first use and kept for the lifetime of the class, so each chooser keeps its
     * directory and filter between calls.
     */
    private static Map getDialogCache() {
        if (dialogCache == null) {
            dialogCache = new HashMap();
        }
        return dialogCache;
    }

    /**
     * Static and shared by all callers; keys are dialog names, values are JFileChooser instances.
     */
    private static Map dialogCache;
}
