package com.norsanor.ibo.metadata.jdo;

/**
 * Marker with no methods; implementations are removed through removeIndexable, which casts them to
 * ElementWrapper.
 */
public interface JDOIndexable {
	//JDOIndexable is a Query interface (use removeIndexable to remove objects)
}
