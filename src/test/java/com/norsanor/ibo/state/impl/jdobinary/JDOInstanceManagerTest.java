/*
 * Drives JDOInstanceManager through an ItemRuntime and Item's own accessors, checking JDO states
 * and the loaded, dirty and original value of each field. Every test builds a fresh runtime.
 * hollow makes an instance bound in the state service under its id, after which field reads go to
 * the recording data store, whose onLoad stands in for filling the row. The tests cover
 * makePersistent with a retaining commit, lazy loading by fetch group with dirty tracking and
 * rollback, the rule for writes outside a transaction, and a detach then attach round trip.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.state.FieldManager;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;
import com.norsanor.ibo.transfer.impl.strategies.AttachCopyTransferStrategy;
import com.norsanor.ibo.transfer.impl.strategies.DetachCopyTransferStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jdo.JDODetachedFieldAccessException;
import javax.jdo.JDOHelper;

import org.junit.jupiter.api.Test;

class JDOInstanceManagerTest {

	/** A hollow instance of the given id, made and bound as ObjectBuilder makes a queried one. */
	private static Item hollow(ItemRuntime rt, int id) {
		InstanceManager im = rt.ss.getInstanceManagerFacory(Item.class).newManagedInstance(null, Item.class);
		im.setObjectId(new ItemId(id));
		im.setState(State.HOLLOW);
		// Binding under the object id is what lets rt.manager find this instance afterwards.
		rt.ss.bindInstanceManager(im.getObjectId(), im);
		return (Item) im.getManagedInstance();
	}

	@Test
	void makePersistentTakesTheValuesAsDirtyAndTheIdFromTheKeyField() {
		ItemRuntime rt = new ItemRuntime();
		Item item = new Item(5, "first", new ArrayList(Arrays.asList("a")));

		rt.ss.makePersistent(item, false);

		assertEquals(new ItemId(5), JDOHelper.getObjectId(item));
		assertTrue(JDOHelper.isNew(item) && JDOHelper.isDirty(item));
		JDOInstanceManager im = rt.manager(item);
		// A new instance has all three fields dirty, including the id field that produced
		// ItemId(5).
		assertTrue(im.isDirty(0) && im.isDirty(1) && im.isDirty(2));
		assertEquals("first", im.getField(0, false));
		assertEquals(Arrays.asList(Integer.valueOf(1)), rt.cachePuts);

		item.setName("second");
		// The setter goes through the instance manager: field 0's FieldManager holds the new value
		// while the state stays PERSISTENT_NEW.
		assertEquals("second", ((FieldManager) im.getFieldInternal(0)).getCurrentValue());
		assertSame(State.PERSISTENT_NEW, im.getState());

		// the commit with retain values, as DataStoreServiceImpl.afterCompletion makes it
		im.commitFields(true);
		im.stateTransition(StateTransition.COMMIT_RETAIN_VALUES);
		assertSame(State.PERSISTENT_NONTRANSACTIONAL, im.getState());
		assertFalse(im.isDirty(0) || im.isDirty(1));
		// After the retaining commit, field 0 holds the LD marker in the field map, yet the getter
		// still returns the committed value.
		assertSame(InstanceManager.LD, im.getFieldsInternal().get(Integer.valueOf(0)));
		assertEquals("second", item.getName());
	}

	@Test
	void unloadedFieldsAreLoadedOnAccessAndWritesMakeTheInstanceDirty() {
		ItemRuntime rt = new ItemRuntime();
		Item item = hollow(rt, 7);
		JDOInstanceManager im = rt.manager(item);
		// Field 0 is filled only when not yet loaded and field 1 only when the select asks for the
		// IBO.loadFields group; each load then moves the instance to clean.
		rt.onLoad = (pc, select) -> {
			// what ObjectBuilder does with the fetched row
			if (!im.isLoaded(0))
				im.setField(0, "loaded", false);
			if (((IQLSelectPart) select).getSelectedFetchGroups().contains("IBO.loadFields"))
				im.setField(1, new ArrayList(Arrays.asList("x")), false);
			im.stateTransition(StateTransition.READ_FIELD_TRANSACTION);
		};
		// Reading id triggers no load: the count of two loads checked below covers only name and
		// tags.
		assertEquals(7, item.getId());

		// The first field read loads the default fetch group, which fills name and turns HOLLOW
		// into PERSISTENT_CLEAN.
		assertEquals("loaded", item.getName());
		assertEquals(Arrays.asList("default"), new ArrayList(rt.lastLoad().getSelectedFetchGroups()));
		assertSame(State.PERSISTENT_CLEAN, im.getState());
		// tags is outside the default fetch group, so reading it makes a second load, this time
		// with the IBO.loadFields group.
		assertEquals(Arrays.asList("x"), item.getTags());
		assertEquals(Arrays.asList("IBO.loadFields"), new ArrayList(rt.lastLoad().getSelectedFetchGroups()));
		assertEquals(2, rt.loads.size());

		// a change inside a loaded collection is found
		item.getTags().add("y");
		im.getField(1, false);
		assertTrue(im.isDirty(1));

		item.setName("changed");
		assertSame(State.PERSISTENT_DIRTY, im.getState());
		// The value from the load stays available as the original of field 0 after the write.
		assertEquals("loaded", im.getOriginalField(0, false));
		assertEquals(Integer.valueOf(1), rt.cachePuts.get(rt.cachePuts.size() - 1));

		// rollbackFields(true) restores both the written name and the tags list changed in place
		// to their loaded values.
		im.rollbackFields(true);
		assertEquals("loaded", item.getName());
		assertEquals(Arrays.asList("x"), item.getTags());
		assertFalse(im.isDirty(0));
	}

	@Test
	void aWriteOutsideATransactionNeedsNontransactionalWrite() {
		ItemRuntime rt = new ItemRuntime();
		Item item = hollow(rt, 8);
		JDOInstanceManager im = rt.manager(item);
		// Field 0 is set and the state forced directly, without any load, to model an instance
		// kept outside a transaction.
		im.setField(0, "kept", false);
		im.setState(State.PERSISTENT_NONTRANSACTIONAL);
		rt.activeTx = false;

		// Without non-transactional write the setter throws a RuntimeException carrying [IBO#2006]
		// and the stored value stays unchanged.
		RuntimeException refused = assertThrows(RuntimeException.class, () -> item.setName("refused"));
		assertTrue(refused.getMessage().contains("[IBO#2006]"));
		assertEquals("kept", item.getName());

		// Enabling the option in the configuration at run time lets the same write through, with
		// no state change and no cache put.
		rt.cs.setNontransactionalWrite(true);
		item.setName("written");
		assertEquals("written", item.getName());
		assertSame(State.PERSISTENT_NONTRANSACTIONAL, im.getState());
		assertTrue(rt.cachePuts.isEmpty());
	}

	@Test
	void detachedStateCarriesLoadedAndDirtyFieldsToTheAttach() {
		ItemRuntime rt = new ItemRuntime();
		Item item = hollow(rt, 9);
		JDOInstanceManager im = rt.manager(item);
		// Only name is loaded before detaching; tags stays unloaded.
		im.setField(0, "before", false);
		im.setState(State.PERSISTENT_CLEAN);

		DetachCopyTransferStrategy detach = new DetachCopyTransferStrategy(rt);
		detach.transferFields(item);
		// getInstance returns the detached copy that transferFields made for this source.
		Item copy = (Item) detach.getInstance(item);
		assertTrue(copy.jdoIsDetached());
		assertEquals(new ItemId(9), copy.jdoGetObjectId());
		assertEquals("before", copy.getName());
		// An unloaded field is not carried into the detached copy, so reading tags on it throws.
		assertThrows(JDODetachedFieldAccessException.class, copy::getTags);

		copy.setName("after");
		// Attaching writes the changed name back into the managed item, marks field 0 dirty and
		// the state PERSISTENT_DIRTY, and leaves tags unloaded; the copy itself stays detached.
		new AttachCopyTransferStrategy(rt).transferFields(copy);

		assertEquals("after", item.getName());
		assertTrue(im.isDirty(0));
		assertFalse(im.isLoaded(1));
		assertSame(State.PERSISTENT_DIRTY, im.getState());
		assertTrue(copy.jdoIsDetached());
	}
}
