/*
 * Maps each concrete Mapping class to one handler for its database side and one for its object
 * side, kept in a single eagerly built instance. The static block fills both maps while the class
 * loads, and after that the maps are only read. Callers get the instance through getInstance, then
 * ask for the handler that fits a given mapping. A mapping class that is missing from a map makes
 * its getter throw a runtime exception instead of returning null.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedCollectionMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeEnumMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;
import com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping;
import com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping;

import java.util.HashMap;
import java.util.Map;

public final class MappingFactory {

	/**
	 * Declared above the static block, so it is already non-null when that block runs; static
	 * initializers run in textual order.
	 */
	private static MappingFactory factory = new MappingFactory();

	/**
	 * Raw map from a Mapping class to a MappingPartDatabase handler, and partObject does the same
	 * for MappingPartObject; each handler instance is shared by every mapping of its class.
	 */
	private Map partDatabase;
	private Map partObject;

	static {
		// Runs once during class initialization.
		factory.initPartDatabase();
		factory.initPartObject();
	}

	private MappingFactory() {
	}

	public static MappingFactory getInstance() {
		return factory;
	}

	/**
	 * Looks up by the exact runtime class, so a subclass of a registered mapping is not found and
	 * throws; a null mapping returns null rather than throwing.
	 */
	public MappingPartObject getMappingPartObject(Mapping mapping) {

		if (mapping == null) {
			return null;
		}

		MappingPartObject po = (MappingPartObject) partObject
				.get(mapping.getClass());

		if (po == null) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING",
					"[IBO#0001]", "mapping=" + mapping.getClass().getName());
		}

		return po;
	}

	/**
	 * Works like getMappingPartObject, but against the database-side map, and reports the error
	 * code [IBO#0002] instead of [IBO#0001].
	 */
	public MappingPartDatabase getMappingPartDatabase(Mapping mapping) {

		if (mapping == null) {
			return null;
		}

		MappingPartDatabase pd = (MappingPartDatabase) partDatabase.get(mapping
				.getClass());

		if (pd == null) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING",
					"[IBO#0002]", "mapping=" + mapping.getClass().getName());
		}

		return pd;
	}

	/**
	 * The null guard makes a second call do nothing. Any state a handler keeps is seen by every
	 * mapping of that class, since one instance is stored per key.
	 */
	private void initPartDatabase() {
		if (partDatabase == null) {
			partDatabase = new HashMap();

			partDatabase
					.put(
							AttributeFieldMapping.class,
							new PDAttributeFieldMapping());

			partDatabase
					.put(
							SerializedObjectMapping.class,
							new PDSerializedObjectMapping());

			partDatabase
					.put(
							AttributeCodeMapping.class,
							new PDAttributeFieldCodeMapping());

			partDatabase
					.put(OneToOneMapping.class, new PDOneToOneMapping());

			partDatabase
					.put(OneToManyMapping.class, new PDOneToManyMapping());

			partDatabase
					.put(
							ManyToManyMapping.class,
							new PDManyToManyMapping());

			partDatabase
					.put(
							AttributeEnumMapping.class,
							new PDAttributeEnumMapping());

			partDatabase
					.put(
							AggregatedMapping.class,
							new PDAggregatedMapping());

			partDatabase
					.put(
							VirtualMapping.class, new PDVirtualMapping());

			partDatabase
					.put(
							AggregatedCollectionMapping.class,
							new PDAggregatedCollectionMapping());

			partDatabase
					.put(
							MultiSrcFieldMapping.class,
							new PDMultiSrcFieldMapping());

			// do the same operation as attribute field
			partDatabase
					.put(
							HiddenMapping.class,
							new PDAttributeFieldMapping());

		}
	}

	/**
	 * Registers the same twelve mapping classes as initPartDatabase; a class added to only one of
	 * the two maps makes the other getter throw for it.
	 */
	private void initPartObject() {
		if (partObject == null) {
			partObject = new HashMap();

			partObject.put(
					AttributeFieldMapping.class,
					new POAttributeFieldMapping());

			partObject
					.put(
							SerializedObjectMapping.class,
							new POSerializedObjectMapping());

			partObject
					.put(
							AttributeCodeMapping.class,
							new POAttributeFieldCodeMapping());

			partObject
					.put(OneToOneMapping.class, new POOneToOneMapping());

			partObject
					.put(OneToManyMapping.class, new POOneToManyMapping());

			partObject
					.put(
							ManyToManyMapping.class,
							new POManyToManyMapping());

			partObject
					.put(
							AttributeEnumMapping.class,
							new POAttributeEnumMapping());

			partObject
					.put(
							AggregatedMapping.class,
							new POAggregatedMapping());

			partObject
					.put(
							AggregatedCollectionMapping.class,
							new POAggregatedCollectionMapping());

			partObject
					.put(
							VirtualMapping.class, new POVirtualMapping());

			partObject
					.put(
							MultiSrcFieldMapping.class,
							new POMultiSrcFieldMapping());

			// HiddenMapping reuses the attribute-field object handler, matching its database-side
			// entry.
			partObject
					.put(
							HiddenMapping.class,
							new POAttributeFieldMapping());

		}
	}
}
