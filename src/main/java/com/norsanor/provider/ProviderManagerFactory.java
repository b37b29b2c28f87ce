/*
 * Resolves and caches one ProviderManager implementation for the process. getProviderManager
 * returns the cached instance if there is one. Otherwise loadProviderFactory takes the class name
 * from the IBO.PROVIDER.MANAGER.CLASSNAME system property or, failing that, from the
 * providerManagerImpl.name key of a META-INF/provider.properties resource, and the class is
 * instantiated through its no-argument constructor. getRegisteredProviderManager only reads the
 * cache and fails until some getProviderManager call has succeeded.
 */
package com.norsanor.provider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class ProviderManagerFactory {
	
	/**
	 * Null until the first successful getProviderManager call, then returned unchanged by every
	 * later call.
	 */
	private static ProviderManager providerManager;
	
	public static final String PROVIDER_FACTORY_PROPERTY = "providerManagerImpl.name";
	public static final String PROVIDER_FACTORY_SYSTEM_PROPERTY = "IBO.PROVIDER.MANAGER.CLASSNAME";
	
	/**
	 * Delegates to the no-argument form, so every caller shares the single cached manager.
	 */
	public static ProviderManager getProviderManager(final String productName) throws ProviderException {
		return getProviderManager();
	}
	
	private static String loadProviderFactory() {
		
		// The default "none" marks an absent property, so a property whose value is literally none
		// is treated as unset.
		String classname = System.getProperty(PROVIDER_FACTORY_SYSTEM_PROPERTY, "none");
		
		if (classname.equals("none")) {

			InputStream stream = null;
			
			try {
				URL resource = null;
				// Searches resources through this class's own loader.
				final Enumeration resources = ProviderManagerFactory.class.getClassLoader().getResources("META-INF/provider.properties");
				
				// the last resource found on the class path wins
				while (resources.hasMoreElements()) {
					resource = (URL) resources.nextElement();
				}
				
				if (resource != null) {
					stream = resource.openStream();
				}
				
				if (stream != null) {
					final Properties props = new Properties();
					props.load(stream);
					
					// Yields null when the file lacks the key, and the finally block still closes
					// the stream before the value is returned.
					return (String)props.get(PROVIDER_FACTORY_PROPERTY);	
				}	
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
			}
			
		}
		else {
			return classname;
		}
		
		// Reached when no resource was found or reading it failed; getProviderManager turns this
		// null into a ProviderException.
		return null;
	}
	
	public static ProviderManager getRegisteredProviderManager() throws ProviderException {
		if (providerManager != null) {
			return providerManager;
		}
		else {
			throw new ProviderException("No ProviderManagerImpl available.");
		}
	}
	
	public static ProviderManager getProviderManager() throws ProviderException {
		if (providerManager != null) {
			return providerManager;
		}
		else {
			final String providerManagerImplClassName = loadProviderFactory();
			
			if (providerManagerImplClassName != null) {
				try {
					// Class.forName resolves through this factory's own defining loader, and
					// newInstance needs an accessible no-argument constructor. A class that does
					// not implement ProviderManager fails the cast with a ClassCastException,
					// which is not caught here.
					providerManager = (ProviderManager) Class.forName(providerManagerImplClassName).newInstance();
				} catch (InstantiationException e) {
					// Each failure carries a distinct bracketed code from 1 to 3 and leaves the
					// cache null, so a later call tries again.
					final ProviderException exception = new ProviderException("Unable to initialize provider sub system [1]");
					throw exception;
				} catch (IllegalAccessException e) {
					final ProviderException exception = new ProviderException("Unable to initialize provider sub system [2]");
					throw exception;
				} catch (ClassNotFoundException e) {
					final ProviderException exception = new ProviderException("Unable to initialize provider sub system [3]");
					e.printStackTrace();
					
					throw exception;
				}
				
				return providerManager;
			}
			else {
				final ProviderException exception = new ProviderException("Unable to initialize provider sub system. Provider sub system type could not be resolved.");
				throw exception;
			}
		}			
	}
}
