/*
 * Describes a "multi-src-field" mapping: the constructor reads an optional exchange-operation
 * name, builds the exchange operation metadata from the same extension, and wraps each "field"
 * extension in a FieldMetadata, keeping their declared order. Callers then read the fields through
 * getFieldMetadata, which leaves out non-persistent ones.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiSrcFieldMappingMetadata implements MappingMetadata {

	public static final boolean		DEBUG							= false;

	public static final String		MAPPING_NAME					= "multi-src-field";

	public static final String		EXT_EXCHANGE_OPERATION_NAME		= "exchange-operation";
	public static final String		EXT_FIELD						= "field";

	private List					fields;
	private String					exchangeOpName;
	private ExchangeOperationMetadata2	exchangeOperation;

	public MultiSrcFieldMappingMetadata(JDBCFieldMappingMetadata fieldMapping,
			JDOExtension mappingExt) throws MetadataException {
		// Null when the exchange-operation extension is absent.
		exchangeOpName = mappingExt.getExtensionValue(
				"ssibo",
				EXT_EXCHANGE_OPERATION_NAME);
		// Receives this object before the field list below has been filled.
		exchangeOperation = new ExchangeOperationMetadata2(this, mappingExt);

		fields = new ArrayList();
		JDOExtension[] refExts = mappingExt.getExtensionList(
				"ssibo", EXT_FIELD);
		for (int i = 0; i < refExts.length; i++) {
			fields.add(new FieldMetadata(fieldMapping, refExts[i]));
		}
	}

	public String getMappingName() {
		return MAPPING_NAME;
	}

	/**
	 * Filters a copy, so the stored list keeps every field; the result is an empty array when
	 * there are no fields or when all of them are NOT_PERSISTENT.
	 */
	public FieldMetadata[] getFieldMetadata() {
		List temp = new ArrayList(fields);
		for (Iterator iter = temp.iterator(); iter.hasNext();) {
			FieldMetadata fmd = (FieldMetadata) iter.next();
			if (fmd.getPersistenceModifier() == FieldPersistenceModifier.NOT_PERSISTENT)
				iter.remove();
		}
		return (FieldMetadata[]) temp.toArray(new FieldMetadata[temp.size()]);
	}

	public String getExchangeOpName() {
		return exchangeOpName;
	}

	public ExchangeOperationMetadata2 getExchangeOperationMetadata() {
		return exchangeOperation;
	}

}
