/*
 * Base class for binary comparison nodes of the in-memory query, where the subclass only supplies
 * doMatch. matches evaluates both children against the candidate and repeatedly resolves type 2
 * (reference) results through evaluateReference. It then gives the pair to matchesResults, which
 * normalises the values before calling doMatch: a collection matches if any element does,
 * QueryParameter values are unwrapped, mixed numbers and mixed date classes are promoted to a
 * common type, and two PersistenceCapable objects of different classes are compared by object id.
 * Any other class mismatch throws. doMatchIdentityByPK is a helper that compares primary key
 * values field by field.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.jdo.spi.PersistenceCapable;

/**
 * SuperClass for relational expression
 */
public abstract class RelationalExpressionMatcher extends BaseNodeMatcher {
	/**
	 * matches method
	 * @param o object to match
	 * @return true if matches false otherwise
	 */
	public boolean matches(Object o) {
		// A relational node must have exactly a left and a right child, and any other count never
		// matches.
		if (children.size() != 2) {
			return false;
		}
		if (o == null) {
			return false;
		}
		// A String candidate is wrapped as a type 1 constant and compared through matchesSubTree,
		// not evaluated as an object.
		if (o instanceof String) {
			// constant
			EvalResult er = new EvalResult();
			er.type = 1;
			er.value = o;
			return matchesSubTree(er);
		}

		if (o instanceof EvalResult) {
			return matchesSubTree((EvalResult) o);
		}

		Matcher m1 = (Matcher) children.get(0);
		Matcher m2 = (Matcher) children.get(1);
		EvalResult er1 = null;
		// Both flags start true and nothing in this class changes them, so both children are
		// evaluated here.
		if (calculateLHS) {
			er1 = m1.evaluate(o);
		}
		EvalResult er2 = null;
		if (calculateRHS) {
			er2 = m2.evaluate(o);
		}
		// A child that yields no result only matches when the other side also yields none.
		if ((er1 == null) && (er2 == null)) {
			// Both are null
			return true;
		} else if (er1 == null) {
			return false;
		} else if (er2 == null) {
			return false;
		} else {
			// Both are non-null => Check if either is a reference
			if (er1.type == 2) {
				er1 = (EvalResult) evaluateReference(m1, er1.value);
				if (er1 == null) {
					return false;
				}
			}
			if (er2.type == 2) {
				er2 = (EvalResult) evaluateReference(m2, er2.value);
				if (er2 == null) {
					return false;
				}
			}
			return matchesResults(er1, er2);
		}
	}

	/**
	 * Follows a chain of type 2 results recursively. It returns null when the matcher gives no
	 * result, and returns the result unchanged once its value is null or its type is no longer 2.
	 */
	private Object evaluateReference(Matcher m, Object o) {
		Object element = o;
		if (element == null) {
			return null;
		}
		Object ret = m.evaluate(element);
		if (ret == null) {
			return null;
		}
		EvalResult er = (EvalResult) ret;
		if (er.value == null) {
			return er;
		}
		if (er.type == 2) {
			er = (EvalResult) evaluateReference(m, er.value);
			if (er == null) {
				return null;
			}
		}
		return er;
	}

	private boolean calculateRHS = true;
	private boolean calculateLHS = true;

	/**
	 * With calculateLHS set, the right child is evaluated against the given result, which is then
	 * passed as the second argument. If only calculateRHS were set, the left child would be
	 * evaluated and the given result passed first. Clearing both flags throws.
	 */
	private boolean matchesSubTree(EvalResult o) {
		if (!calculateLHS && !calculateRHS) {
			throw new RuntimeException(
					"invalid call to RelationalExpressionMatcher.matchesSubTree. Both sides are already calculated.");
		}
		if (calculateLHS) {
			// evaluate right side
			Matcher m = (Matcher) children.get(1);
			EvalResult er = m.evaluate(o);
			return matchesResults(er, o);
		} else if (calculateRHS) {
			// evaluate left side
			Matcher m = (Matcher) children.get(0);
			EvalResult er = m.evaluate(o);
			return matchesResults(o, er);
		}
		return false;
	}

