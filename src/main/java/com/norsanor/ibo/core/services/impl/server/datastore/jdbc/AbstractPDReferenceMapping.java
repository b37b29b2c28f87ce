/*
 * Reference mappings reuse the null-value and current-value helpers of mapping parts unchanged.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

public abstract class AbstractPDReferenceMapping
  extends AbstractMappingPartDatabase
{
}
