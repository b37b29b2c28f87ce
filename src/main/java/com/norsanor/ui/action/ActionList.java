package com.norsanor.ui.action;

import com.norsanor.ui.ImageLoader;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Provides actions for commands, configured from a resource bundle.
 */
public class ActionList {
    private ResourceBundle resBundle;
    private ActionTarget target;
    /**
     * Cache keyed by command string, so every caller gets the same Action instance and enabling it
     * affects all buttons built from it.
     */
    private HashMap actions;

    /**
     * Creates a new <code>ActionList</code>. The given
     * <code>ActionTarget</code> will be given to every created action.
     * The resource bundle with the given name provides the action
     * attributes.
     *
     * @param resourceName the name of the resource bundle to read the
     * 		  command descriptions from.
     * @param newTarget the action target for all actions in the list.
     */
    public ActionList(String resourceName, ActionTarget newTarget) {
        resBundle = ResourceBundle.getBundle(resourceName);
        target = newTarget;
        actions = new HashMap();
    }

    /**
     * Gets an action for the given command using the string given as
     * argument to read the resource strings for.
     *
     * @param command the command to get an action for.
     *
     * @return a created action or <code>null</code> if no such action
     *         is defined in this list.
     */
    public Action getAction(String command) {
        Action action = (Action) actions.get(command);

        if (action == null) {
            try {
                action = new ActionTargetAction();
                // ActionTargetAction reads the command and target back from these properties when
                // it fires.
                action.putValue(Action.ACTION_COMMAND_KEY, command);
                action.putValue(ActionTarget.PROPERTY_NAME, target);

                // The ".name" key is required: a missing key makes getString throw
                // MissingResourceException, which the outer catch turns into a null result.
                String text = resBundle.getString(command + ".name");

                if (text != null)
                    action.putValue(Action.NAME, text);

                actions.put(command, action);

                // Each optional key has its own try, so a missing one leaves only that attribute
                // unset.
                try {
                    text = resBundle.getString(command + ".mnemonic");

                    if ((text != null) && (text.length() > 0)) {
                        // Only the first character counts. Lower-case letters are shifted to upper
                        // case because the VK_ codes for letter keys equal 'A' to 'Z', e.g. "c"
                        // (99) becomes 67.
                        int vk = (int) text.charAt(0);

                        if ((vk >= 'a') && (vk <= 'z'))
                            vk -= 32;

                        action.putValue(Action.MNEMONIC_KEY, new Integer(vk));
                    }
                } catch (Exception exc) {
                    // ignore
                }

                try {
                    text = resBundle.getString(command + ".accelerator");

                    if ((text != null) && (text.length() > 0)) {
                        // Uses the KeyStroke text format such as "ctrl C"; text that cannot be
                        // parsed yields a null accelerator.
                        KeyStroke keyStroke = KeyStroke.getKeyStroke(text);
                        action.putValue(Action.ACCELERATOR_KEY, keyStroke);
                    }
                } catch (Exception exc) {
                    // ignore
                }

                try {
                    text = resBundle.getString(command + ".smallIcon");
                    setIconOnActionForString(action, text);
                } catch (Exception exc) {
                    // ignore
                }

                try {
                    text = resBundle.getString(command + ".shortDescription");

                    if ((text != null) && (text.length() > 0))
                        action.putValue(Action.SHORT_DESCRIPTION, text);
                } catch (Exception exc) {
                    // ignore
                }
            } catch (Exception exc) {
                exc.printStackTrace(System.err);

                return null;
            }
        }

        return action;
    }

    /**
     * Installes the small icon with the given path as a value for the
     * action.
     *
     * @param action the action to install the icon to.
     * @param smallIconPath the path toi install.
     */
    protected void setIconOnActionForString(Action action,
        String smallIconPath) {
        // A null or empty path leaves the action without an icon.
        if ((smallIconPath != null) && (smallIconPath.length() > 0))
            action.putValue(Action.SMALL_ICON,
                ImageLoader.getImage(smallIconPath));
    }

    /**
     * Copies action keys from an array of actions to a component.
     *
     * @param copyActions the action bindings to copy. They are applied to
     * 		  the given component in the order given. Later actions
     * 		  might override earlier assignments.
     * @param component the component to apply the keys to.
     */
    public static void copyActionsToComponent(Action[] copyActions,
        JComponent component) {
        // Null entries and actions without an accelerator are skipped; a repeated keystroke is
        // rebound to the later action.
        for (int i = 0; i < copyActions.length; i++) {
            if (copyActions[i] != null) {
                Object acceleratorKey = copyActions[i].getValue(Action.ACCELERATOR_KEY);

                if (acceleratorKey != null) {
                    component.getInputMap().put((KeyStroke) acceleratorKey,
                        copyActions[i]);
                    component.getActionMap().put(copyActions[i], copyActions[i]);
                }
            }
        }
    }
}