	/**
	 * @param er1 evalResult for left side
	 * @param er2 evalResult for right side
	 * @return true if both results match
	 */
	private boolean matchesResults(EvalResult er1, EvalResult er2) {
		if ((er1 == null) && (er2 == null)) {
			return true;
		}
		if (er1 == null) {
			return false;
		}
		if (er2 == null) {
			return false;
		}

		Object o1 = er1.value;
		Object o2 = er2.value;

		// A null left value is passed on, and the subclass's doMatch decides what null compared
		// with a value means.
		if ((o1 == null) && (o2 == null)) {
			// Both are null
			return doMatch(o1, o2);
		} else if (o1 == null) {
			return doMatch(o1, o2);
		} else {
			// Two collections are compared whole by doMatch, without iterating over their
			// elements.
			if ((o1 instanceof Collection) && (o2 instanceof Collection)) {
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE",
							this + " RelationalExpressionMatcher.matchesResults: found two collections");
				}
				return doMatch(o1, o2);
			}
			// After this swap the operands reach doMatch in reversed order, which matters for
			// subclasses whose comparison depends on order.
			if (o2 instanceof Collection) {
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE",
							this + " RelationalExpressionMatcher.matchesResults: found collection on wrong side");
				}
				// swap o1 and o2, the collection must be on the left side
				Object t = o1;
				o1 = o2;
				o2 = t;
			}

			// Only the right operand is unwrapped, and this happens after the swap, so a parameter
			// that is compared with a collection is unwrapped too.
			if (o2 instanceof QueryParameter) {
				QueryParameter qp = (QueryParameter) o2;
				o2 = qp.getValue();
			}
			// Returns true as soon as one element matches, and an empty collection never matches.
			// A null element matches only a null operand, compared by identity. Numeric elements
			// of another class are promoted first, so an element Integer 5 compared with Long 5 is
			// tested as Long 5 against Long 5.
			if (o1 instanceof Collection) {
				if (o1 == null) {
					return false;
				}
				Collection c1 = (Collection) o1;
				if (c1.isEmpty()) {
					return false;
				}
				Iterator iter = c1.iterator();
				while (iter.hasNext()) {
					Object collElement = iter.next();
					if ((collElement == null) || (o2 == null)) {
						if (collElement == o2) {
							return true;
						}
					} else {
						boolean result = false;
						if ((collElement instanceof Number) && (o2 instanceof Number)) {
							// test for class and value equivalency
							if (!collElement.getClass().equals(o2.getClass())) {
								result = matchByTypePromotion(collElement, o2);
							} else {
								result = doMatch(collElement, o2);
							}
						} else {
							result = doMatch(collElement, o2);
						}
						if (result) {
							return true;
						}
					}
				}
				return false;
			}

			// A null right operand, including a QueryParameter whose value is null, is left to
			// doMatch.
			if (o2 == null) {
				return doMatch(o1, o2);
			}

			if (o1 == null) {
				return doMatch(o1, o2);
			}

			// Mixed number classes are compared after promotion to the wider type, e.g. Long 5 and
			// Integer 5 are equal.
			if (!o1.getClass().equals(o2.getClass())) {
				if ((o1 instanceof Number) && (o2 instanceof Number)) {
					// promotion if class not the same
					return matchByTypePromotion(o1, o2);
				}
				// Two different Date classes, for example java.util.Date and java.sql.Timestamp,
				// are converted to the more specific JDBC class before the comparison.
				if ((o1 instanceof Date) && (o2 instanceof Date)) {
					// Date promotion
					boolean ret = false;
					if (o1.getClass().equals(o2.getClass())) {
						ret = doMatch(o1, o2);
					} else {
						ret = matchByTypePromotion_Date(o1, o2);
					}
					return ret;
				}

				// JDO Identity
				if ((o1 != null) && (o2 != null) && (o1 instanceof PersistenceCapable)
						&& (o2 instanceof PersistenceCapable)) {
					PersistenceCapable pc1 = (PersistenceCapable) o1;
					PersistenceCapable pc2 = (PersistenceCapable) o2;
					return doMatch(pc1.jdoGetObjectId(), pc2.jdoGetObjectId());
				}

				String c1 = "<null>";
				String c2 = "<null>";
				if (o1 != null) {
					c1 = o1.getClass().toString();
				}
				if (o2 != null) {
					c2 = o2.getClass().toString();
				}
				if (D.debugIBO_DATASTORE) {
					D.debug("IBO.DATASTORE",
							this + ".matchesResults: c1 is " + c1 + ", c2 is " + c2);
				}

				// Any other mixed pair, such as a String and an Integer, throws, and the message
				// names both classes.
				throw new RuntimeException(
						"RelationalExpressionMatcher.matchesResults: Found different classes - " + c1 + " / " + c2);
			} else {
				return doMatch(o1, o2);
			}
		}
	}

	/**
	 * Receives the values after unwrapping and promotion, and either argument may be null.
	 */
	protected abstract boolean doMatch(Object a, Object b);

	/**
	 * Precedence of the promotion: BigDecimal, then BigInteger (widened to BigDecimal when the
	 * other side is a Double or Float), then Double, Float and Long, with Integer for everything
	 * else. Example: BigDecimal 1.50 (scale 2) against Double 1.509 turns "1.509" into 1.50 by
	 * rounding down, so both sides are 1.50.
	 */
	private boolean matchByTypePromotion(Object o1, Object o2) {
		// Java primitive types Byte,Integer,Long,BigInteger,Float,Double,BigDecimal
		// Integer .. BigInteger .. BigDecimal
		// Exact Types: Byte, Integer, Long, Short, BigInteger, BigDecimal
		// Approx Types: Float, Double
		if (o1 instanceof BigDecimal) {
			// The other side is parsed from its string form and truncated to the BigDecimal's
			// scale, so extra fractional digits are dropped and never rounded up.
			o2 = new BigDecimal(o2.toString())
					.setScale(((BigDecimal) o1).scale(), BigDecimal.ROUND_DOWN);
			return doMatch(o1, o2);
		} else if (o2 instanceof BigDecimal) {
			o1 = new BigDecimal(o1.toString())
					.setScale(((BigDecimal) o2).scale(), BigDecimal.ROUND_DOWN);
			return doMatch(o1, o2);
		}
		if (o1 instanceof BigInteger) {
			if ((o2 instanceof Double) || (o2 instanceof Float)) {
				o1 = new BigDecimal(o1.toString());
				o2 = new BigDecimal(o2.toString());
				return doMatch(o1, o2);
			} else {
				// An integral value on the other side is parsed from its decimal string, so Long 7
				// becomes BigInteger 7.
				o2 = new BigInteger(o2.toString());
				return doMatch(o1, o2);
			}
		} else if (o2 instanceof BigInteger) {
			if ((o1 instanceof Double) || (o1 instanceof Float)) {
				o1 = new BigDecimal(o1.toString());
				o2 = new BigDecimal(o2.toString());
				return doMatch(o1, o2);
			} else {
				o1 = new BigInteger(o1.toString());
				return doMatch(o1, o2);
			}
		}
		// A Double on either side turns the other number into a double, so Long 3 against Double
		// 3.0 compares 3.0 with 3.0.
		if (o1 instanceof Double) {
			o2 = new Double(((Number) o2).doubleValue());
			return doMatch(o1, o2);
		} else if (o2 instanceof Double) {
			o1 = new Double(((Number) o1).doubleValue());
			return doMatch(o1, o2);
		}
		if (o1 instanceof Float) {
			o2 = new Float(((Number) o2).floatValue());
			return doMatch(o1, o2);
		} else if (o2 instanceof Float) {
			o1 = new Float(((Number) o1).floatValue());
			return doMatch(o1, o2);
		}
		if (o1 instanceof Long) {
			o2 = new Long(((Number) o2).longValue());
			return doMatch(o1, o2);
		} else if (o2 instanceof Long) {
			o1 = new Long(((Number) o1).longValue());
			return doMatch(o1, o2);
		}
		// Only narrower mixes such as Short with Integer or Byte with Short get this far, and each
		// value is parsed from its string, so Short 7 and Byte 7 both become Integer 7.
		o1 = new Integer(o1.toString());
		o2 = new Integer(o2.toString());
		return doMatch(o1, o2);
	}

	/**
	 * Converts toward Timestamp first, then Time, then java.sql.Date, by wrapping the other
	 * value's millisecond time. A java.util.Date against a Timestamp becomes a Timestamp at the
	 * same instant.
	 */
	private boolean matchByTypePromotion_Date(Object o1, Object o2) {
		// Date,java.sql.Date,java.sql.Time,Timestamp
		if (o1 instanceof java.sql.Timestamp) {
			Object _o2 = new java.sql.Timestamp(((java.util.Date) o2).getTime());
			return doMatch(o1, _o2);
		} else if (o2 instanceof java.sql.Timestamp) {
			Object _o1 = new java.sql.Timestamp(((java.util.Date) o1).getTime());
			return doMatch(_o1, o2);
		}

		if (o1 instanceof java.sql.Time) {
			Object _o2 = new java.sql.Time(((java.util.Date) o2).getTime());
			return doMatch(o1, _o2);
		} else if (o2 instanceof java.sql.Time) {
			Object _o1 = new java.sql.Time(((java.util.Date) o1).getTime());
			return doMatch(_o1, o2);
		}

		if (o1 instanceof java.sql.Date) {
			Object _o2 = new java.sql.Date(((java.util.Date) o2).getTime());
			return doMatch(o1, _o2);
		} else if (o2 instanceof java.sql.Date) {
			Object _o1 = new java.sql.Date(((java.util.Date) o1).getTime());
			return doMatch(_o1, o2);
		}

		return doMatch(o1, o2);
	}

	/**
	 * Reads each primary key field from both objects, using the mappings of o1's class. A pair in
	 * which both values are null is skipped, and one null or two unequal values fail the match. No
	 * key mappings (null) means false, while an empty array means true. The persistence manager of
	 * o1 must be a PersistenceManagerImpl.
	 */
	protected boolean doMatchIdentityByPK(Object o1, Object o2) {
		// JDO Identity:
		// loop over all primary keys of o1 and o2 to retrieve the
		// field values and then compare them
		PersistenceCapable pc1 = (PersistenceCapable) o1;
		PersistenceManagerImpl pmi = (PersistenceManagerImpl) pc1
				.jdoGetPersistenceManager();
		ClassMappingService cms = pmi.getClientSystem().getMappingService()
				.getClassMapping(pc1);
		Mapping[] pkFields = cms.getMappingsForPrimaryKey();
		if (pkFields == null) {
			return false;
		}
		for (int i = 0; i < pkFields.length; i++) {
			Mapping mapping = pkFields[i];
			Object v1 = ReflectionUtils.getContentByJDO(o1, mapping);
			Object v2 = ReflectionUtils.getContentByJDO(o2, mapping);
			if ((v1 != null) || (v2 != null)) {
				if (v1 == null) {
					return false;
				}
				if (v2 == null) {
					return false;
				}
				if (!v1.equals(v2)) {
					return false;
				}
			}
		}
		return true;
	}
}
