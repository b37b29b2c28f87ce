/*
 * Compiles JDOQL filters over Person to SQL through the fixture's IQL and IQL2SQLCompiler. The
 * checks cover the filter text, the bound values in the order of their ? marks, the joined tables
 * and the join conditions. One test builds a left-join part directly, another checks the error for
 * an unknown field.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.LeftOuterJoinResolver;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLJoinPart;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.QueryFixture;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FilterCompilerTest {

	private final QueryFixture fixture = new QueryFixture();

	/** Compiles the filter over Person through IQL2SQLCompiler, which calls the filter compiler. */
	private IQL2SQLCompiler.RawSQL compile(String filter, String parameters) {
		// One QueryParameter per comma-separated declaration, from the same string the JDOQL query
		// declares. An empty string would still split into one empty declaration, so tests without
		// parameters pass int unused.
		String[] declarations = parameters.split(",");
		QueryParameter[] params = new QueryParameter[declarations.length];
		for (int i = 0; i < declarations.length; i++) {
			params[i] = new QueryParameter(declarations[i]);
		}
		IQL2SQLCompiler compiler = new IQL2SQLCompiler();
		compiler.init(fixture.ns);
		return (IQL2SQLCompiler.RawSQL) compiler.compile(fixture.compileJDOQL(filter, parameters),
				fixture.cs.getQueryConfiguration(), params);
	}

	@Test
	void filterBecomesSqlWithItsValuesBoundInTheOrderOfTheMarks() {
		IQL2SQLCompiler.RawSQL sql = compile(
				"name.startsWith(prefix) && (age > minAge || address.city == \"Bonn\")", "String prefix, int minAge");

		// startsWith becomes LIKE, with % as post-text added to the bound prefix. The literal Bonn
		// is bound as a value too, giving three marks in text order.
		assertEquals("t0.NAME like ? AND ( t0.AGE > ? OR t1.CITY = ? )", sql.getUserFilter().getFilter());
		List params = sql.getUserFilter().getParameters();
		assertEquals(3, params.size());
		JDOQLParameter prefix = (JDOQLParameter) params.get(0);
		assertEquals("prefix", prefix.getName());
		assertEquals("%", prefix.getPostText());
		JDOQLParameter minAge = (JDOQLParameter) params.get(1);
		assertEquals("minAge", minAge.getName());
		assertEquals(int.class, minAge.getTargetType());
		assertEquals("Bonn", ((NamedParameter) params.get(2)).getValue());
		// the navigation to the address is joined
		assertEquals(new HashSet(Arrays.asList(new String[] { "ADDRESS t1", "PERSON t0" })), new HashSet(sql.getTables()));
		// The first filter segment holds the join condition of the one-to-one reference from
		// PERSON t0 to ADDRESS t1.
		assertEquals("t0.ADDRESS_ID = t1.ID", ((FilterSegment) sql.getFilterSegments().get(0)).getLeftSide().toString().trim());
	}

	@Test
	void referencesCompareTheirKeyColumnsAndCollectionsUseASubSelect() {
		// A reference is compared by its key column: null becomes IS NULL and p is bound through
		// the path p.id. No join is needed, so only PERSON is listed.
		IQL2SQLCompiler.RawSQL sql = compile("address == null || address == p", "Address p");
		assertEquals("( t0.ADDRESS_ID IS NULL OR t0.ADDRESS_ID = ? )", sql.getUserFilter().getFilter());
		assertEquals("p.id", ((JDOQLParameter) sql.getUserFilter().getParameters().get(0)).getPath());
		assertEquals(1, sql.getTables().size());

		// isEmpty on the residents collection becomes NOT IN over a correlated sub-select on
		// PERSON aliased r0.
		sql = compile("address.residents.isEmpty()", "int unused");
		assertEquals("t1.ID NOT IN ( SELECT r0.ADDRESS_ID FROM PERSON r0 WHERE r0.ADDRESS_ID = t1.ID )",
				sql.getUserFilter().getFilter());
	}

	@Test
	void aLeftJoinConditionBeforeTheJoinToItsTableBindsNoValue() {
		// A left-join part holding a value condition on ADDRESS.CITY, listed before the reference
		// condition that joins the two tables.
		SQLTable person = new SQLTable(null, "PERSON", "t0");
		SQLTable address = new SQLTable(null, "ADDRESS", "t1");
		LeftOuterJoinResolver.JoinPart jp = new LeftOuterJoinResolver.JoinPart(null);
		jp.setFromTable("PERSON t0");
		jp.setToTable("ADDRESS t1");
		jp.addAllFilterSegments(Arrays.asList(
				new SQLFilterSegment(null, new SimpleExpressionFilter(address, "CITY"), "Oslo", Types.VARCHAR, true, address),
				new ReferenceFilterSegment(null, new SQLJoin(person, "ADDRESS_ID", address, "ID"), Types.INTEGER, true)));
		List params = new ArrayList();
		// Only the reference condition reaches the ON clause, and Oslo is not added to the
		// parameter list, so the SQL holds no unbound mark.
		String sql = new SQLJoinPart(jp, params).toSQL();
		assertEquals("PERSON t0 LEFT OUTER JOIN ADDRESS t1 ON t0.ADDRESS_ID=t1.ID", sql);
		assertEquals(0, params.size());
	}

	@Test
	void unknownFieldIsReportedAsQueryError() {
		// A field Person does not map makes compilation throw with code IBO#3032.
		RuntimeException e = assertThrows(RuntimeException.class, () -> compile("nickname == \"x\"", "int unused"));
		assertTrue(e.getMessage().contains("[IBO#3032]"), e.getMessage());
	}
}
