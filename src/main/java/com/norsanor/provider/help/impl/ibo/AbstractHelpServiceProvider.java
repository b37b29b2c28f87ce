/*
 * Partial HelpServiceProvider that fixes the provider name to PROVIDER_NAME and routes the
 * two-argument showHelp to the abstract three-argument form with a null topic, so subclasses
 * implement only that one method. It also gathers string constants for four helpset names and for
 * topic identifiers.
 */
package com.norsanor.provider.help.impl.ibo;

import com.norsanor.provider.help.HelpServiceProvider;

import java.awt.Component;

public abstract class AbstractHelpServiceProvider implements HelpServiceProvider {
	
	/**
	 * Short helpset names; every TOPIC_IDE_ constant below begins with idehtml_.
	 */
	public static final String IDE_HELPSET			= "ide";
	public static final String USERGUIDE_HELPSET	= "userguide";
	public static final String SAMPLES_HELPSET		= "samples";
	public static final String DBSUPPORT_HELPSET	= "dbsupport";
	
	public static final String TOPIC_IDE_NEW_PROJECT				= "idehtml_working_with_the_intellibo_ide_htm_setting_up_a_new_project";
	
	public static final String TOPIC_IDE_IMPORTED_TABLES			= "idehtml_working_with_the_intellibo_ide_htm_import_tables_";
	
	public static final String TOPIC_IDE_JDBC_CONNECTIONS			= "idehtml_configuring_the_intellibo_ide_htm_jdbc-configuration";
	
	public static final String TOPIC_IDE_MULTI_TABLE_KEYS			= "idehtml_editjdofiles_htm_multi_table_keys";
	
	public static final String TOPIC_IDE_NAMING_RULE				= "idehtml_editjdofiles_htm_naming_rule";
	
	public static final String TOPIC_IDE_OBJECT_IDE_GENERATOR		= "idehtml_editjdofiles_htm_object_id_generator";
	
	public static final String TOPIC_IDE_OPTIMISTIC_LOCK			= "idehtml_editjdofiles_htm_optimistic_lock";

	public static final String TOPIC_IDE_KEY_FIELDS					= "idehtml_editjdofiles_htm_key_fields";
	
	public static final String TOPIC_IDE_INHERITANCE				= "idehtml_editjdofiles_htm_inheritance";
	
	public static final String TOPIC_IDE_ARRAY_TYPE					= "idehtml_editjdofiles_htm_array_type";
	public static final String TOPIC_IDE_COLLECTION_TYPE			= "idehtml_editjdofiles_htm_collection_type";
	public static final String TOPIC_IDE_MAP_TYPE					= "idehtml_editjdofiles_htm_map_type";
	
	public static final String TOPIC_IDE_EXCHANGE_OPERATION			= "idehtml_editjdofiles_htm_exchange_operation";
	
	public static final String TOPIC_IDE_MAPPING					= "idehtml_editjdofiles_htm_mapping";

	public AbstractHelpServiceProvider() {
		super();
	}

	/**
	 * Every subclass reports the same name, helpserviceprovider, unless it overrides this method.
	 */
	public String getProviderName() {
		return PROVIDER_NAME;
	}
	
	/**
	 * Passes a null topic, so the three-argument implementation has to accept null for the topic.
	 */
	public boolean showHelp(final Component parent, final String helpset) {
		return showHelp(parent, helpset, null);
	}
	
	/**
	 * Redeclared abstract, so each concrete subclass supplies the whole display logic; its boolean
	 * also becomes the result of the two-argument form.
	 */
	public abstract boolean showHelp(final Component parent, final String helpset, final String topic);

}
