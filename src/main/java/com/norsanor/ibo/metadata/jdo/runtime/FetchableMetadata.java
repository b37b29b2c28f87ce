/*
 * An empty marker type shared by fetch-group members: fields and nested groups.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

public interface FetchableMetadata
{

}
