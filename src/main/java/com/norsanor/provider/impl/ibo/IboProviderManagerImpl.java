/*
 * Keeps one name-to-provider registry shared by all instances through static state, filled with
 * the default IDE providers the first time an instance is constructed. Lookups go through
 * getProvider, which throws for unknown names, or isProviderAvailable, which only reports
 * presence; debug logging is gated by D.debugIBO_PROVIDER.
 */
package com.norsanor.provider.impl.ibo;

import com.norsanor.ibo.ide.ApplicationConfiguration;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.provider.jdbc.DefaultJDBCServiceProvider;
import com.norsanor.ibo.ide.services.dialog.DefaultDialogServiceProvider;
import com.norsanor.provider.Provider;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManager;
import com.norsanor.provider.impl.ibo.icon.DefaultIconProviderImpl;
import com.norsanor.provider.message.MessageProviderImpl;
import com.norsanor.provider.runtime.impl.ibo.IboRuntimeInformationProviderImpl;
import com.norsanor.provider.ui.impl.ibo.IboLookAndFeelProviderImpl;

import java.util.HashMap;
import java.util.Map;

public class IboProviderManagerImpl implements ProviderManager {
	/**
	 * Set once initDefaultServicesIDE has registered the defaults, so later constructors skip
	 * re-registering and keep any providers registered since.
	 */
	protected static boolean isInitilized = false;
	private static final boolean DEBUG = false;

	public IboProviderManagerImpl() {
		initDefaultServicesIDE();
	}

	public Provider getProvider(String providerName) throws ProviderException {

		if (D.debugIBO_PROVIDER) {
			D.getLogIBO_PROVIDER().debug(new StringBuffer().append("[IboProviderManagerImpl] Releasing provider for name: ").append(providerName).toString());
		}

		Provider provider = (Provider) providers.get(providerName);
		if (provider == null) {
			if (D.debugIBO_PROVIDER) {
				D.getLogIBO_PROVIDER().error(new StringBuffer().append("[IboProviderManagerImpl] Unable to release provider for name: ").append(providerName).toString());
			}
			// Unknown or null names end here rather than returning null, so callers that may ask
			// for an absent provider should check isProviderAvailable first.
			throw new ProviderException(new StringBuffer().append("No service implementation found for service name ").append(providerName).toString());
		}
		return provider;
	}

	public void registerProvider(Provider provider) {
		// Keyed by getProviderName(); a second provider with the same name replaces the first in
		// the shared map.
		providers.put(provider.getProviderName(), provider);
	}

	/**
	 * Static, so every instance reads and writes the same registry.
	 */
	protected static Map providers = new HashMap();

	protected void initDefaultServicesIDE() {

		if (IboProviderManagerImpl.isInitilized) {
			return;
		}

		this.registerProvider(new IboRuntimeInformationProviderImpl());
		this.registerProvider(new IboLookAndFeelProviderImpl());
		this.registerProvider(new ApplicationConfiguration());
		this.registerProvider(new DefaultDialogServiceProvider(ApplicationManager.getApplication()));
		this.registerProvider(new DefaultJDBCServiceProvider());
		this.registerProvider(new DefaultIconProviderImpl());
		this.registerProvider(new MessageProviderImpl());
		// Set only after every registration above succeeds; if one constructor throws, the flag
		// stays false and the next instance starts over.
		IboProviderManagerImpl.isInitilized = true;
	}


	public boolean isProviderAvailable(String providerName) {
		Provider provider = (Provider) providers.get(providerName);
		if (provider != null) {
			if (D.debugIBO_PROVIDER) {
				D.getLogIBO_PROVIDER().error(new StringBuffer().append("[IboProviderManagerImpl] Provider availability check. Provider for name: ").append(providerName).append(" is available.").toString());
			}
			return true;
		}

		return false;
	}

}
