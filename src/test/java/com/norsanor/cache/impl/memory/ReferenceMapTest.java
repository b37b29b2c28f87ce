package com.norsanor.cache.impl.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class ReferenceMapTest {

	/** Runs the garbage collector until a weakly held probe is gone. */
	private static void collectGarbage() {
		WeakReference probe = new WeakReference(new Object());
		for (int i = 0; i < 50 && probe.get() != null; i++) {
			System.gc();
		}
		assertNull(probe.get());
	}

	@Test
	void weakValuesGoWithTheGarbageWhileHardAndSoftOnesStay() {
		ReferenceMap map = new ReferenceMap();
		map.put("hard", ReferenceMap.HARD, new StringBuilder("h"), ReferenceMap.HARD, false);
		map.put("soft", ReferenceMap.HARD, new StringBuilder("s"), ReferenceMap.SOFT, false);
		map.put("weak", ReferenceMap.HARD, new StringBuilder("w"), ReferenceMap.WEAK, false);

		collectGarbage();

		assertNotNull(map.get("hard"));
		assertNotNull(map.get("soft"));
		assertNull(map.get("weak"));
		assertFalse(map.containsKey("weak"));
		assertEquals(2, map.size());
	}

	@Test
	void keepStrongerKeepsAHardEntryHardOnAWeakPut() {
		ReferenceMap map = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.WEAK);
		map.put("kept", ReferenceMap.HARD, new StringBuilder("k"), ReferenceMap.HARD, false);
		map.put("kept", ReferenceMap.HARD, map.get("kept"), ReferenceMap.WEAK, true);
		map.put("forced", ReferenceMap.HARD, new StringBuilder("f"), ReferenceMap.HARD, false);
		map.put("forced", ReferenceMap.HARD, map.get("forced"), ReferenceMap.WEAK, false);
		map.put("plain", new StringBuilder("p"));

		collectGarbage();

		assertNotNull(map.get("kept"));
		assertNull(map.get("forced"));
		assertNull(map.get("plain"));
	}

	@Test
	void putsWhileIteratingTheKeysAreAllowed() {
		ReferenceMap map = new ReferenceMap();
		map.put("a", "1");
		map.put("b", "2");
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			map.put(key, ReferenceMap.HARD, map.get(key), ReferenceMap.SOFT, false);
			map.put("new-" + key, "x");
		}
		assertEquals(4, map.size());
		assertTrue(map.values().contains("1"));
	}
}
