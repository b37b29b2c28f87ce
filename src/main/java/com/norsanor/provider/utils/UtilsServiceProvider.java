/*
 * Declares a Provider, identified by SERVICE_NAME, that returns a ClassPath covering the whole
 * project.
 */
package com.norsanor.provider.utils;

import com.norsanor.provider.Provider;
import com.norsanor.util.ClassPath;

public interface UtilsServiceProvider extends Provider {
	
	public static final String SERVICE_NAME = "utils_service";
	
	public ClassPath getFullProjectClassPath();

}
