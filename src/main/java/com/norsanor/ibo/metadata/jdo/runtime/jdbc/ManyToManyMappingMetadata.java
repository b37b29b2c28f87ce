/*
 * Builds the JDBC metadata for a many-to-many field from its "ssibo" mapping extensions, filling
 * every value that is not declared from the owning class mapping, its naming rule and the element
 * type's class mapping. The constructor works in a fixed order: result type, element type, source
 * table, destination table, lookup table, then source and destination references and an optional
 * key mapping. Later steps depend on earlier ones: the destination table and default destination
 * references need the element type, and the lookup table name is built from both table names.
 * After construction the getters only return the stored values, and each reference getter copies
 * its list into a new array.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManyToManyMappingMetadata extends ReferenceMappingMetadata {

	public static final String				MAPPING_NAME									= "many-to-many";

	public static final String				EXT_RESULT_TYPE									= "result-type";
	public static final String				EXT_ELEMENT_TYPE								= "element-type";
	public static final String				EXT_SOURCE_TABLE								= "src-table";
	public static final String				EXT_LOOKUP_TABLE								= "lookup-table";
	public static final String				EXT_DESTINATION_TABLE							= "dst-table";
	public static final String				EXT_SOURCE_REFERENCE							= "src-reference";
	public static final String				EXT_DESTINATION_REFERENCE						= "dst-reference";
	public static final String				EXT_KEY_MAPPING									= "key-mapping";
	public static final String				EXT_MAPPING										= "mapping";

	/**
	 * Can differ from the declared field type: interface collection and map types are replaced by
	 * concrete classes, and array fields get the array class.
	 */
	private Class							resultType;
	private Class							elementType;
	private String							dbSourceTable;
	private String							dbLookupTable;
	private String							dbDestinationTable;
	private List							sourceReferences;
	private List							destinationReferences;
	private MappingMetadata					keyMapping;

	public ManyToManyMappingMetadata(JDBCFieldMappingMetadata fieldMapping,
			JDOExtension mappingExt) throws MetadataException {
		super(fieldMapping, mappingExt);
		JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) fieldMapping
				.getClassMappingMetadata();
		NamingRule namingRule = classMapping.getNamingRule();
		FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();

		// get result type
		String resultTypeName = mappingExt.getExtensionValue("ssibo", EXT_RESULT_TYPE);
		// Without a result-type extension the declared field type name is used.
		if (resultTypeName == null)
			resultTypeName = fieldType.getTypeName();
		Class simpleResultType = fieldMapping.getProvider().loadClass(
				RuntimeUtils.expandClassName(fieldMapping
						.getClassMappingMetadata(), resultTypeName));
		// An interface result type is swapped for a concrete class: a collection type implementing
		// Set becomes HashSet, any other collection becomes ArrayList, and a map becomes HashMap.
		// An interface that is neither keeps resultType null here and falls back to the interface
		// itself further down.
		if (simpleResultType.isInterface()) {
			if (fieldMapping.isCollection()) {
				if (DevUtils.implementsInterface(simpleResultType,
						Set.class)) {
					resultType = HashSet.class;
				} else {
					resultType = ArrayList.class;
				}
			} else if (fieldMapping.isMap()) {
				resultType = HashMap.class;
			}
		}

		// Array metadata overrides the choice above; a zero-length array of the loaded type is
		// created only to get its class, so a simple type Foo yields the class of Foo[].
		if (fieldMapping.getArrayMetadata() != null) {
			resultType = Array.newInstance(simpleResultType, 0).getClass();
		}

		if (resultType == null) {
			resultType = simpleResultType;
		}

		// get element type
		String elementTypeName = mappingExt.getExtensionValue(
				"ssibo", EXT_ELEMENT_TYPE);
		if (elementTypeName != null) {
			elementType = fieldMapping.getProvider().loadClass(
					RuntimeUtils.expandClassName(fieldMapping
							.getClassMappingMetadata(), elementTypeName));
		}
		// When no element-type extension produced a class, the element type is derived from the
		// field mapping instead.
		if (elementType == null) {
			elementType = detectElementType(fieldMapping);
		}

		// get source table name
		dbSourceTable = mappingExt.getExtensionValue("ssibo", EXT_SOURCE_TABLE);
		// Defaults to the table of the class that owns the field.
		if (dbSourceTable == null)
			dbSourceTable = classMapping.getDBTableName();

		// destination table (defaults to the element type's table)
		dbDestinationTable = mappingExt
				.getExtensionValue("ssibo",
						EXT_DESTINATION_TABLE);
		// The default comes from the element type's class mapping, so a relation to a type without
		// a JDBC class mapping fails with a MetadataException.
		if (dbDestinationTable == null) {
			JDBCClassMappingMetadata refMapping = (JDBCClassMappingMetadata) fieldMapping
					.getProvider().getClassMappingMetadata(elementType);
			if (refMapping == null) {
				throw FieldMappingExceptionUtils.create(fieldMapping,
						"[MDEX#13132]");
			}
			dbDestinationTable = refMapping.getDBTableName();
		}

		// get lookup table name (optional)
		dbLookupTable = mappingExt.getExtensionValue("ssibo", EXT_LOOKUP_TABLE);
		// The naming rule combines the source and destination names as they are at this point,
		// before the source name goes through getRealValue below.
		if (dbLookupTable == null)
			dbLookupTable = namingRule.createDBLookupTableName(dbSourceTable,
					dbDestinationTable);

		// Only the source table name passes through getRealValue; the destination and lookup names
		// are kept as read or generated.
		dbSourceTable = JDBCUtils.getRealValue(classMapping, dbSourceTable);

		// field references; defaults are created when none are declared
		sourceReferences = new ArrayList();
		JDOExtension srcExts[] = mappingExt.getExtensionList(
				"ssibo", EXT_SOURCE_REFERENCE);
		for (int i = 0; i < srcExts.length; i++) {
			sourceReferences.add(new FieldReferenceMetadata(fieldMapping,
					srcExts[i]));
		}
		// Defaults are added only when no src-reference extension exists; any declared reference
		// replaces them entirely.
		if (sourceReferences.size() == 0) {
			createDefaultSourceReferences(fieldMapping);
		}

		destinationReferences = new ArrayList();
		JDOExtension dstExts[] = mappingExt.getExtensionList(
				"ssibo", EXT_DESTINATION_REFERENCE);
		for (int i = 0; i < dstExts.length; i++) {
			destinationReferences.add(new FieldReferenceMetadata(fieldMapping,
					dstExts[i]));
		}
		// Same rule for destination references, whose defaults are built from the element type's
		// mapping.
		if (destinationReferences.size() == 0)
			createDefaultDestinationReferences(fieldMapping, elementType);

		// use key-mapping
		keyMapping = null;
		JDOExtension keyExt = mappingExt.getExtension("ssibo", EXT_KEY_MAPPING);
		if (keyExt != null) {
			keyExt = keyExt.getExtension("ssibo", EXT_MAPPING);
			if (keyExt != null) {
				String mappingName = keyExt.getValue();
				if (mappingName != null && mappingName.equals("direct")) {
					createDirectMapping(fieldMapping, keyExt);
				}
			}
		} else
			keyMapping = null;
	}

	/**
	 * Gets a name of a mapping that creates this metadata.
	 * 
	 * @return A mapping name
	 */
	public String getMappingName() {
		return MAPPING_NAME;
	}

	/**
	 * Gets a field type to use in JDO2 runtime (it can be different from
	 * declared field type)
	 * 
	 * @see FieldTypeMetadata#getTypeName()
	 * 
	 * @return the result class
	 */
	public Class getResultType() {
		return resultType;
	}

	/**
	 * Gets the element type of the relation
	 * 
	 * @return the element class
	 */
	public Class getElementType() {
		return elementType;
	}

	/**
	 * Gets a name of the source table
	 * 
	 * @return a table name
	 */
	public String getDBSourceTable() {
		return dbSourceTable;
	}

	/**
	 * Gets a name of the lookup table
	 * 
	 * @return a table name
	 */
	public String getDBLookupTable() {
		return dbLookupTable;
	}

	/**
	 * Gets a name of the destination table
	 * 
	 * @return a table name
	 */
	public String getDBDestinationTable() {
		return dbDestinationTable;
	}

	/**
	 * Gets field names from a source table that reference to lookup and
	 * destination tables
	 * 
	 * @return An array of FieldReferenceMetadata objects
	 */
	public FieldReferenceMetadata[] getSourceReferences() {
		// The list is copied into a fresh array on each call, so changing the returned array
		// leaves the stored references untouched.
		return (FieldReferenceMetadata[]) sourceReferences
				.toArray(new FieldReferenceMetadata[sourceReferences.size()]);
	}

	/**
	 * Gets field names from a destination table that reference to lookup and
	 * destination tables
	 * 
	 * @return An array of FieldReferenceMetadata objects
	 */
	public FieldReferenceMetadata[] getDestinationReferences() {
		return (FieldReferenceMetadata[]) destinationReferences
				.toArray(new FieldReferenceMetadata[destinationReferences
						.size()]);
	}

	/**
	 * Accepts only persistent and non-persistent class arrays, collections and maps; every other
	 * type category is rejected.
	 */
	protected boolean isSupported(JDBCFieldMappingMetadata fieldMapping) {
		int typeCategory = fieldMapping.getTypeCategory();
		if (typeCategory != TypeCategories.PC_CLASS_ARRAY
				&& typeCategory != TypeCategories.NON_PC_CLASS_ARRAY
				&& typeCategory != TypeCategories.COLLECTION
				&& typeCategory != TypeCategories.MAP)
			return false;
		return true;
	}

	/**
	 * Adds one reference per key column of the owning class, paired with a name the naming rule
	 * builds from the owning table and that column; with key columns A and B this gives two
	 * references. A class without key columns falls back to the single column "IBOXFID".
	 */
	private void createDefaultSourceReferences(
			JDBCFieldMappingMetadata fieldMapping) throws MetadataException {
		String keyFields[] = null;
		JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) fieldMapping
				.getClassMappingMetadata();
		NamingRule namingRule = classMapping.getNamingRule();

		keyFields = classMapping.getKeyDBFieldNames();
		if (keyFields == null || keyFields.length == 0)
			keyFields = new String[] { "IBOXFID" };

		for (int i = 0; i < keyFields.length; i++) {
			sourceReferences.add(new FieldReferenceMetadata(fieldMapping,
					keyFields[i], namingRule.createDBReferenceFieldName(
							classMapping.getDBTableName(), keyFields[i])));
		}
	}

	/**
	 * Works like the source defaults but uses the element type's class mapping and naming rule,
	 * and passes the two names in the opposite order: the generated reference name first, then the
	 * key column after correctPrimaryKeyFieldName. A missing element mapping throws the same
	 * MetadataException as the destination table lookup.
	 */
	private void createDefaultDestinationReferences(
			JDBCFieldMappingMetadata fieldMapping, Class _elementType)
			throws MetadataException {
		String keyFields[] = null;
		JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) fieldMapping
				.getProvider().getClassMappingMetadata(_elementType);
		if (classMapping == null) {
			throw FieldMappingExceptionUtils.create(fieldMapping,
					"[MDEX#13132]");
		}

		NamingRule namingRule = classMapping.getNamingRule();

		keyFields = classMapping.getKeyDBFieldNames();
		if (keyFields == null || keyFields.length == 0)
			keyFields = new String[] { "IBOXFID" };

		for (int i = 0; i < keyFields.length; i++) {
			String fieldName = keyFields[i];
			destinationReferences.add(new FieldReferenceMetadata(fieldMapping,
					namingRule.createDBReferenceFieldName(classMapping
							.getDBTableName(), fieldName),
					correctPrimaryKeyFieldName(classMapping, fieldName)));
		}
	}

	/**
	 * Builds a hidden key column on the element type's class mapping; with no element type it
	 * returns at once and keyMapping stays null.
	 */
	private void createDirectMapping(JDBCFieldMappingMetadata fieldMapping,
			JDOExtension mappingExt) throws MetadataException {
		if (elementType == null)
			return;
		JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) fieldMapping
				.getProvider().getClassMappingMetadata(elementType);
		NamingRule namingRule = classMapping.getNamingRule();
		String dbTableName = JDBCUtils.getRealValue(classMapping,
				mappingExt.getExtensionValue("ssibo",
						"table-name"));
		String dbFieldName = mappingExt.getExtensionValue(
				"ssibo",
				"field-name");
		// Without a field-name extension the name is owning table, "_", field name and "_KEY",
		// passed through the element type's naming rule; table ORDERS and field items give
		// "ORDERS_items_KEY" before the rule is applied.
		if (dbFieldName == null)
			dbFieldName = namingRule
					.createDBFieldName(new StringBuffer()
							.append(
									((JDBCClassMappingMetadata) fieldMapping
											.getClassMappingMetadata())
											.getDBTableName()).append("_")
							.append(fieldMapping.getFieldName()).append("_KEY")
							.toString());

		SQLTypeMetadata sqlType;
		JDOExtension sqlExt = mappingExt.getExtension(
				"ssibo",
				"sql-type");
		// A missing sql-type extension falls back to a default SQLTypeMetadata.
		if (sqlExt != null) {
			sqlType = new SQLTypeMetadata(sqlExt);
		} else {
			sqlType = new SQLTypeMetadata();
		}

		keyMapping = new HiddenMappingMetadata(classMapping, dbTableName,
				dbFieldName, sqlType, null);
	}

	/**
	 * Returns null unless a direct key mapping was configured.
	 */
	public MappingMetadata getKeyMapping() {
		return keyMapping;
	}

}
