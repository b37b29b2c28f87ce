/*
 * Evaluates JDOQL filters compiled by QueryFixture directly on three Person objects, with no
 * database, and compares the matching set with the expected persons.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsanor.ibo.core.services.impl.server.query.Person;
import com.norsanor.ibo.core.services.impl.server.query.QueryFixture;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class InMemoryQueryTest {

	private final QueryFixture fixture = new QueryFixture();

	private final Person smith = new Person("Smith", 40);
	private final Person smyth = new Person("Smyth", 20);
	private final Person jones = new Person("Jones", 35);

	/**
	 * Results go into a HashSet so order does not matter; since Person does not override equals,
	 * persons are compared by identity.
	 */
	private Set run(String filter) {
		List cached = Arrays.asList(new Person[] { smith, smyth, jones });
		return new HashSet((Collection) new InMemoryQuery(InMemoryQuery.DENY_ALL).execute(cached,
				fixture.compileJDOQL(filter, null)));
	}

	private static Set set(Person[] persons) {
		return new HashSet(Arrays.asList(persons));
	}

	@Test
	void arithmeticIsEvaluatedOnTheCachedObjects() {
		// age - 5 + 1 gives 36, 16 and 31 for Smith, Smyth and Jones, so Smith and Jones exceed
		// 30; -age > -21 holds only for age 20.
		assertEquals(set(new Person[] { smith, jones }), run("age - 5 + 1 > 30"));
		assertEquals(set(new Person[] { smyth }), run("-age > -21"));
	}

	@Test
	void likeMatchesStarAndQuestionMarkWildcards() {
		// ? matches one character and * any run, so Sm?th takes Smith and Smyth, and *i*h only
		// Smith; % also matches a run, giving Jones for J%s.
		assertEquals(set(new Person[] { smith, smyth }), run("name.like(\"Sm?th\")"));
		assertEquals(set(new Person[] { smith }), run("name.like(\"*i*h\")"));
		assertEquals(set(new Person[] { jones }), run("name.like(\"J%s\")"));
	}
}
