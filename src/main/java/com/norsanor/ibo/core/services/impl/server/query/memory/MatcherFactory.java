package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates query matchers from one static registry, keyed either by the runtime class name of an
 * IQL node or by the operator or function text of an operation. Every call builds a new matcher
 * instance, and every failure yields null rather than an exception.
 */
public class MatcherFactory {
	/**
	 * Filled once in the static block and only read afterwards. Keys are exact strings, so "like"
	 * and "LIKE" each need their own entry.
	 */
	private static Map matcherClasses;
	private static final boolean CASE_SENSITIVE = true;

	/**
	 * Each field stays null until its first use in the static block. Later entries for the same
	 * matcher then reuse the already loaded Class instead of loading it again.
	 */
	static Class iqlEmbeddedSQLClass;
	static Class notSupportedMatcherClass;
	static Class iqlCompilationUnitClass;
	static Class compilationUnitMatcherClass;
	static Class iqlFieldAccessClass;
	static Class fieldAccessMatcherClass;
	static Class iqlVariableClass;
	static Class variableMatcherClass;
	static Class iqlParameterClass;
	static Class parameterMatcherClass;
	static Class iqlOperationClass;
	static Class operationMatcherClass;
	static Class iqlLiteralClass;
	static Class literalMatcherClass;
	static Class iqlCastExpressionClass;
	static Class castMatcherClass;
	static Class iqlNamedPathClass;
	static Class namedPathMatcherClass;
	static Class iqlUnknownClass;
	static Class unknownMatcherClass;
	static Class logicalAndMatcherClass;
	static Class logicalOrMatcherClass;
	static Class notMatcherClass;
	static Class equalsMatcherClass;
	static Class notEqualsMatcherClass;
	static Class greaterMatcherClass;
	static Class greaterEqualsMatcherClass;
	static Class lesserMatcherClass;
	static Class lesserEqualsMatcherClass;
	static Class patternMatcherClass;
	static Class upperMatcherClass;
	static Class lowerMatcherClass;
	static Class containsMatcherClass;
	static Class isEmptyMatcherClass;
	static Class startsWithMatcherClass;
	static Class endsWithMatcherClass;
	static Class instanceofMatcherClass;
	static Class arithmeticPlusMatcherClass;
	static Class arithmeticMinusMatcherClass;
	static Class arithmeticAndMatcherClass;
	static Class likeMatcherClass;

