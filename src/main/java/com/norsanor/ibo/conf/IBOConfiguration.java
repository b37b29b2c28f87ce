/*
 * Declares a serializable configuration holding cache and logging settings, a cache location, a
 * version string, and a tree of nodes and entries reached through getNode and getNodes.
 */
package com.norsanor.ibo.conf;

import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.logging.conf.LoggingConfiguration;

import java.io.Serializable;

public interface IBOConfiguration extends Serializable {

	public static final String DEFAULT_CONFIGURATION_FILE = "/ibo-config.xml";
	
	/**
	 * CACHE_VM and CACHE_PMF are the only location values declared here for setCacheLocation and
	 * getCacheLocation.
	 */
	public static final int CACHE_VM = 1;
	
	public static final int CACHE_PMF = 2;

	void setCacheConfiguration(CacheConfiguration config);
	
	CacheConfiguration getCacheConfiguration();
	
	int getCacheLocation();
	
	void setCacheLocation(int location); 
	
	LoggingConfiguration getLoggingConfiguration();
	
	void setLoggingConfiguration(LoggingConfiguration config);
	
	void addEntry(CEntry entry);
	
	void addNode(CNode node);
	
	CNode getNode(String key);
	
	CNode[] getNodes();
	
	void setVersion(String version);
	
	String getVersion();
}
