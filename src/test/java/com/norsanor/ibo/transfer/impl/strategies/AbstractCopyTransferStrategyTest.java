/*
 * Tests AbstractCopyTransferStrategy.clone through an anonymous subclass whose getInstance hands
 * out one fresh Item per source instance. The tests check that null stays null,
 * persistence-capable references become their counterparts, and strings are returned as they are.
 * A Timestamp is copied with its nanos, and collections, maps and arrays are rebuilt with each
 * element passed through the same rule.
 */
package com.norsanor.ibo.transfer.impl.strategies;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsanor.ibo.state.impl.jdobinary.Item;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.jdo.spi.PersistenceCapable;

import org.junit.jupiter.api.Test;

class AbstractCopyTransferStrategyTest {

	/** Counterparts as a copy strategy hands them out: one per source instance. */
	private final Map counterparts = new IdentityHashMap();

	private final AbstractCopyTransferStrategy strategy = new AbstractCopyTransferStrategy() {
		public Map transferFields(PersistenceCapable instance) {
			return null;
		}

		public PersistenceCapable getInstance(PersistenceCapable pc) {
			// Identity keys give each source exactly one counterpart, so repeated calls in the
			// test and inside clone yield the same Item.
			if (!counterparts.containsKey(pc))
				counterparts.put(pc, new Item());
			return (PersistenceCapable) counterparts.get(pc);
		}
	};

	@Test
	void referencesBecomeCounterpartsAndValuesStay() {
		Item item = new Item();
		assertNull(strategy.clone(null, null));
		// clone must return the very instance getInstance gives for item, which shows clone maps
		// references through getInstance.
		assertSame(strategy.getInstance(item), strategy.clone(null, item));
		String s = new String("s");
		assertSame(s, strategy.clone(null, s));

		// The nanos make the check strict: Timestamp.equals against another Timestamp compares
		// nanos too, so the copy must be distinct yet carry 5 nanos.
		Timestamp ts = new Timestamp(1000);
		ts.setNanos(5);
		Object copy = strategy.clone(null, ts);
		assertNotSame(ts, copy);
		assertEquals(ts, copy);
	}

	@Test
	void containersAreNewOnesOfTheSameKindWithCounterpartElements() {
		Item a = new Item();
		Item b = new Item();

		List list = new ArrayList(Arrays.asList(a, "x"));
		List listCopy = (List) strategy.clone(null, list);
		assertNotSame(list, listCopy);
		assertEquals(ArrayList.class, listCopy.getClass());
		assertEquals(Arrays.asList(strategy.getInstance(a), "x"), listCopy);

		// An unmodifiable list is copied into a plain ArrayList.
		assertEquals(ArrayList.class, strategy.clone(null, Collections.unmodifiableList(list)).getClass());

		SortedSet set = new TreeSet(Comparator.reverseOrder());
		set.addAll(Arrays.asList("a", "b"));
		SortedSet setCopy = (SortedSet) strategy.clone(null, set);
		// The reverse comparator is kept: the copy iterates b before a.
		assertEquals(Arrays.asList("b", "a"), new ArrayList(setCopy));

		Map map = new HashMap();
		map.put("k", b);
		assertEquals(Collections.singletonMap("k", strategy.getInstance(b)), strategy.clone(null, map));

		Item[] array = {a, b};
		Item[] arrayCopy = (Item[]) strategy.clone(null, array);
		assertArrayEquals(new Object[] {strategy.getInstance(a), strategy.getInstance(b)}, arrayCopy);
		int[] ints = {1, 2};
		// A primitive array comes back as a new array with the same elements.
		assertArrayEquals(ints, (int[]) strategy.clone(null, ints));
		assertNotSame(ints, strategy.clone(null, ints));
	}
}
