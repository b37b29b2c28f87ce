package com.norsanor.ui;

/**
 * This class should be used as single point acess to your
 * localized strings on ui level. You should place there
 * all string which are located on visual components,
 * like button title, label text or Window title string.
 */
public final class UIResources {
    /**
     * Lazily created shared resource manager.
     */
    private static ResourceManager sharedInstance;

    /**
     * Get string from recource bundle.
     * @param key Key for the string resource
     * @return Loaded string
     */
    public static String getString(String key) {
        return getManager().getString(key);        
    }

    /**
     * Get string from recource bundle.
     * @param key Key for the string resource
     * @param defaultValue Value returned if the string cannot be loaded
     * @return Loaded string
     */
    public static String getString(String key, String defaultValue) {
        // Returns defaultValue for a missing key, but a missing bundle still throws from
        // getManager.
        return getManager().getString(key, defaultValue);
    }

    /**
     * Returns the shared resource manager, creating it on first use.
     * @return Shared resource manager
     */
    private static ResourceManager getManager() {
        // Created on first use; the bundle is loaded then, so a missing bundle fails the first
        // call, not class loading.
        if (sharedInstance == null)
            sharedInstance = new ResourceManager("com.norsanor.ui.ui"); //$NON-NLS-1$
        return sharedInstance;
    }
}
