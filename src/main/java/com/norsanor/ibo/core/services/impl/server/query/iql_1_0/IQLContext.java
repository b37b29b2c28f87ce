/*
 * Holds the query configuration and whether aliasing is on; aliasing is read from the
 * configuration when one is given and defaults to on otherwise.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

import com.norsanor.ibo.conf.QueryConfiguration;

public class IQLContext {
	private boolean					m_aliasing;
	private QueryConfiguration		m_configuration;

	public IQLContext(QueryConfiguration config) {
		if(config!=null) {
			m_aliasing=config.getAliasing();
		}
		else {
			m_aliasing=true;
		}
		m_configuration=config;
	}

	/**
	 * The configuration stays null here, so getConfiguration returns null for contexts built this
	 * way.
	 */
	public IQLContext() {
		m_aliasing=true;
	}

	public boolean getAliasing() {
		return(m_aliasing);
	}

	public QueryConfiguration getConfiguration() {
		return(m_configuration);
	}
}
