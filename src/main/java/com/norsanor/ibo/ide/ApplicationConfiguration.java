/*
 * Stores the IDE's user settings in the per-user java.util.prefs tree, with every read and write
 * going through getUserNode, which resolves a name under ROOT_NODE. Typed accessors convert
 * booleans and ints to strings and back, and each has its own default when the key is absent. The
 * setters for locale, look and feel, frame bounds and last folder remove their keys when handed
 * null. Recent projects live in their own child node as numbered keys project0 to project9,
 * rewritten in order on every change. setProperties and getProperties copy whole named nodes to
 * and from Properties, while getProperty and setProperty give raw string access to the ui node.
 */
package com.norsanor.ibo.ide;

import com.norsanor.provider.property.PropertyServiceProvider;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ApplicationConfiguration implements PropertyServiceProvider {
	
	/**
	 * This is an absolute path prefix. getUserNode appends a relative name, so UI_NODE resolves to
	 * "/norsanor/intellibo/4_0/ide/ui".
	 */
	public static final String ROOT_NODE = "/norsanor/intellibo/4_0/ide/";
	public static final String UI_NODE = "ui";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_LOOK_AND_FEEL = "lookAndFeel";
	public static final String KEY_MAIN_FRAME_X = "mainFrameX";
	public static final String KEY_MAIN_FRAME_Y = "mainFrameY";
	public static final String KEY_MAIN_FRAME_W = "mainFrameW";
	public static final String KEY_MAIN_FRAME_H = "mainFrameH";
	public static final String KEY_ENABLE_CONSOLE_OUTPUT_WINDOW = "enableConsoleOutputWindow";
	public static final String KEY_ENABLE_CONSOLE_OUTPUT_WINDOW_ON_STARTUP = "enableConsoleOutputWindowOnStartup";
	public static final String KEY_SHOW_MESSAGE_PANE_ON_MESSAGE = "enableMessagePaneOnMessage";
	public static final String KEY_ENABLE_AUTO_EXPAND_ALL = "chkEnableAutoExpandAll";
	public static final String KEY_MAIN_SCR_DIVIDER_VALUE = "mainScrDividerValue";
	public static final String KEY_MAIN_FRAME_TOP_HIGHT = "mainFrameTopHight";
	/**
	 * Returned by getMainScrTopHight as 400 when no top height has been saved.
	 */
	public static final String MAIN_FRAME_TOP_HIGHT_DEFAULT = "400";
	public static final String KEY_MAIN_FRAME_BOTTOM_HIGHT = "mainFrameBottomHight";
	/**
	 * Parsed by getMainScrBottomHight as 120 when no bottom height has been saved.
	 */
	public static String MAIN_FRAME_BOTTOM_HIGHT_DEFAULT = "120";
	
	/**
	 * Relative to ROOT_NODE like UI_NODE, so recent projects sit in a child node of ui with keys
	 * project0, project1 and so on.
	 */
	public static final String RECENT_PROJECTS_NODE = UI_NODE + "/recentProjects";
	public static final String KEY_RECENT_PROJECT = "project";
	/**
	 * Caps both the keys read by getRecentProjectFiles and the list length kept by
	 * addRecentProjectFile.
	 */
	public final static int maxRecentProjects = 10;
	
	public static final String KEY_LAST_SELECTED_FOLDER = "lastSelectedFolder";
	
	public static final String KEY_ALLOW_MULTIPLE_INSTANCES = "runonce";
	public static final String KEY_SHOW_SPLASH = "show_splash";
	
	public static final String KEY_SQLRUNNER_HIGHT = "last_sqlrunner_dlg_hight";
	public static final String KEY_SQLRUNNER_WIDTH = "last_sqlrunner_dlg_width";
	public static final String KEY_SQLRUNNER_DIVIDER_LOCATION = "last_sqlrunner_divider_location";
	
	public static final int DEFAULT_DIVIDER_SIZE = 2;
	
	private static String defLookAndFeelClassName;
	public final static double scrMainDividerDefaultValue = 0.8;
	public final static int scrMainTopHight = 0;
	public final static int scrMainBottomHight = 0;
	
	/**
	 * Root of the current user's preference tree; every node used here is reached from it by
	 * absolute path.
	 */
	private Preferences userPrefs = Preferences.userRoot();
	
	public void setLocale(Locale newLocale) {
		if (newLocale != null) {
			// Only the language code is kept, so country and variant are lost: Locale("de", "CH")
			// is stored as "de" and read back as Locale("de", "").
			getUserNode(UI_NODE).put(KEY_LANGUAGE, newLocale.getLanguage());
		} else {
			if (getUserNode(UI_NODE).get(KEY_LANGUAGE, null) != null) {
				getUserNode(UI_NODE).remove(KEY_LANGUAGE);
			}
		}
	}

	public Locale getLocale() {
		String language = getUserNode(UI_NODE).get(KEY_LANGUAGE, null);

		if (language == null) {
			return null;
		} else {
			// Rebuilds the locale with an empty country to match what setLocale stores; null means
			// no language was chosen.
			return new Locale(language, "");
		}
	}
	
		
	public void setEnableAutoExpandAll(boolean enableAutoExpandAll) {
		getUserNode(UI_NODE).put(KEY_ENABLE_AUTO_EXPAND_ALL, Boolean.toString(enableAutoExpandAll));
	}
	
	public boolean getEnableAutoExpandAll() {
		String enableAutoExpandAll = getUserNode(UI_NODE).get(KEY_ENABLE_AUTO_EXPAND_ALL, null);

		if (enableAutoExpandAll == null) {
			return false;
		} else {
			// Parsing yields true only for "true" in any letter case; any other stored text, such
			// as "yes", reads as false.
			Boolean bool = new Boolean(enableAutoExpandAll);
			return bool.booleanValue();
		}
	}
	
	/**
	 * The value is kept under the key "runonce"; Main skips its running-instance check when this
	 * reads true.
	 */
	public void setAllowMultipleInstances(boolean runonce) {
		getUserNode(UI_NODE).put(KEY_ALLOW_MULTIPLE_INSTANCES, Boolean.toString(runonce));
	}
	
	public boolean getAllowMultipleInstances() {
		String runonce= getUserNode(UI_NODE).get(KEY_ALLOW_MULTIPLE_INSTANCES, null);

		if (runonce == null) {
			return false;
		} else {
			Boolean bool = new Boolean(runonce);
			return bool.booleanValue();
		}
	}
	
	public void setEnableConsoleOutputWindow(boolean enableConsoleOutputWindow) {
		getUserNode(UI_NODE).put(KEY_ENABLE_CONSOLE_OUTPUT_WINDOW, Boolean.toString(enableConsoleOutputWindow));
	}
	
	public boolean getShowSplash() {
		String showSplash= getUserNode(UI_NODE).get(KEY_SHOW_SPLASH, null);

		if (showSplash == null) {
			// Unlike the other flags, an absent key means true, so the splash shows until it is
			// switched off.
			return true;
		} else {
			Boolean bool = new Boolean(showSplash);
			return bool.booleanValue();
		}
	}
	
	public void setShowSplash(boolean showSplash) {
		getUserNode(UI_NODE).put(KEY_SHOW_SPLASH, Boolean.toString(showSplash));
	}
	
	public boolean getEnableConsoleOutputWindow() {
		String enableConsoleOutputWindowValue = getUserNode(UI_NODE).get(KEY_ENABLE_CONSOLE_OUTPUT_WINDOW, null);

		if (enableConsoleOutputWindowValue == null) {
			return false;
		} else {
			Boolean bool = new Boolean(enableConsoleOutputWindowValue);
			return bool.booleanValue();
		}
	}
	
	public void setEnableMessagePaneOnMessage(boolean enableConsoleOutputWindowOnStartup) {
		getUserNode(UI_NODE).put(KEY_SHOW_MESSAGE_PANE_ON_MESSAGE, Boolean.toString(enableConsoleOutputWindowOnStartup));
	}
	
	public boolean getEnableMessagePaneOnMessage() {
		String enableConsoleOutputWindowValue = getUserNode(UI_NODE).get(KEY_SHOW_MESSAGE_PANE_ON_MESSAGE, null);

		if (enableConsoleOutputWindowValue == null) {
			return false;
		} else {
			Boolean bool = new Boolean(enableConsoleOutputWindowValue);
			return bool.booleanValue();
		}
	}
	
	public void setEnableConsoleOutputWindowOnStartUp(boolean enableConsoleOutputWindowOnStartup) {
		getUserNode(UI_NODE).put(KEY_ENABLE_CONSOLE_OUTPUT_WINDOW_ON_STARTUP, Boolean.toString(enableConsoleOutputWindowOnStartup));
	}
	
	public int getMainScrDividerValue() {
		String scrMainDividerStringValue = getUserNode(UI_NODE).get(KEY_MAIN_SCR_DIVIDER_VALUE, null);

		if (scrMainDividerStringValue == null) {
			return 0;
		} else {
			// An absent key gives 0; a stored value that is not a decimal integer makes this throw
			// NumberFormatException.
			Integer intValue = new Integer(scrMainDividerStringValue);
			return intValue.intValue();
		}
	}
	
	public void setMainScrDividerValue(int mainScrDividerValue) {		
		getUserNode(UI_NODE).put(KEY_MAIN_SCR_DIVIDER_VALUE, Integer.toString(mainScrDividerValue));
	}
	
	public int getMainScrTopHight() {
		String scrMainTopHight = getUserNode(UI_NODE).get(KEY_MAIN_FRAME_TOP_HIGHT, MAIN_FRAME_TOP_HIGHT_DEFAULT);

		if (scrMainTopHight == null) {
			return 0;
		} else {
			Integer intValue = new Integer(scrMainTopHight);
			return intValue.intValue();
		}
	}
	
	public void setMainScrTopHight(int mainScrDividerValue) {		
		getUserNode(UI_NODE).put(KEY_MAIN_FRAME_TOP_HIGHT, Integer.toString(mainScrDividerValue));		
	}
	
	public int getMainScrBottomHight() {
		String mainScrBottomHight = getUserNode(UI_NODE).get(KEY_MAIN_FRAME_BOTTOM_HIGHT, MAIN_FRAME_BOTTOM_HIGHT_DEFAULT);
		
		if (mainScrBottomHight == null) {
			return 0;
		} else {
			Integer intValue = new Integer(mainScrBottomHight);
			
			return intValue.intValue();
		}
	}
	
	public void setMainScrBottomHight(int mainScrBottomHight) {
		getUserNode(UI_NODE).put(KEY_MAIN_FRAME_BOTTOM_HIGHT, Integer.toString(mainScrBottomHight));		
	}
	
	public boolean getEnableConsoleOutputWindowOnStartUp() {
		String enableConsoleOutputWindowValueOnStartUp = getUserNode(UI_NODE).get(KEY_ENABLE_CONSOLE_OUTPUT_WINDOW_ON_STARTUP, null);

		if (enableConsoleOutputWindowValueOnStartUp == null) {
			return false;
		} else {
			Boolean bool = new Boolean(enableConsoleOutputWindowValueOnStartUp);
			return bool.booleanValue();
		}
	}

	/**
	 * A null name removes the stored key. Any other name is stored.
	 */
	public void setLookAndFeelClassName(String className) {
		// A name equal to defLookAndFeelClassName is handled like null, so the key is removed and
		// getLookAndFeelClassName then returns null.
		if (className != null && !className.equals(defLookAndFeelClassName)) 
		{
			if (className != null) {
				getUserNode(UI_NODE).put(KEY_LOOK_AND_FEEL, className);
			}
		} else {
			if (getUserNode(UI_NODE).get(KEY_LOOK_AND_FEEL, null) != null) {
				getUserNode(UI_NODE).remove(KEY_LOOK_AND_FEEL);
			}
		}
	}

	public String getLookAndFeelClassName() {
		String className = getUserNode(UI_NODE).get(KEY_LOOK_AND_FEEL, null);

		if (className != null) {
			return className;
		} else {
			return null;
		}
	}
	
	public void setMainFrameBounds(Rectangle bounds) {
		Preferences uiNode = getUserNode(UI_NODE);

		// All four coordinates are written together; a null bounds removes each one, so
		// getMainFrameBounds falls back to its defaults.
		if (bounds != null) {
			uiNode.putInt(KEY_MAIN_FRAME_X, bounds.x);
			uiNode.putInt(KEY_MAIN_FRAME_Y, bounds.y);
			uiNode.putInt(KEY_MAIN_FRAME_W, bounds.width);
			uiNode.putInt(KEY_MAIN_FRAME_H, bounds.height);
		} else {
			if (getUserNode(UI_NODE).get(KEY_MAIN_FRAME_X, null) != null) {
				uiNode.remove(KEY_MAIN_FRAME_X);
			}
			if (getUserNode(UI_NODE).get(KEY_MAIN_FRAME_Y, null) != null) {
				uiNode.remove(KEY_MAIN_FRAME_Y);
			}
			if (getUserNode(UI_NODE).get(KEY_MAIN_FRAME_W, null) != null) {
				uiNode.remove(KEY_MAIN_FRAME_W);
			}
			if (getUserNode(UI_NODE).get(KEY_MAIN_FRAME_H, null) != null) {
				uiNode.remove(KEY_MAIN_FRAME_H);
			}
		}
	}
	
	public Rectangle getMainFrameBounds() {
		Preferences uiNode = getUserNode(UI_NODE);
		Rectangle rectangle = new Rectangle();

		// Each coordinate falls back on its own; with nothing stored, the frame sits at 10,10 and
		// is sized 600 by 450.
		rectangle.x = uiNode.getInt(KEY_MAIN_FRAME_X, 10);
		rectangle.y = uiNode.getInt(KEY_MAIN_FRAME_Y, 10);
		rectangle.width = uiNode.getInt(KEY_MAIN_FRAME_W, 600);
		rectangle.height = uiNode.getInt(KEY_MAIN_FRAME_H, 450);
		
		return rectangle;
	}
	
	public File[] getRecentProjectFiles() {
		Preferences prjNode = getUserNode(RECENT_PROJECTS_NODE);
		List files = new ArrayList();

		// Missing indices are skipped, so stored keys project0 and project2 yield a two-element
		// array with no gap.
		for (int i = 0; i < maxRecentProjects; i++) {
			String s = prjNode.get(KEY_RECENT_PROJECT + Integer.toString(i), null);

			if (s != null) {
				files.add(new File(s));
			}
		}

		return (File[]) files.toArray(new File[files.size()]);
	}
	
	public void changeRecentProjectFile(File newFile, File fileToRemove) {
		List files = new ArrayList();

		files.addAll(Arrays.asList(getRecentProjectFiles()));
		// Removal matches by File.equals; if fileToRemove is not in the list, nothing is dropped
		// here.
		files.remove(fileToRemove);

		Preferences prjNode = getUserNode(RECENT_PROJECTS_NODE);

		// Clearing first is needed because the list may have shrunk, and the old last key would
		// otherwise survive as a stale entry. For example, A,B,C with D as the new file and B
		// removed becomes A,C and then D,A,C.
		clearRecentProjectList();
		for (int i = 0; i < files.size(); i++) {
			prjNode.put(KEY_RECENT_PROJECT + Integer.toString(i), ((File) files.get(i)).getAbsolutePath());
		}
		addRecentProjectFile(newFile);
	}

	public void addRecentProjectFile(File newFile) {
		List files = new ArrayList();

		files.addAll(Arrays.asList(getRecentProjectFiles()));

		// Removing before inserting at index 0 moves an existing entry to the front instead of
		// duplicating it: A,B,C with B added becomes B,A,C.
		files.remove(newFile);
		files.add(0, newFile);

		// Drops entries from the end once the list exceeds maxRecentProjects, so an eleventh
		// project pushes out the one in last place.
		while (files.size() > maxRecentProjects) {
			files.remove(files.size() - 1);
		}

		Preferences prjNode = getUserNode(RECENT_PROJECTS_NODE);

		// Keys are rewritten from 0 upward without clearing the node first.
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);

			prjNode.put(KEY_RECENT_PROJECT + Integer.toString(i), file.getAbsolutePath());
		}
	}
	
	public void clearRecentProjectList() {
		Preferences prjNode = getUserNode(RECENT_PROJECTS_NODE);
        
		try {
			// Removes every key in the recent projects node; a BackingStoreException is only
			// printed, leaving whatever the store still holds.
			prjNode.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void setProperties(String name, Properties properties) {
		try {
			// The name is appended to ROOT_NODE, so it is a path relative to the IDE root, and the
			// node is created if missing.
			Preferences node = getUserNode(name);
				
			// Clearing first makes the node hold exactly the given keys; stored keys absent from
			// properties are deleted.
			node.clear();
			
			// Only entries held directly in properties are copied, because defaults chained into a
			// Properties object are not part of its keySet.
			for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				 node.put(key, properties.getProperty(key));
			}
		} catch (BackingStoreException ex) {
			// TBD: report exception handling
			ex.printStackTrace();
		}
	}
	
	public Properties getProperties(String name) {
	    Properties properties = new Properties();

		try {
			Preferences node = getUserNode(name);
				
			// Every key of the node becomes a property; keys() is the only call that can throw
			// here, so a failure returns an empty Properties.
			String[] keys = node.keys();
			for (int i = 0; i < keys.length; i++) {
				 properties.setProperty(keys[i], node.get(keys[i], null));
			}
		} catch (BackingStoreException ex) {
			// TBD: report exception handling
			ex.printStackTrace();
		}

		return properties;
	}

	private Preferences getUserNode(String name) {
		// Preferences.node creates the node when absent; ROOT_NODE starts with a slash, so the
		// path is absolute.
		return userPrefs.node(ROOT_NODE + name);
	}
	
	public void setLastSelectedFolder(String lastSelectedFolder) {
		if (lastSelectedFolder != null) {
			getUserNode(UI_NODE).put(KEY_LAST_SELECTED_FOLDER, lastSelectedFolder);
		} else {
			if (getUserNode(UI_NODE).get(KEY_LAST_SELECTED_FOLDER, null) != null) {
				getUserNode(UI_NODE).remove(KEY_LAST_SELECTED_FOLDER);
			}
		}
	}

	public String getLastSelectedFolder() {
		String lastSelectedFolder = getUserNode(UI_NODE).get(KEY_LAST_SELECTED_FOLDER, null);

		if (lastSelectedFolder != null) {
			return lastSelectedFolder;
		} else {
			return null;
		}
	}

	public String getProperty(String propName) {
		// Raw access shares the ui node with the typed keys, so a name such as "language" reads
		// the same value that getLocale uses.
		return getUserNode(UI_NODE).get(propName, null);
	}
	
	public void setProperty(String propName, String value) {
		// Preferences.put rejects a null value with NullPointerException rather than removing the
		// key.
		getUserNode(UI_NODE).put(propName, value);		
	}

	public String getProviderName() {
		// Fixed name under which this class is identified as a provider.
		return "property_service";
	}

}
