package com.norsanor.ibo.core.services.impl.server.query;

import java.util.Collection;

/**
 * Mapped by QueryFixture to table ADDRESS.
 */
public class Address {
	public int id;
	public String city;
	public Collection residents;
}
