/*
 * Opens help content for a named helpset, optionally at a given topic, relative to a parent
 * component, and reports success as a boolean.
 */
package com.norsanor.provider.help;

import com.norsanor.provider.Provider;

import java.awt.Component;

public interface HelpServiceProvider extends Provider {
	
	public static final String PROVIDER_NAME = "helpserviceprovider";

	public boolean showHelp(final Component parent, final String helpset);

	public boolean showHelp(final Component parent, final String helpset, final String topic);

}
