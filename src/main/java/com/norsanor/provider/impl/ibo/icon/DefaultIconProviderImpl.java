/*
 * Registers a fixed table of icon images with the inherited icon registry each time an instance is
 * built. Each call pairs a constant key, passed twice as the first two arguments, with a resource
 * path that begins with this class's own package directory followed by resources/ and a topic
 * folder. The constructor is the only member, so all registration happens at construction. Lookups
 * by key depend on the keys written here, not on the file names, which can differ.
 */
package com.norsanor.provider.impl.ibo.icon;

import com.norsanor.provider.icon.AbstractIconProvider;

public class DefaultIconProviderImpl extends AbstractIconProvider {

	/**
	 * Registrations are grouped by resource folder in this order: structure/java, interaction, db,
	 * edit, document, file and ide. Paths have no leading slash, and the file names mix gif and
	 * png, so each entry must keep the exact extension of its packaged file.
	 */
	public DefaultIconProviderImpl() {
		// Java structure icons: class, field, and single and plural package.
		registerImageMetaData(new ImageMetaData("CLASS_ICON", "CLASS_ICON", "com/norsanor/provider/impl/ibo/icon/resources/structure/java/class16.gif"));
		registerImageMetaData(new ImageMetaData("FIELD_ICON", "FIELD_ICON", "com/norsanor/provider/impl/ibo/icon/resources/structure/java/field16.gif"));
		registerImageMetaData(new ImageMetaData("PACKAGE_ICON", "PACKAGE_ICON", "com/norsanor/provider/impl/ibo/icon/resources/structure/java/package16.gif"));
		registerImageMetaData(new ImageMetaData("PACKAGES_ICON", "PACKAGES_ICON", "com/norsanor/provider/impl/ibo/icon/resources/structure/java/packages16.gif"));
		// Interaction icons start here; the error and X icons are gif files, while the media
		// controls that follow are png.
		registerImageMetaData(new ImageMetaData("ERROR_ICON", "ERROR_ICON", "com/norsanor/provider/impl/ibo/icon/resources/interaction/error16.gif"));
		// The media controls cover pause, play, stepping, jumping to either end, fast forward,
		// rewind and stop, all in the interaction folder.
		registerImageMetaData(new ImageMetaData("MEDIA_PAUSE", "MEDIA_PAUSE", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_pause.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_PLAY", "MEDIA_PLAY", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_play.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_STEP_BACK", "MEDIA_STEP_BACK", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_step_back.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_STEP_FORWARD", "MEDIA_STEP_FORWARD", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_step_forward.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_END", "MEDIA_END", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_end.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_BEGINNING", "MEDIA_BEGINNING", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_beginning.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_FAST_FORWARD", "MEDIA_FAST_FORWARD", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_fast_forward.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_REWIND", "MEDIA_REWIND", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_rewind.png"));
		registerImageMetaData(new ImageMetaData("MEDIA_STOP", "MEDIA_STOP", "com/norsanor/provider/impl/ibo/icon/resources/interaction/media_stop.png"));
		// X_ICON and X_BUTTON_ICON point to two distinct gif files, x16 and xbutton16.
		registerImageMetaData(new ImageMetaData("X_ICON", "X_ICON", "com/norsanor/provider/impl/ibo/icon/resources/interaction/x16.gif"));
		registerImageMetaData(new ImageMetaData("X_BUTTON_ICON", "X_BUTTON_ICON", "com/norsanor/provider/impl/ibo/icon/resources/interaction/xbutton16.gif"));
		// Database icons for fields and tables and for running or using SQL come from the db
		// folder.
		registerImageMetaData(new ImageMetaData("DBFIELD_ICON", "DBFIELD_ICON", "com/norsanor/provider/impl/ibo/icon/resources/db/dbfield16.gif"));
		registerImageMetaData(new ImageMetaData("DBTABLE_ICON", "DBTABLE_ICON", "com/norsanor/provider/impl/ibo/icon/resources/db/dbtable16.gif"));
		registerImageMetaData(new ImageMetaData("RUNSQL_ICON", "RUNSQL_ICON", "com/norsanor/provider/impl/ibo/icon/resources/db/sql_run.gif"));
		registerImageMetaData(new ImageMetaData("USESQL_ICON", "USESQL_ICON", "com/norsanor/provider/impl/ibo/icon/resources/db/sql_use.gif"));
		// Edit actions: undo, redo, copy, cut, paste and refresh, all png.
		registerImageMetaData(new ImageMetaData("UNDO_ICON", "UNDO_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/undo.png"));
		registerImageMetaData(new ImageMetaData("REDO_ICON", "REDO_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/redo.png"));
		registerImageMetaData(new ImageMetaData("COPY_ICON", "COPY_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/copy.png"));
		registerImageMetaData(new ImageMetaData("CUT_ICON", "CUT_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/cut.png"));
		registerImageMetaData(new ImageMetaData("PASTE_ICON", "PASTE_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/paste.png"));
		registerImageMetaData(new ImageMetaData("REFRESH_ICON", "REFRESH_ICON", "com/norsanor/provider/impl/ibo/icon/resources/edit/refresh.png"));
		// Document status icons for checking and editing.
		registerImageMetaData(new ImageMetaData("DOCUMENT_CHECK_ICON", "DOCUMENT_CHECK_ICON", "com/norsanor/provider/impl/ibo/icon/resources/document/document_check.png"));
		registerImageMetaData(new ImageMetaData("DOCUMENT_EDIT_ICON", "DOCUMENT_EDIT_ICON", "com/norsanor/provider/impl/ibo/icon/resources/document/document_edit.png"));
		// File icons, where the key and file name differ: FILE_NEW_ICON is document_new.png,
		// SAVE_FILE_ICON is disk_blue.png and SAVE_FILES_ICON is disks.png.
		registerImageMetaData(new ImageMetaData("FILE_NEW_ICON", "FILE_NEW_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/document_new.png"));
		registerImageMetaData(new ImageMetaData("SAVE_FILE_ICON", "SAVE_FILE_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/disk_blue.png"));
		registerImageMetaData(new ImageMetaData("SAVE_FILES_ICON", "SAVE_FILES_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/disks.png"));
		registerImageMetaData(new ImageMetaData("FOLDER_INTO_ICON", "FOLDER_INTO_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/folder_into.png"));
		registerImageMetaData(new ImageMetaData("FOLDER_OUT_ICON", "FOLDER_OUT_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/folder_out.png"));
		registerImageMetaData(new ImageMetaData("SQL_FILE_ICON", "SQL_FILE_ICON", "com/norsanor/provider/impl/ibo/icon/resources/file/sql_file.gif"));
		// Application-level icons: exit, and IDE options mapped to window_edit.png.
		registerImageMetaData(new ImageMetaData("EXIT_ICON", "EXIT_ICON", "com/norsanor/provider/impl/ibo/icon/resources/ide/exit.png"));
		registerImageMetaData(new ImageMetaData("IDE_OPTIONS_ICON", "IDE_OPTIONS_ICON", "com/norsanor/provider/impl/ibo/icon/resources/ide/window_edit.png"));
	}
	
}
