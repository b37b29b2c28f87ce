package com.norsanor.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads Strings from ResourceBundles and caches the loaded bundles.
 */
public final class Strings
{
	/**
	 * One map caches both kinds of bundle, keyed by Class or by file name String, so the keys
	 * never collide. It is created lazily and is not synchronized.
	 */
	private static Map bundles;
	
	/**
	 * Gets the String for the key from the ResourceBundle named like the class.
	 * If it can't be found, <code>{key}</code> is returned.
	 */
	public static String getString(Class theClass, String key) {
		try {
			return getClassBundle(theClass).getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key prints a stack trace and shows the key in braces instead of
			// throwing.
			e.printStackTrace();
			return "{" + key + "}"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Gets the String for the key from the ResourceBundle defined by the
	 * property file name, loaded with the class loader of the class.
	 * If it can't be found, <code>{key}</code> is returned.
	 */
	public static String getString(String propertiesFileName, Class theClass, String key) {
		try {
			return getFileBundle(propertiesFileName, theClass).getString(key);
		} catch (MissingResourceException e) {
			e.printStackTrace();
			return "{" + key + "}"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void reset() {
		// Dropping the map forces every bundle to load again, for example so that a changed
		// default locale takes effect.
		bundles = null;
	}

	/**
	 * ResourceBundle lookup for a class name.
	 * This keeps all the loaded bundles cached for speedup.
	 */
	private static ResourceBundle getClassBundle(Class theClass) throws MissingResourceException
	{
		if (bundles == null) {
			bundles = new HashMap();
		}
		ResourceBundle bundle = (ResourceBundle) bundles.get(theClass);

		if (bundle == null) {
			// The base name is the class name with dots turned into slashes. The locale in effect
			// at the first lookup stays cached until reset.
			bundle = ResourceBundle.getBundle(theClass.getName().replace('.', '/'), Locale.getDefault(), theClass.getClassLoader());
			bundles.put(theClass, bundle);
		}

		return bundle;
	}

	/**
	 * ResourceBundle lookup for a property file name.
	 * This keeps all the loaded bundles cached for speedup.
	 */
	private static ResourceBundle getFileBundle(String theFile, Class theClass) throws MissingResourceException
	{
		if (bundles == null) {
			bundles = new HashMap();
		}
		ResourceBundle bundle = (ResourceBundle) bundles.get(theFile);

		if (bundle == null) {
			bundle = ResourceBundle.getBundle(theFile, Locale.getDefault(), theClass.getClassLoader());
			bundles.put(theFile, bundle);
		}

		return bundle;
	}
}
