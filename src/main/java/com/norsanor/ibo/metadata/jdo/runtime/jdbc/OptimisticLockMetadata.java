package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

import java.util.Properties;

/**
 * <p/>
 *
 * This class represents a metadata for optimistic lock configuration used for
 * handling optimistic locking. Optimistic locking requires storing some value
 * in DB (outside the object) and checking whether value was changed or not.
 * <p/>
 * At the time of record write the value in DB is read and updated to a new
 * value. At the time of DB update the value is compared with the value
 * previously read. If values differ - it means that value in DB was changed
 * at the same time this transaction started (time of read) and write.
 * In this case transaction should be rolled back and failed.
 * <p/>
 */
public class OptimisticLockMetadata {
    public static final String EXT_TABLE_NAME = "table-name";
    public static final String EXT_FIELD_NAME = "field-name";
    public static final String EXT_PROVIDER = "provider";

    public static final String DEFAULT_FIELD_NAME = "IBOXLOCK";

    private String dbTableName;
    private String dbFieldName;
    private String providerName;
    /**
     * This empty instance is always replaced in the constructor by the values read from the
     * extension.
     */
    private Properties properties = new Properties();

    public OptimisticLockMetadata(JDBCClassMappingMetadata classMapping,JDOExtension extension) throws MetadataException {
        // The table name is resolved against the class mapping; the field name falls back to
        // IBOXLOCK when absent.
        dbTableName = JDBCUtils.getRealValue(classMapping,extension.getExtensionValue("ssibo", EXT_TABLE_NAME));
        dbFieldName = extension.getExtensionValue("ssibo", EXT_FIELD_NAME);

        if (dbFieldName == null) {
            dbFieldName = DEFAULT_FIELD_NAME;
        }

        //get provider name
        providerName = extension.getExtensionValue("ssibo",EXT_PROVIDER);
        // An absent provider maps to the default provider class, and shortcuts map to their
        // classes. Remaining ssibo values, other than provider, table-name and field-name, become
        // the provider properties.
        providerName = OptimisticLockUtilities.getProviderClassName(providerName);
        //get properties
        properties = JDOMetadataUtils.readProperties(extension,"ssibo",new String[] {EXT_PROVIDER,EXT_TABLE_NAME,EXT_FIELD_NAME});
    }

    /**
     * Returns a DB table name where lock value is stored
     * @return a table name.
     */
    public String getDBTableName() {
        return dbTableName;
    }

    /**
     * Returns a DB field name in which lock value is stored.
     * @return a field name.
     */
    public String getDBFieldName() {
        return dbFieldName;
    }

    /**
     * Gets a name of implementation class of the lock provider to be used
     * at runtime.
     *
     * @return an implementation class name.
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * Gets a properties that should be passed to locking provider
     * implementation at the time of initialization.
     *
     * @return a properties or empty properties.
     */
    public Properties getProperties() {
        return properties;
    }
}
