/*
 * An empty marker type shared by index members: columns and fields.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

public interface IndexableMetadata
{

}
