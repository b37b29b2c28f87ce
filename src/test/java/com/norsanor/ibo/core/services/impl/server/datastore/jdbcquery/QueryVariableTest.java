/*
 * Checks how JDOQLQueryImpl parses variable declarations. Each semicolon-separated Type name pair
 * becomes a query variable, a name may start with $, and a name that is not a Java identifier is
 * rejected.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QueryVariableTest {

	@Test
	void variableNameMustBeAJavaIdentifier() {
		JDOQLQueryImpl query = new JDOQLQueryImpl(null);
		query.declareVariables("Person p1; Address $a");
		assertEquals("$a", query.getQueryVariables()[1].getVariableName());

		// The rejection carries code IBO#3011 and wraps a cause whose message gives the position
		// of the fault.
		RuntimeException e = assertThrows(RuntimeException.class, () -> query.declareVariables("Person a-b"));
		assertTrue(e.getMessage().contains("[IBO#3011]"), e.getMessage());
		assertTrue(e.getCause().getMessage().contains("pos=2"), e.getCause().getMessage());
	}
}
