/*
 * Declares the icon service contract: a provider name, a set of icon keys, and four lookups that
 * return an Icon or ImageIcon either by key or by the name of a public static field holding the
 * key. Each key constant's value equals its own field name, so for these constants the by-key and
 * by-field-name lookups agree.
 */
package com.norsanor.provider.icon;

import com.norsanor.provider.Provider;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface IconProvider extends Provider {

  /**
   * Provider name for an icon provider; AbstractIconProvider returns it from getProviderName, and
   * IboProviderManagerImpl keys its provider map by that name.
   */
  public static final String SERVICE_NAME = "icon_provider";

  /**
   * Icon keys for registered image metadata; since getField also finds interface constants,
   * getIconForName("CLASS_ICON") on an implementing class reads the value "CLASS_ICON" and then
   * behaves like getIcon("CLASS_ICON").
   */
  public static final String CLASS_ICON = "CLASS_ICON";
  public static final String FIELD_ICON = "FIELD_ICON";
  public static final String PACKAGE_ICON = "PACKAGE_ICON";
  public static final String PACKAGES_ICON = "PACKAGES_ICON";
  public static final String ERROR_ICON = "ERROR_ICON";
  public static final String MEDIA_PAUSE = "MEDIA_PAUSE";
  public static final String MEDIA_PLAY = "MEDIA_PLAY";
  public static final String MEDIA_STEP_BACK = "MEDIA_STEP_BACK";
  public static final String MEDIA_STEP_FORWARD = "MEDIA_STEP_FORWARD";
  public static final String MEDIA_END = "MEDIA_END";
  public static final String MEDIA_BEGINNING = "MEDIA_BEGINNING";
  public static final String MEDIA_FAST_FORWARD = "MEDIA_FAST_FORWARD";
  public static final String MEDIA_REWIND = "MEDIA_REWIND";
  public static final String MEDIA_STOP = "MEDIA_STOP";
  public static final String DBFIELD_ICON = "DBFIELD_ICON";
  public static final String DBTABLE_ICON = "DBTABLE_ICON";
  public static final String RUNSQL_ICON = "RUNSQL_ICON";
  public static final String USESQL_ICON = "USESQL_ICON";
  public static final String X_ICON = "X_ICON";
  public static final String X_BUTTON_ICON = "X_BUTTON_ICON";
  public static final String REDO_ICON = "REDO_ICON";
  public static final String UNDO_ICON = "UNDO_ICON";
  public static final String COPY_ICON = "COPY_ICON";
  public static final String CUT_ICON = "CUT_ICON";
  public static final String PASTE_ICON = "PASTE_ICON";
  public static final String REFRESH_ICON = "REFRESH_ICON";
  public static final String DOCUMENT_CHECK_ICON = "DOCUMENT_CHECK_ICON";
  public static final String DOCUMENT_EDIT_ICON = "DOCUMENT_EDIT_ICON";
  public static final String SAVE_FILE_ICON = "SAVE_FILE_ICON";
  public static final String SAVE_FILES_ICON = "SAVE_FILES_ICON";
  public static final String FILE_NEW_ICON = "FILE_NEW_ICON";
  public static final String FOLDER_INTO_ICON = "FOLDER_INTO_ICON";
  public static final String FOLDER_OUT_ICON = "FOLDER_OUT_ICON";
  public static final String SQL_FILE_ICON = "SQL_FILE_ICON";
  public static final String EXIT_ICON = "EXIT_ICON";
  public static final String IDE_OPTIONS_ICON = "IDE_OPTIONS_ICON";

  /**
   * AbstractIconProvider returns null when no metadata is registered under the key.
   */
  public Icon getIcon(String iconName);

  public ImageIcon getImageIcon(String iconName);

  public Icon getIconForName(String fieldName);

  public ImageIcon getImageIconForName(String fieldName);
}
