/*
 * Builds a fresh Matcher for a parsed IQL query node or an operator name by looking up a class in
 * one static table and instantiating it reflectively. getMatcher(IQLNode) turns the node's runtime
 * class name into a key and hands it to getMatcher(String), which does the lookup, the
 * instantiation and the type check. Every failure path returns null instead of throwing, and logs
 * only when the datastore debug flag is set.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLEmbeddedSQL;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;

import java.util.HashMap;
import java.util.Map;

public class MatcherFactory {
	/**
	 * Maps a String key to a Class; filled once by the static block below and only read
	 * afterwards.
	 */
	private static Map matcherClasses;
	private static final boolean CASE_SENSITIVE = true;

	static {
		matcherClasses = new HashMap();
		matcherClasses.put(
			IQLEmbeddedSQL.class.getName(),
			NotSupportedMatcher.class);
		matcherClasses.put(
			IQLCompilationUnit.class.getName(),
			CompilationUnitMatcher.class);
		matcherClasses.put(
			IQLFieldAccess.class.getName(),
			FieldAccessMatcher.class);
		matcherClasses.put(
			IQLVariable.class.getName(),
			VariableMatcher.class);
		matcherClasses.put(
			IQLParameter.class.getName(),
			ParameterMatcher.class);
		matcherClasses.put(
			IQLOperation.class.getName(),
			OperationMatcher.class);
		matcherClasses.put(
			IQLLiteral.class.getName(),
			LiteralMatcher.class);
		matcherClasses.put(
			IQLCastExpression.class.getName(),
			CastMatcher.class);
		matcherClasses.put(
			IQLNamedPath.class.getName(),
			NamedPathMatcher.class);
		matcherClasses.put(
			IQLUnknown.class.getName(),
			UnknownMatcher.class);
		// Operator and function keys share the map with the node-type keys, which are fully
		// qualified class names containing dots, so short symbols such as "&&" or "+" cannot clash
		// with them.
		matcherClasses.put(
			"&&", 
			LogicalAndMatcher.class);
		matcherClasses.put(
			"||", 
			LogicalOrMatcher.class);
		matcherClasses.put(
			"!", 
			NotMatcher.class);
		matcherClasses.put(
			"==", 
			EqualsMatcher.class);
		matcherClasses.put(
			"!=", 
			NotEqualsMatcher.class);
		matcherClasses.put(
			">", 
			GreaterMatcher.class);
		matcherClasses.put(
			">=", 
			GreaterEqualsMatcher.class);
		matcherClasses.put(
			"<", 
			LesserMatcher.class);
		matcherClasses.put(
			"<=",
			LesserEqualsMatcher.class);
		matcherClasses.put(
			"pattern", 
			PatternMatcher.class);
		matcherClasses.put(
			"upper",
			UpperMatcher.class);
		matcherClasses.put(
			"lower",
			LowerMatcher.class);
		matcherClasses.put(
			"contains",
			ContainsMatcher.class);
		matcherClasses.put(
			"isempty",
			IsEmptyMatcher.class);
		matcherClasses.put(
			"startswith",
			StartsWithMatcher.class);
		matcherClasses.put(
			"endswith",
			EndsWithMatcher.class);
		// Lookup is an exact HashMap match, so each accepted spelling is registered on its own:
		// "isEmpty" and "isempty" both yield IsEmptyMatcher, while "ISEMPTY" finds nothing.
		matcherClasses.put(
			"isEmpty",
			IsEmptyMatcher.class);
		matcherClasses.put(
			"startsWith",
			StartsWithMatcher.class);
		matcherClasses.put(
			"endsWith",
			EndsWithMatcher.class);
		matcherClasses.put(
			"instanceof",
			InstanceofMatcher.class);
		matcherClasses.put(
			"+", 
			ArithmeticPlusMatcher.class);
		matcherClasses.put(
			"-", 
			ArithmeticMinusMatcher.class);
		matcherClasses.put(
			"&",
			ArithmeticAndMatcher.class);
		// Both "like" and "LIKE" map to LikeMatcher for the same exact-match reason.
		matcherClasses.put(
			"like",
			LikeMatcher.class);
		matcherClasses.put(
			"LIKE",
			LikeMatcher.class);
	}

	private static MatcherFactory shared = null;

	/**
	 * Creates the shared factory on the first call and returns that same object on later calls.
	 */
	public static MatcherFactory getInstance() {
		if (shared != null) {
			return shared;
		}
		shared = new MatcherFactory();
		return shared;
	}

	public Matcher getMatcher(IQLNode node) {
		try {
			// The key is the exact runtime class, so a subclass of a registered node type gets no
			// entry; a null node throws here and ends in the catch, returning null.
			return getMatcher(node.getClass().getName());
		}
		catch(Exception ex) {
			if (D.debugIBO_DATASTORE) {
				D.error("IBO.DATASTORE", this + ": " + ex.getMessage(), ex);
			}
			return null;
		}
	}

	/**
	 * Performs the same exact-key lookup as getMatcher(String).
	 */
	public Matcher getMatcherCaseInsensitive(String matcherName) {
		return getMatcher(matcherName);
	}

	public Matcher getMatcher(String matcherName) {
		try {
			if (matcherName == null) {
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE", this + ": " + "text is null");
				}
				return null;
			}
			Class clazz = (Class)matcherClasses.get(matcherName);
			if (clazz == null) {
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE", this + ": " + "could not find matcher class for  " +  matcherName);
				}
				return null;
			}
			// Needs an accessible no-argument constructor; each call returns a new matcher, so
			// callers never share a matcher instance, and constructor failures land in the catch
			// below.
			Object object = clazz.newInstance();
			// Guards against a registered class that does not implement Matcher, returning null
			// rather than failing the cast.
			if (!(object instanceof Matcher)) {
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE", this + ": " + "created object is no matcher " + object);
				}
				return null;
			}
			return (Matcher)object;
		}
		catch(Exception ex) {
			if (D.debugIBO_DATASTORE) {
				D.error("IBO.DATASTORE", this + ": " + ex.getMessage(), ex);
			}
			return null;
		}
	}
}
