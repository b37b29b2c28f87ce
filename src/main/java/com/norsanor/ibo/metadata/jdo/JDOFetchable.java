/*
 * Marker with no methods, implemented by JDOField and JDOFetchGroup so getFetchableList can
 * collect both.
 */
package com.norsanor.ibo.metadata.jdo;

public interface JDOFetchable {
}
