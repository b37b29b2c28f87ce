package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;

/**
 * This mapping metadata implements the "serial" mapping.
 */
public class SerialMappingMetadata extends DirectMappingMetadata
{
	/**
	 * This is the name reported by getMappingName and placed in checkSupported's error messages.
	 */
	static public final String MAPPING_NAME = "serial";

	/**
	 * Constructor.
	 *
	 * @param ownerMetadata - the owner field mapping
	 */
	public SerialMappingMetadata(JDBCFieldMappingMetadata ownerMetadata)
			throws MetadataException
	{
		super(ownerMetadata);
	}

	/**
	 * Constructor.
	 *
	 * @param ownerMetadata - the owner field mapping
	 * @param extension - JDO extension defining this mapping
	 */
	public SerialMappingMetadata(JDBCFieldMappingMetadata ownerMetadata, JDOExtension extension)
			throws MetadataException
	{
		super(ownerMetadata, extension);
	}

	/**
	 * The method returns the name of this mapping metadata.
	 *
	 * @return the name of this mapping metadata
	 */
	public String getMappingName()
	{
		return MAPPING_NAME;
	}

	/**
	 * This method checks wether a serial mapping is supported by
	 * this mapping metadata. If not supported a MetadataException is thrown.
	 *
	 * @param ownerMetadata - the owner field mapping
	 */
	protected void checkSupported(JDBCFieldMappingMetadata ownerMetadata)
			throws MetadataException
	{
		// Primary-key fields are refused with MDEX#13004 before the direct-mapping checks run.
		if( ownerMetadata.isPrimaryKey() )
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13004]", new Object[]{getMappingName()});
		}
		super.checkSupported(ownerMetadata);
	}

	/**
	 * Returns all supported field type category of a DirectMapping metadata implementation.
	 *
	 * @return the field type categories
	 */
	protected int[] getSupportedCategories()
	{
		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		return new int[]{TypeCategories.SIMPLE, TypeCategories.SIMPLE_ARRAY, TypeCategories.PC_CLASS, TypeCategories.PC_CLASS_ARRAY, TypeCategories.NON_PC_CLASS, TypeCategories.NON_PC_CLASS_ARRAY, TypeCategories.LOB, TypeCategories.LOB_ARRAY, TypeCategories.COLLECTION, TypeCategories.MAP};
	}
}
