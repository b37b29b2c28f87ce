/*
 * Marks a service provider, which exposes only the name it reports through getProviderName.
 */
package com.norsanor.provider;

public interface Provider {
	
	public String getProviderName();

}
