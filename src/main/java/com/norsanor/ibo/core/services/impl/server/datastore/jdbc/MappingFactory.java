package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.mapping.Mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each mapping class to its database and object handlers. Both maps must list the same
 * classes, or the getter for the map that lacks one throws for that mapping.
 */
public final class MappingFactory {

	/**
	 * Must stay above the static block, because it is assigned first and the block needs an
	 * instance to fill.
	 */
	private static MappingFactory factory = new MappingFactory();

	private Map partDatabase;
	private Map partObject;

	/**
	 * Set by whichever init method runs first, so each mapping class is loaded once and shared by
	 * both maps.
	 */
	static Class attributeFieldMappingClass;
	static Class serializedObjectMappingClass;
	static Class attributeCodeMappingClass;
	static Class oneToOneMappingClass;
	static Class oneToManyMappingClass;
	static Class manyToManyMappingClass;
	static Class attributeEnumMappingClass;
	static Class aggregatedMappingClass;
	static Class virtualMappingClass;
	static Class aggregatedCollectionMappingClass;
	static Class multiSrcFieldMappingClass;
	static Class hiddenMappingClass;

	static {
		// Runs once during class initialization. A missing mapping class aborts it, and later uses
		// of the factory fail with NoClassDefFoundError.
		factory.initPartDatabase();
		factory.initPartObject();
	}

	private MappingFactory() {
	}

	public static MappingFactory getInstance() {
		return factory;
	}

