package com.norsanor.ibo.dbsupport.firebird2;

import com.norsanor.ibo.dbsupport.derby.DerbyResultSetInfo;

/**
 * Reads and binds values for Firebird. Like Derby, Firebird keeps unquoted identifiers in upper case, accepts
 * LOB values in INSERT, offers scroll-insensitive result sets and returns the java.sql date/time
 * classes, so the Derby conversions apply unchanged: unknown column types are resolved from the
 * metadata of the upper-cased table, and values are converted between the java.sql date/time
 * classes.
 */
public class FirebirdResultSetInfo extends DerbyResultSetInfo {
}
