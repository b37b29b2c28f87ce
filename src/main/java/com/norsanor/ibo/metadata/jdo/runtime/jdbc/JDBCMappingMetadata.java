/*
 * Holds the "jdbc" persistence type, also used as the extension key for JDBC settings.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

public interface JDBCMappingMetadata {
    String PERSISTENCE_TYPE = "jdbc";
}
