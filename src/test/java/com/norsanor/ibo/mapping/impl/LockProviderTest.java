/*
 * Creates lock providers from short names by looking up their class name with
 * OptimisticLockUtilities, instantiating that class reflectively and calling init. The "version"
 * provider counts up from 1 for any Number it is given. The provider for a null name returns a
 * Timestamp taken at the time of the call.
 */
package com.norsanor.ibo.mapping.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.mapping.LockProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockUtilities;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class LockProviderTest {

	/** Made from its short name as MappingServiceImpl makes it. */
	private static LockProvider provider(String name) throws Exception {
		// newInstance needs a public no-argument constructor, and init(null) runs before any
		// getNextValue call.
		LockProvider lp = (LockProvider) Class.forName(OptimisticLockUtilities.getProviderClassName(name)).newInstance();
		lp.init(null);
		return lp;
	}

	@Test
	void versionCountsUpFromOne() throws Exception {
		LockProvider version = provider("version");
		assertEquals(Integer.valueOf(1), version.getNextValue(null, null));
		assertEquals(Integer.valueOf(2), version.getNextValue(null, Integer.valueOf(1)));
		// BigDecimal 7 gives Integer 8, so the result is an Integer whatever Number type comes in.
		assertEquals(Integer.valueOf(8), version.getNextValue(null, new BigDecimal("7")));
	}

	@Test
	void timestampIsTheTimeOfTheWrite() throws Exception {
		LockProvider timestamp = provider(null);
		long before = System.currentTimeMillis();
		Timestamp next = (Timestamp) timestamp.getNextValue(null, new Timestamp(0));
		// The returned time must fall between the clock readings taken before and after the call;
		// the old Timestamp(0) plays no part in it.
		assertTrue(next.getTime() >= before && next.getTime() <= System.currentTimeMillis());
	}
}