	public MappingPartObject getMappingPartObject(Mapping mapping) {

		// A null mapping yields null rather than an error, so callers must check.
		if (mapping == null) {
			return null;
		}

		// Lookup is by exact runtime class, so a subclass of a registered mapping is not found and
		// throws.
		MappingPartObject po = (MappingPartObject) partObject
				.get(mapping.getClass());

		if (po == null) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING",
					"[IBO#0001]", "mapping=" + mapping.getClass().getName());
		}

		return po;
	}

	public MappingPartDatabase getMappingPartDatabase(Mapping mapping) {

		if (mapping == null) {
			return null;
		}

		// Same exact-class rule as the object lookup. The returned handler instance is shared by
		// every mapping of that class.
		MappingPartDatabase pd = (MappingPartDatabase) partDatabase.get(mapping
				.getClass());

		if (pd == null) {
			throw ExceptionManager.createRuntimeException("IBO.MAPPING",
					"[IBO#0002]", "mapping=" + mapping.getClass().getName());
		}

		return pd;
	}

	private void initPartDatabase() {
		// Both maps are filled only during class initialization and only read afterwards.
		if (partDatabase == null) {
			partDatabase = new HashMap();

			// Each ternary loads the class on first use, stores it in the static field and reuses
			// it from then on.
			partDatabase
					.put(
							(attributeFieldMappingClass == null) ? (attributeFieldMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping"))
									: attributeFieldMappingClass,
							new PDAttributeFieldMapping());

			partDatabase
					.put(
							(serializedObjectMappingClass == null) ? (serializedObjectMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping"))
									: serializedObjectMappingClass,
							new PDSerializedObjectMapping());

			partDatabase
					.put(
							(attributeCodeMappingClass == null) ? (attributeCodeMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping"))
									: attributeCodeMappingClass,
							new PDAttributeFieldCodeMapping());

			partDatabase
					.put((oneToOneMappingClass == null) ? (oneToOneMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping"))
							: oneToOneMappingClass, new PDOneToOneMapping());

			partDatabase
					.put((oneToManyMappingClass == null) ? (oneToManyMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping"))
							: oneToManyMappingClass, new PDOneToManyMapping());

			partDatabase
					.put(
							(manyToManyMappingClass == null) ? (manyToManyMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping"))
									: manyToManyMappingClass,
							new PDManyToManyMapping());

			partDatabase
					.put(
							(attributeEnumMappingClass == null) ? (attributeEnumMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeEnumMapping"))
									: attributeEnumMappingClass,
							new PDAttributeEnumMapping());

			partDatabase
					.put(
							(aggregatedMappingClass == null) ? (aggregatedMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping"))
									: aggregatedMappingClass,
							new PDAggregatedMapping());

			partDatabase
					.put(
							(virtualMappingClass == null) ? (virtualMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping"))
									: virtualMappingClass, new PDVirtualMapping());

			partDatabase
					.put(
							(aggregatedCollectionMappingClass == null) ? (aggregatedCollectionMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AggregatedCollectionMapping"))
									: aggregatedCollectionMappingClass,
							new PDAggregatedCollectionMapping());

			partDatabase
					.put(
							(multiSrcFieldMappingClass == null) ? (multiSrcFieldMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping"))
									: multiSrcFieldMappingClass,
							new PDMultiSrcFieldMapping());

			// do the same operation as attribute field
			partDatabase
					.put(
							(hiddenMappingClass == null) ? (hiddenMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping"))
									: hiddenMappingClass,
							new PDAttributeFieldMapping());

		}
	}

	private void initPartObject() {
		if (partObject == null) {
			partObject = new HashMap();

			partObject.put(
					(attributeFieldMappingClass == null) ? (attributeFieldMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping"))
							: attributeFieldMappingClass,
					new POAttributeFieldMapping());

			partObject
					.put(
							(serializedObjectMappingClass == null) ? (serializedObjectMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping"))
									: serializedObjectMappingClass,
							new POSerializedObjectMapping());

			partObject
					.put(
							(attributeCodeMappingClass == null) ? (attributeCodeMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping"))
									: attributeCodeMappingClass,
							new POAttributeFieldCodeMapping());

			partObject
					.put((oneToOneMappingClass == null) ? (oneToOneMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping"))
							: oneToOneMappingClass, new POOneToOneMapping());

			partObject
					.put((oneToManyMappingClass == null) ? (oneToManyMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping"))
							: oneToManyMappingClass, new POOneToManyMapping());

			partObject
					.put(
							(manyToManyMappingClass == null) ? (manyToManyMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping"))
									: manyToManyMappingClass,
							new POManyToManyMapping());

			partObject
					.put(
							(attributeEnumMappingClass == null) ? (attributeEnumMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AttributeEnumMapping"))
									: attributeEnumMappingClass,
							new POAttributeEnumMapping());

			partObject
					.put(
							(aggregatedMappingClass == null) ? (aggregatedMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping"))
									: aggregatedMappingClass,
							new POAggregatedMapping());

			partObject
					.put(
							(aggregatedCollectionMappingClass == null) ? (aggregatedCollectionMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.AggregatedCollectionMapping"))
									: aggregatedCollectionMappingClass,
							new POAggregatedCollectionMapping());

			partObject
					.put(
							(virtualMappingClass == null) ? (virtualMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping"))
									: virtualMappingClass, new POVirtualMapping());

			partObject
					.put(
							(multiSrcFieldMappingClass == null) ? (multiSrcFieldMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping"))
									: multiSrcFieldMappingClass,
							new POMultiSrcFieldMapping());

			// Hidden mappings reuse the attribute-field handler here too, matching the database
			// map.
			partObject
					.put(
							(hiddenMappingClass == null) ? (hiddenMappingClass = loadClass("com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping"))
									: hiddenMappingClass,
							new POAttributeFieldMapping());

		}
	}

	/**
	 * Loads a class by name. A <code>ClassNotFoundException</code> is
	 * wrapped in a <code>NoClassDefFoundError</code>.
	 * 
	 * @param name
	 *            Class name
	 * @return Class object
	 */
	static Class loadClass(String name) {
		try {
			// Uses the class loader that defined this factory, so the mapping classes must be
			// visible to it.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Thrown as an Error so it passes callers that catch Exception. Only the message is
			// kept, not the cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
