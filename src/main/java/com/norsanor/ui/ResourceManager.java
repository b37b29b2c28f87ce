package com.norsanor.ui;

import com.norsanor.ui.swing.DefaultAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Single point of access to localized strings, images and
 * actions defined in a resource bundle. Actions are created
 * on demand and kept in named action pools.
 */
public class ResourceManager {
    /**
     * We can store more than one actions at the same time
     * in the system. And one container suits us. So we 
     * should have some way to access them.
     */
    public static final String GLOBAL_ACTION_POOL = "globalActionPool"; //$NON-NLS-1$
    /**
     * Action pool separator.
     */
    public static final String SEPARATOR = "|"; //$NON-NLS-1$
    /**
     * String resource bundle.
     */
    private ResourceBundle bundle;
    /**
     * Reference to all mapped action pools.
     */
    private HashMap actionPools;

    /**
     * Constructor will set resource bundle class name.
     * @param baseName Resource bundle base name.
     */
    public ResourceManager(String baseName) {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle exists for
        // baseName.
        bundle = ResourceBundle.getBundle(baseName);
    }

    /**
     * Get string from recource bundle.
     * The bundle should be already set through constructor.
     * @param key Key for the string resource
     * @return Loaded string
     */
    public String getString(String key) {
        // A missing key throws MissingResourceException.
        return bundle.getString(key);
    }
    
    public String getString(String key, String defaultValue) {
        // Any failure, not only a missing key, gives defaultValue, which may be null.
        try {
            return getString(key);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Get array of string based on ',' separator.
     * @param key Key of the string holding all items.
     * @return Array of loaded strings.
     */
    public String[] getStringArray(String key) {
        return getStringArray(key, ","); //$NON-NLS-1$
    }

    /**
     * Get array of string based on <b>delim </b> separator.
     * @param key Key of the string holding all items.
     * @param delim Delimeter to used as item separator.
     * @return Array of loaded strings.
     */
    public String[] getStringArray(String key, String delim) {
        // StringTokenizer drops empty items and each item is trimmed; for example "a, b,,c" gives
        // {"a", "b", "c"}. A missing key throws.
        StringTokenizer st = new StringTokenizer(getString(key), delim);
        String[] strings = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            strings[i] = st.nextToken().trim();
            i++;
        }
        return strings;
    }

    /**
     * Get first character for specified key.
     * @param key
     * @return First character in specified string.
     */
    public char getCharacter(String key) {
        String s = getString(key);
        // An empty string throws StringIndexOutOfBoundsException.
        return s.charAt(0);
    }

    /**
     * Get image as specified by key.
     * @param key Key of image name.
     * @return Requested image.
     */
    public ImageIcon getImage(String key) {
        String imageName = getString(key);
        return ImageLoader.getImage(imageName);
    }

    /**
     * Get system action with specified key from global pool.
     * @param key Key of action.
     * @return Requested action.
     */
    public DefaultAction getAction(String key) {
        return getAction(GLOBAL_ACTION_POOL, key);
    }

    /**
     * Get system action with specified key from specified pool.
     * @param poolKey Name of the action pool
     * @param key Key of action.
     * @return Requested action.
     */
    public DefaultAction getAction(Object poolKey, String key) {
        // Actions are built once per pool and key, then the same instance is returned; the same
        // key in two pools gives two separate actions. The name is required: a missing name key
        // throws and nothing is cached. Description, mnemonic and accelerator keys are optional.
        HashMap pool = getActionPool(poolKey);
        DefaultAction action = (DefaultAction)pool.get(key);
        if (action == null) {
            action = new DefaultAction(key);
            action.putValue(Action.NAME, getString("action." + key + ".name")); //$NON-NLS-1$ //$NON-NLS-2$
            action.putValue(Action.SHORT_DESCRIPTION, getString("action." + key + ".shortDescription", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            action.putValue(Action.LONG_DESCRIPTION, getString("action." + key + ".longDescription", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // A missing icon key throws and leaves the action without icon; an image path that
            // cannot be loaded still yields the failsafe image.
            try {
                action.putValue(Action.SMALL_ICON, getImage("action." + key + ".smallIcon")); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception ex) {
                // Okay lets just leave it so
            }
            String mnemonic = getString("action." + key + ".mnemonic", null); //$NON-NLS-1$ //$NON-NLS-2$
            // The code of the first character, upper-cased, is stored as MNEMONIC_KEY.
            if (mnemonic != null && mnemonic.length() > 0)
                action.putValue(Action.MNEMONIC_KEY, new Integer(Character.toUpperCase(mnemonic.charAt(0))));
            String accelerator = getString("action." + key + ".accelerator", null); //$NON-NLS-1$ //$NON-NLS-2$
            if (accelerator != null) {
                // KeyStroke.getKeyStroke returns null for text it cannot parse, so the accelerator
                // is then null.
                KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator);
                action.putValue(Action.ACCELERATOR_KEY, keyStroke);
            }
            pool.put(key, action);
        }
        return action;
    }
    /**
     * Get system actions with specified keys from global pool.
     * @param keys
     * @return Array of system action with speciied keys.
     */
    public DefaultAction[] getActions(String[] keys) {
        return getActions(GLOBAL_ACTION_POOL, keys);
    }
    /**
     * Get system actions with specified keys from specified pool.
     * @param keys
     * @return Array of system action with speciied keys.
     */
    public DefaultAction[] getActions(Object poolKey, String[] keys) {
        List actions = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            // "|" becomes a null entry marking a separator position; the array has one entry per
            // key.
            if (keys[i].equals(SEPARATOR)) {
                actions.add(null);
            } else {
                actions.add(getAction(poolKey, keys[i]));
            }
        }

        return (DefaultAction[]) actions.toArray(
            new DefaultAction[actions.size()]
        );
    }
    /**
     * Get action pool for specified key.
     * @param poolKey Key of action pool.
     * @return Action pool.
     */
    private HashMap getActionPool(Object poolKey) {
        // Pools are created on demand under any key object.
        if (actionPools == null) {
            actionPools = new HashMap();
        }
        HashMap pool = (HashMap)actionPools.get(poolKey);
        if (pool == null) {
            pool = new HashMap();
            actionPools.put(poolKey, pool);
        }
        return pool;
    }
}
