/*
 * Looks up, registers and checks providers by name; lookup and registration may fail with
 * ProviderException.
 */
package com.norsanor.provider;

public interface ProviderManager {
	
	public Provider getProvider(String name) throws ProviderException;
	
	public void registerProvider(Provider provider) throws ProviderException;
	
	public boolean isProviderAvailable(String name);

}
