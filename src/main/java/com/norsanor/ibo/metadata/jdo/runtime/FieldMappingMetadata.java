/*
 * A read-only view of one persistent field's mapping: its owning class mapping, provider, JDO
 * source element, type details, persistence and key flags, and collection, map or array details
 * through paired is/get methods.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDONullValue;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

public interface FieldMappingMetadata
{
	RuntimeMetadataProvider getProvider();

	ClassMappingMetadata getClassMappingMetadata();

	String getFieldName();

	JDOField getJDOMetadata();

	FieldTypeMetadata getTypeMetadata();

	int getTypeCategory();

	JDOFieldPersistenceModifier getPersistenceModifier();

	boolean isPrimaryKey();

	JDONullValue getNullValue();

	boolean isDefaultFetchGroup();

	boolean isCollection();

	CollectionMetadata getCollectionMetadata();

	boolean isMap();

	MapMetadata getMapMetadata();

	boolean isArray();

	ArrayMetadata getArrayMetadata();
}