	static {
		// All classes load eagerly here. If one is missing, loadClass throws an Error from the
		// static initializer, which makes MatcherFactory itself unusable.
		matcherClasses = new HashMap();
		matcherClasses.put(
			((iqlEmbeddedSQLClass == null) ? (iqlEmbeddedSQLClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLEmbeddedSQL")) : iqlEmbeddedSQLClass).getName(),
			(notSupportedMatcherClass == null) ? (notSupportedMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.NotSupportedMatcher")) : notSupportedMatcherClass);
		matcherClasses.put(
			((iqlCompilationUnitClass == null) ? (iqlCompilationUnitClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit")) : iqlCompilationUnitClass).getName(),
			(compilationUnitMatcherClass == null) ? (compilationUnitMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.CompilationUnitMatcher")) : compilationUnitMatcherClass);
		matcherClasses.put(
			((iqlFieldAccessClass == null) ? (iqlFieldAccessClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess")) : iqlFieldAccessClass).getName(),
			(fieldAccessMatcherClass == null) ? (fieldAccessMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.FieldAccessMatcher")) : fieldAccessMatcherClass);
		matcherClasses.put(
			((iqlVariableClass == null) ? (iqlVariableClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable")) : iqlVariableClass).getName(),
			(variableMatcherClass == null) ? (variableMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.VariableMatcher")) : variableMatcherClass);
		matcherClasses.put(
			((iqlParameterClass == null) ? (iqlParameterClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter")) : iqlParameterClass).getName(),
			(parameterMatcherClass == null) ? (parameterMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.ParameterMatcher")) : parameterMatcherClass);
		matcherClasses.put(
			((iqlOperationClass == null) ? (iqlOperationClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation")) : iqlOperationClass).getName(),
			(operationMatcherClass == null) ? (operationMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.OperationMatcher")) : operationMatcherClass);
		matcherClasses.put(
			((iqlLiteralClass == null) ? (iqlLiteralClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral")) : iqlLiteralClass).getName(),
			(literalMatcherClass == null) ? (literalMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LiteralMatcher")) : literalMatcherClass);
		matcherClasses.put(
			((iqlCastExpressionClass == null) ? (iqlCastExpressionClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression")) : iqlCastExpressionClass).getName(),
			(castMatcherClass == null) ? (castMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.CastMatcher")) : castMatcherClass);
		matcherClasses.put(
			((iqlNamedPathClass == null) ? (iqlNamedPathClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath")) : iqlNamedPathClass).getName(),
			(namedPathMatcherClass == null) ? (namedPathMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.NamedPathMatcher")) : namedPathMatcherClass);
		matcherClasses.put(
			((iqlUnknownClass == null) ? (iqlUnknownClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown")) : iqlUnknownClass).getName(),
			(unknownMatcherClass == null) ? (unknownMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.UnknownMatcher")) : unknownMatcherClass);
		// From here on the keys are operator or function spellings, not node class names. Fully
		// qualified class names contain dots, so they cannot clash with these short keys.
		matcherClasses.put(
			"&&", 
			(logicalAndMatcherClass == null) ? (logicalAndMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LogicalAndMatcher")) : logicalAndMatcherClass);
		matcherClasses.put(
			"||", 
			(logicalOrMatcherClass == null) ? (logicalOrMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LogicalOrMatcher")) : logicalOrMatcherClass);
		matcherClasses.put(
			"!", 
			(notMatcherClass == null) ? (notMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.NotMatcher")) : notMatcherClass);
		matcherClasses.put(
			"==", 
			(equalsMatcherClass == null) ? (equalsMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.EqualsMatcher")) : equalsMatcherClass);
		matcherClasses.put(
			"!=", 
			(notEqualsMatcherClass == null) ? (notEqualsMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.NotEqualsMatcher")) : notEqualsMatcherClass);
		matcherClasses.put(
			">", 
			(greaterMatcherClass == null) ? (greaterMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.GreaterMatcher")) : greaterMatcherClass);
		matcherClasses.put(
			">=", 
			(greaterEqualsMatcherClass == null) ? (greaterEqualsMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.GreaterEqualsMatcher")) : greaterEqualsMatcherClass);
		matcherClasses.put(
			"<", 
			(lesserMatcherClass == null) ? (lesserMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LesserMatcher")) : lesserMatcherClass);
		matcherClasses.put(
			"<=",
			(lesserEqualsMatcherClass == null) ? (lesserEqualsMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LesserEqualsMatcher")) : lesserEqualsMatcherClass);
		matcherClasses.put(
			"pattern", 
			(patternMatcherClass == null) ? (patternMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.PatternMatcher")) : patternMatcherClass);
		matcherClasses.put(
			"upper",
			(upperMatcherClass == null) ? (upperMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.UpperMatcher")) : upperMatcherClass);
		matcherClasses.put(
			"lower",
			(lowerMatcherClass == null) ? (lowerMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LowerMatcher")) : lowerMatcherClass);
		matcherClasses.put(
			"contains",
			(containsMatcherClass == null) ? (containsMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.ContainsMatcher")) : containsMatcherClass);
		matcherClasses.put(
			"isempty",
			(isEmptyMatcherClass == null) ? (isEmptyMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.IsEmptyMatcher")) : isEmptyMatcherClass);
		matcherClasses.put(
			"startswith",
			(startsWithMatcherClass == null) ? (startsWithMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.StartsWithMatcher")) : startsWithMatcherClass);
		matcherClasses.put(
			"endswith",
			(endsWithMatcherClass == null) ? (endsWithMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.EndsWithMatcher")) : endsWithMatcherClass);
		// Camel-case aliases point to the same Class objects as the lower-case keys above, so
		// "isempty" and "isEmpty" produce the same matcher type.
		matcherClasses.put(
			"isEmpty",
			(isEmptyMatcherClass == null) ? (isEmptyMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.IsEmptyMatcher")) : isEmptyMatcherClass);
		matcherClasses.put(
			"startsWith",
			(startsWithMatcherClass == null) ? (startsWithMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.StartsWithMatcher")) : startsWithMatcherClass);
		matcherClasses.put(
			"endsWith",
			(endsWithMatcherClass == null) ? (endsWithMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.EndsWithMatcher")) : endsWithMatcherClass);
		matcherClasses.put(
			"instanceof",
			(instanceofMatcherClass == null) ? (instanceofMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.InstanceofMatcher")) : instanceofMatcherClass);
		matcherClasses.put(
			"+", 
			(arithmeticPlusMatcherClass == null) ? (arithmeticPlusMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.ArithmeticPlusMatcher")) : arithmeticPlusMatcherClass);
		matcherClasses.put(
			"-", 
			(arithmeticMinusMatcherClass == null) ? (arithmeticMinusMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.ArithmeticMinusMatcher")) : arithmeticMinusMatcherClass);
		matcherClasses.put(
			"&",
			(arithmeticAndMatcherClass == null) ? (arithmeticAndMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.ArithmeticAndMatcher")) : arithmeticAndMatcherClass);
		matcherClasses.put(
			"like",
			(likeMatcherClass == null) ? (likeMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LikeMatcher")) : likeMatcherClass);
		// Upper-case alias for "like". Any other casing, such as "Like", finds nothing.
		matcherClasses.put(
			"LIKE",
			(likeMatcherClass == null) ? (likeMatcherClass = loadClass("com.norsanor.ibo.core.services.impl.server.query.memory.LikeMatcher")) : likeMatcherClass);
	}

	/**
	 * All state is static, so separate instances behave identically.
	 */
	private static MatcherFactory shared = null;

	public static MatcherFactory getInstance() {
		if (shared != null) {
			return shared;
		}
		shared = new MatcherFactory();
		return shared;
	}

	/**
	 * The lookup uses the node's exact runtime class name. A subclass of a registered node type is
	 * therefore not found and yields null. A null node also ends in null, via the catch block.
	 */
	public Matcher getMatcher(IQLNode node) {
		try {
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
	 * This performs the same exact-key lookup as getMatcher(String). Only spellings that are
	 * registered in the map will match.
	 */
	public Matcher getMatcherCaseInsensitive(String matcherName) {
		return getMatcher(matcherName);
	}

	/**
	 * Returns null for a null name, an unknown name, a class that is not a Matcher, or a failed
	 * instantiation. The reason is logged only when D.debugIBO_DATASTORE is set.
	 */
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
			// A fresh matcher is created for each call, so callers never share one. This needs an
			// accessible no-argument constructor; otherwise the exception reaches the catch block
			// below and null is returned.
			Object object = clazz.newInstance();
			// The map is typed only as raw Class, so this check keeps a wrongly registered class
			// from causing a ClassCastException at the caller.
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

	/**
	 * Turns the checked ClassNotFoundException into an Error so that the static block can call it
	 * without its own try. The missing class name is kept as the message.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
