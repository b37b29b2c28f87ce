/*
 * Common contract for filter tree nodes: render to SQL text, or print an indented debug tree.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

public interface Filter {

	public String toSQL();

	public void dump(final PrintStream pw, final int level);
}
