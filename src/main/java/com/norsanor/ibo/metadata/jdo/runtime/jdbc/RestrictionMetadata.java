/*
 * Common type for restrictions on reference mappings, each identified by name.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

public interface RestrictionMetadata {
    String getRestrictionName();
}
