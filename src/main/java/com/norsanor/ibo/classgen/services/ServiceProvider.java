/*
 * Names a service provider; Services uses this name as its registry key.
 */
package com.norsanor.ibo.classgen.services;

public interface ServiceProvider {
    String getServiceProviderName();
}
