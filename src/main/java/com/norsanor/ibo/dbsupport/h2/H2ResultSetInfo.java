package com.norsanor.ibo.dbsupport.h2;

import com.norsanor.ibo.dbsupport.derby.DerbyResultSetInfo;

/**
 * Reads and binds values for H2. Like Derby, H2 keeps unquoted identifiers in upper case, accepts
 * LOB values in INSERT, offers scroll-insensitive result sets and returns the java.sql date/time
 * classes, so the Derby conversions apply unchanged: unknown column types are resolved from the
 * metadata of the upper-cased table, and values are converted between the java.sql date/time
 * classes.
 */
public class H2ResultSetInfo extends DerbyResultSetInfo {
}
