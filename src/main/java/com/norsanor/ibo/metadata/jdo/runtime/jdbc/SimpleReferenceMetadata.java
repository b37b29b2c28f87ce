package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;

/**
 * This mapping metadata implements functionality common to all reference mappings
 * with direct DB field-key.
 */
public class SimpleReferenceMetadata
{
	public static final String EXT_DESTINATION_FIELD = "dst-field";
	public static final String EXT_DESTINATION_TABLE = "dst-table";
	public static final String EXT_SOURCE_FIELD = "src-field";
	public static final String EXT_SOURCE_TABLE = "src-table";
	public static final String EXT_SQL_TYPE = "sql-type";

	/**
	 * The referencing DB field/column name.
	 */
	protected String dbDestinationField;
	/**
	 * The referencing DB table name.
	 */
	protected String dbDestinationTable;
	/**
	 * The source DB field/column name.
	 */
	protected String dbSourceField;
	/**
	 * The source DB table name.
	 */
	protected String dbSourceTable;

	/**
	 * The owner field mapping.
	 */
	protected JDBCFieldMappingMetadata fieldMapping;
	/**
	 * The SQL type.
	 */
	protected SQLTypeMetadata sqlType;

	/**
	 * Constructor.
	 *
	 * @param ownerMetadata - the owner field mapping
	 * @param refType - the reference type
	 * @param swap - true indicates that source/destination mappings should be
	 * 		swapped
	 *
	 * @exception MetadataException is thrown in case of configuration problems
	 */
	public SimpleReferenceMetadata(JDBCFieldMappingMetadata ownerMetadata, Class refType, boolean swap)
			throws MetadataException
	{
		// Only table names are derived here. The source is the owning class's table. The
		// destination is the referenced class's table, a naming-rule name, or "UKNOWN" when
		// refType is null. Field names stay null.
		this.fieldMapping = ownerMetadata;

		JDBCClassMappingMetadata cmJDBC = (JDBCClassMappingMetadata) fieldMapping.getClassMappingMetadata();
		JDBCClassMappingMetadata refClass =
				(JDBCClassMappingMetadata) ownerMetadata.getProvider().getClassMappingMetadata(refType);
		NamingRule namingRule;
		if( refClass != null )
		{
			namingRule = refClass.getNamingRule();
		}
		else
		{
			namingRule = cmJDBC.getNamingRule();
		}

		// determine source database specifics of the reference
		dbSourceTable = JDBCUtils.getRealValue(cmJDBC, cmJDBC.getDBTableName());
		// determine destination database specifics of the reference
		if( refClass != null )
		{
			dbDestinationTable = refClass.getDBTableName();
		}
		else if( refType != null )
		{
			dbDestinationTable = namingRule.createDBTableName(refType.getName());
		}
		else
		{
			dbDestinationTable = "UKNOWN";
		}
		sqlType =new SQLTypeMetadata();
		// Exchanges source and destination, so with null fields only the tables move.
		if( swap )
		{
			doSwapReferences();
		}
	}

	/**
	 * Constructor.
	 * The constructor is used to set the values of the mapping from
	 * the reference extension.
	 *
	 * @param ownerMetadata - the owner field mapping
	 * @param refType - the reference type
	 * @param refExt - the reference extension specifying the reference
	 * @param swap - true indicates that source/destination mappings should be
	 * 		swapped
	 *
	 * @exception MetadataException is thrown in case of configuration problems
	 */
	public SimpleReferenceMetadata(JDBCFieldMappingMetadata ownerMetadata, Class refType, JDOExtension refExt, boolean swap)
			throws MetadataException
	{
		this.fieldMapping = ownerMetadata;

		// determine database specifics of the reference
		JDBCClassMappingMetadata cmJDBC = (JDBCClassMappingMetadata) fieldMapping.getClassMappingMetadata();
		// Explicit src-table and dst-table extensions take precedence over the defaults below.
		dbSourceTable = refExt.getExtensionValue("ssibo", EXT_SOURCE_TABLE);
		dbDestinationTable = refExt.getExtensionValue("ssibo", EXT_DESTINATION_TABLE);

		// the referenced class must have a class mapping
		JDBCClassMappingMetadata _refClass =
				(JDBCClassMappingMetadata) ownerMetadata.getProvider().getClassMappingMetadata(refType.getName());
		// refType must not be null. A referenced class without a mapping fails with MDEX#13133.
		if( _refClass == null )
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13133]");
		}
		//set default values and get real values
		if( swap )
		{
			// With swap, the referenced table is put into the source slot because doSwapReferences
			// later moves it to the destination. So with no src-table, the destination ends up as
			// the referenced table.
			if( dbSourceTable == null )
			{
				dbSourceTable = _refClass.getDBTableName();
			}
			dbDestinationTable = JDBCUtils.getRealValue2(cmJDBC, dbDestinationTable);
		}
		else
		{
			if( dbDestinationTable == null )
			{
				dbDestinationTable = _refClass.getDBTableName();
			}
			// Only the side that stays with the owning class is resolved through getRealValue2.
			dbSourceTable = JDBCUtils.getRealValue2(cmJDBC, dbSourceTable);
		}
		// src-field (MDEX#13130) and dst-field (MDEX#13131) are both required and never defaulted.
		dbSourceField = refExt.getExtensionValue("ssibo", EXT_SOURCE_FIELD);
		if(dbSourceField == null )
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13130]");
		}
		dbDestinationField = refExt.getExtensionValue("ssibo", EXT_DESTINATION_FIELD);
		if(dbDestinationField == null)
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13131]");
		}

		// Without a nested sql-type extension the SQL type stays undefined.
		JDOExtension sqlTypeExt = refExt.getExtension("ssibo", EXT_SQL_TYPE);
		if( sqlTypeExt != null )
		{
			sqlType = new SQLTypeMetadata(sqlTypeExt);
		}
		else
		{
			sqlType = new SQLTypeMetadata();
		}
		if( swap )
		{
			doSwapReferences();
		}
	}

	private void doSwapReferences()
	{
		String tmpField = dbSourceField;
		String tmpTable = dbSourceTable;
		dbSourceField = dbDestinationField;
		dbSourceTable = dbDestinationTable;
		dbDestinationField = tmpField;
		dbDestinationTable = tmpTable;
	}


	public String getDBDestinationField()
	{
		return dbDestinationField;
	}

	public String getDBDestinationTable()
	{
		return dbDestinationTable;
	}

	public String getDBSourceField()
	{
		return dbSourceField;
	}

	public String getDBSourceTable()
	{
		return dbSourceTable;
	}

	public SQLTypeMetadata getSQLType()
	{
		return sqlType;
	}
}
