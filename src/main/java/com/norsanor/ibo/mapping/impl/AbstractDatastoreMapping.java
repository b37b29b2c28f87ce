/*
 * Adds no members; it only joins the mapping base class to the DatastoreMapping type.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.DatastoreMapping;

public abstract class AbstractDatastoreMapping
    extends AbstractMapping
    implements DatastoreMapping {

}
