package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.runtime.CollectionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.ibo.metadata.jdo.runtime.MapMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * This metadata class handles some common functionality for all mappings
 * representing some kind of reference.
 */
public abstract class ReferenceMappingMetadata implements MappingMetadata
{
	/**
	 * Keys are read under the "ssibo" vendor. Restriction and order-by are read only by the
	 * constructor that takes an extension.
	 */
	public static final String EXT_ALLOW_NULL = "allow-null";
	public static final String EXT_CASCADE_DELETE = "cascade-delete";
	public static final String EXT_INVERSE = "inverse";
	public static final String EXT_REVERSE_RELATION = "reverse-relation";
	public static final String EXT_RESTRICTION = "restriction";
	public static final String EXT_ORDER_BY = "order-by";

	public static final boolean DEFAULT_ALLOW_NULL = false;
	public static final boolean DEFAULT_CASCADE_DELETE = false;
	public static final boolean DEFAULT_REVERSE_RELATION = false;

	/**
	 * Is a null value allowed when setting a field value.<br>
	 * Depending on the specific mapping only the fact of the null value
	 * or the result of the null value may be of interest.
	 */
	private boolean m_allowNull;
	/**
	 * Are dependent objects automatically deleted as well when the owning object is deleted.
	 */
	private boolean m_cascadeDelete;
	/**
	 * An optional field name of the inverse field if this is a bidirectional mapping
	 */
	private String m_inverse;
	/**
	 * Is this a reverse relation, i.e. the relation where a group of objects is fetched
	 * from a reference object?
	 */
	private boolean m_reverseRelation;

	/**
	 * Null when built without an extension. Otherwise an array, which may be empty.
	 */
	private RestrictionMetadata[] restrictions;

	private String orderBy;

	/**
	 * Constructs the mapping.
	 *
	 * @param ownerMetadata - the owning field mapping
	 */
	public ReferenceMappingMetadata(JDBCFieldMappingMetadata ownerMetadata)
			throws MetadataException
	{
		// This runs before any subclass field is initialised, so subclass isSupported and
		// getMappingName must not depend on subclass instance state. Primary-key fields are
		// rejected before isSupported is asked.
		checkSupported(ownerMetadata);
		m_allowNull = DEFAULT_ALLOW_NULL;
		m_cascadeDelete = DEFAULT_CASCADE_DELETE;
		// Inverse and order-by stay null in this form.
		m_reverseRelation = DEFAULT_REVERSE_RELATION;
		restrictions = null;
	}

	/**
	 * Constructs the mapping.
	 *
	 * @param ownerMetadata - the owning field mapping
	 * @param extension - JDO extension defining this mapping
	 */
	public ReferenceMappingMetadata(JDBCFieldMappingMetadata ownerMetadata, JDOExtension extension)
			throws MetadataException
	{
		checkSupported(ownerMetadata);
		// Boolean.valueOf gives false for a missing value or any value other than "true", so
		// absent extensions match the defaults.
		m_allowNull = (Boolean.valueOf(extension.getExtensionValue("ssibo", EXT_ALLOW_NULL))).booleanValue();
		m_cascadeDelete = (Boolean.valueOf(extension.getExtensionValue("ssibo", EXT_CASCADE_DELETE))).booleanValue();
		m_inverse = extension.getExtensionValue("ssibo", EXT_INVERSE);
		m_reverseRelation = (Boolean.valueOf(extension.getExtensionValue("ssibo", EXT_REVERSE_RELATION))).booleanValue();
		this.orderBy = extension.getExtensionValue("ssibo", EXT_ORDER_BY);
		// An unknown restriction type throws here and fails construction.
		restrictions = initRestrictions(extension);
	}


	/**
	 * The method indicates whether a null value is allowed when modifying a field value.<br>
	 * Depending on the specific mapping only the fact of the null value or the result
	 * of the null value may be of interest.
	 *
	 * @return true, if a null value is allowed; otherwise false
	 */
	public boolean isAllowNull()
	{
		return m_allowNull;
	}

	/**
	 * The method indicates whether there are some dependent objects which need to be
	 * deleted as well when the owning object is deleted.
	 *
	 * @return true, if dependent objects need to be deleted as well
	 */
	public boolean isCascadeDelete()
	{
		return m_cascadeDelete;
	}

	/**
	 * This method gives the optional field name of the inverse field
	 * if this is a bidirectional mapping.
	 *
	 * @return the name of the inverse field, or null if not defined
	 */
	public String getInverse()
	{
		return m_inverse;
	}

	/**
	 * Method returns true when this mapping is a reverse relation mapping,
	 * i.e the relation where a group of objects is fetched from a reference object.
	 *
	 * @return true, if this is a reverse relation field
	 */
	public boolean isReverseRelation()
	{
		return m_reverseRelation;
	}

