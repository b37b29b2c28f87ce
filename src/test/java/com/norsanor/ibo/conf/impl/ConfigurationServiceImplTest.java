/*
 * Loads a configuration XML from the classpath and checks that each kind of entry reaches the
 * service's getters. The entries cover transaction flags, batch size, cache location, query
 * options and one named connection resource with its credentials and pool size.
 */
package com.norsanor.ibo.conf.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.IBOConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

import org.junit.jupiter.api.Test;

class ConfigurationServiceImplTest {

	@Test
	void entriesOfTheConfigurationFileReachTheSettings() {
		ConfigurationServiceImpl cs = new ConfigurationServiceImpl("/com/norsanor/ibo/conf/impl/ibo-config.xml");

		assertFalse(cs.getOptimistic());
		assertTrue(cs.getRetainValues());
		assertEquals(7, cs.getStatementBatchSize());
		assertEquals(IBOConfiguration.CACHE_VM, cs.getCacheLocation());
		assertEquals(1, cs.getQueryConfiguration().getAutoOrder());
		assertEquals(2, cs.getQueryConfiguration().getFetchHint());

		// Exactly one resource is declared, so index 0 is the TEST connection.
		ConfigurationService.ConnectionResourceConfiguration[] resources = cs.getConnectionResources();
		assertEquals(1, resources.length);
		assertEquals("TEST", resources[0].getName());
		FactoryProperties fp = resources[0].getFactoryProperties();
		assertEquals("app", fp.getUserName());
		assertEquals("s3cret", fp.getPassword());
		assertEquals(4, resources[0].getPoolConfiguration().getMaximumSize());
	}
}
