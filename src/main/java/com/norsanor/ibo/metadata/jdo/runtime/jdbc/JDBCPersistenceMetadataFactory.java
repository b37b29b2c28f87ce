/*
 * Plugs JDBC into the runtime metadata. It reports the "jdbc" persistence type and builds a
 * JDBCClassMappingMetadata for each JDO class it is given, passing the provider along. Its
 * constant repeats the value of JDBCMappingMetadata.PERSISTENCE_TYPE.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.PersistenceMetadataFactory;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;

public class JDBCPersistenceMetadataFactory implements PersistenceMetadataFactory {
    public static final String PERSISTENCE_TYPE = "jdbc";

    public String getPersistenceType() {
        return PERSISTENCE_TYPE;
    }

    public ClassMappingMetadata createClassMappingMetadata(RuntimeMetadataProvider provider, JDOClass jdoClass) throws MetadataException {
        return new JDBCClassMappingMetadata(provider, jdoClass);
    }
}