	/**
	 * The method tries to detect the object type belonging to the value
	 * of this type of mapping.
	 *
	 * @param ownerMetadata - the owner field mapping
	 * @return the type of the value, or java.lang.Object in case of absence of type information,
	 *         or if the ownerMetadata is not one of the mapping types: array, Map or Collection,
	 *         or there are no such type information
	 * @throws MetadataException
	 */
	protected Class detectElementType(JDBCFieldMappingMetadata ownerMetadata)
			throws MetadataException
	{
		// The element type comes from the collection element type or the map value type. For an
		// array it comes from the declared type name, resolved relative to the owning class
		// mapping.
		if( ownerMetadata.isCollection() )
		{
			CollectionMetadata cmd = ownerMetadata.getCollectionMetadata();
			return cmd.getElementType();
		}
		else if( ownerMetadata.isMap() )
		{
			MapMetadata mmd = ownerMetadata.getMapMetadata();
			return mmd.getValueType();
		}
		else if( ownerMetadata.isArray() )
		{
			FieldTypeMetadata fieldType = ownerMetadata.getTypeMetadata();
			String typeName = fieldType.getTypeName();
			if( typeName != null )
			{
				return ownerMetadata.getProvider().loadClass(RuntimeUtils.expandClassName(ownerMetadata.getClassMappingMetadata(), typeName));
			}
		}
		// This fallback covers non-container fields and arrays without a type name.
		return Object.class;
	}

	/**
	 * Returns true when a mapping based on the specified field mapping is supported.
	 *
	 * @param ownerMetadata - the owner field mapping
	 * @return true, if a mapping based on the specified field mapping is supported
	 */
	protected abstract boolean isSupported(JDBCFieldMappingMetadata ownerMetadata);

	/**
	 * MDEX#13004 rejects primary-key fields and MDEX#13003 rejects fields that isSupported
	 * refuses. Both messages carry the mapping name.
	 */
	private void checkSupported(JDBCFieldMappingMetadata ownerMetadata)
			throws MetadataException
	{
		if( ownerMetadata.isPrimaryKey() )
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13004]", new Object[]{getMappingName()});
		}
		if( !isSupported(ownerMetadata) )
		{
			throw FieldMappingExceptionUtils.create(ownerMetadata, "[MDEX#13003]", new Object[]{getMappingName()});
		}
	}

	/**
	 * When the specified field is a primary key field then the correct reference field name
	 * is returned.<br>
	 * This case may occur, if a complex primary key was mapped using multi-table mechanism.
	 *
	 * @param cmJDBC - object mapping for the containing class
	 * @param fieldName - the field name in the class of the specified object mapping
	 * @return the name or the alternative name, if fieldName represents a primary key field
	 */
	protected String correctPrimaryKeyFieldName(JDBCClassMappingMetadata cmJDBC,
			String fieldName)
	{
		// Replaces the name with the other side of a matching multi-table key. Every key is
		// checked, and later keys compare against the name as already replaced.
		if( cmJDBC != null )
		{
			MultiTableKeyMetadata[] mtks = cmJDBC.getMultiTableKeyMetadata();
			if( mtks != null )
			{
				for(int j = 0; j < mtks.length; j++)
				{
					MultiTableKeyMetadata mtk = mtks[j];
					if( fieldName.equals(mtk.getDBSourceField()) )
					{
						fieldName = mtk.getDBDestinationField();
					}
					else if( fieldName.equals(mtk.getDBDestinationField()) )
					{
						fieldName = mtk.getDBSourceField();
					}
				}
			}
		}
		return fieldName;
	}

    /**
     * Uses only "ssibo" "restriction" extensions whose value is non-null. "constant" and
     * "staticfield" build restrictions, and any other value throws a RuntimeException. Never
     * returns null; with no extensions the array is empty.
     */
    protected RestrictionMetadata[] initRestrictions(JDOExtension classExt) {
        RestrictionMetadata[] restrictions=null;
        List aRestrictions=new ArrayList();
		JDOExtension[] exts=classExt.getExtensionList("ssibo", EXT_RESTRICTION);
		if (exts!=null) {
			for (int i=0;i<exts.length; i++) {
				JDOExtension ext=exts[i];
				String name=ext.getValue();
				if (name!=null) {
					if ("constant".equals(name)) {
						ConstantRestrictionMetadata cr=new ConstantRestrictionMetadata(ext);
						aRestrictions.add(cr);						
					} else
						if (StaticFieldRestrictionMetadata.RESTRICTION_NAME.equals(name)) {
							StaticFieldRestrictionMetadata cr=new StaticFieldRestrictionMetadata(ext);
							aRestrictions.add(cr);
						}
					else
						throw new RuntimeException("unsupported restriction type: "+name);
				}
			}
		}
		restrictions=(RestrictionMetadata[]) aRestrictions.toArray(new RestrictionMetadata[0]);
		return restrictions;
    }

    public RestrictionMetadata[] getRestrictions() {
	    return restrictions;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
