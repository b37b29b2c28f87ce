package com.norsanor.ibo.core.services.datastore.jdbc.query;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser helper class.
 * <p>
 *
 */
public class JDOQLFilterManager {

  /**
   * Creates a JDOQLFilterManager with the default operators and functions.
   *
   * @return the new JDOQLFilterManager instance.
   */
  public static JDOQLFilterManager newDefaultFilterManager() {
    // Each call creates new operator and function maps, but the operator and function objects in
    // them are shared statics.
    final JDOQLFilterManager fm = new JDOQLFilterManager();
    fm.addOperator(DEFAULT_JDOQL_OP__EQUAL);
    fm.addOperator(DEFAULT_JDOQL_OP__NOT_EQUAL);
    fm.addOperator(DEFAULT_JDOQL_OP__GREATER_THAN);
    fm.addOperator(DEFAULT_JDOQL_OP__LESS_THAN);
    fm.addOperator(DEFAULT_JDOQL_OP__GREATER_THAN_OR_EQUAL);
    fm.addOperator(DEFAULT_JDOQL_OP__LESS_THAN_OR_EQUAL);
    fm.addOperator(DEFAULT_JDOQL_OP__CONDITIONAL_AND);
    fm.addOperator(DEFAULT_JDOQL_OP__CONDITIONAL_OR);
    fm.addOperator(DEFAULT_JDOQL_OP__LOGICAL_COMPLEMENT);
    // contains, startsWith and endsWith look up "STRING_PATTERN_ALL". Without this operator
    // getOperator returns null and those functions throw a NullPointerException.
    fm.addOperator(DEFAULT_JDOQL_OP__STRING_ALL);
    // All string functions also need "LIKE" to build their SQL.
    fm.addOperator(DEFAULT_JDOQL_OP__LIKE);
    fm.addOperator(DEFAULT_JDOQL_OP__ISNULL);
    fm.addOperator(DEFAULT_JDOQL_OP__ISNOTNULL);

    // not defined in jdo specification
    fm.addOperator(DEFAULT_JDOQL_OP__LOGICAL_AND);
    final JDOQLFunction[] defaultFN = DefaultFunctions.getDefaultFunctions();
    for (int i = 0; i < defaultFN.length; i++) {
      fm.addFunction(defaultFN[i]);
    }
    return fm;
  }

  /**
   * Functions map.
   */
  private Map functions = new HashMap();

  /**
   * Operators map.
   */
  private Map operators = new HashMap();

  /**
   * Adds a JDOQL defined function to the jdbc driver interpretation.
   *
   * @param fn the new JDOQL quivalent that will be parsed appropriately.
   */
  public void addFunction(final JDOQLFunction fn) {
    // Keyed by name. A function added later under an existing name replaces the earlier one, which
    // lets callers override a default.
    this.functions.put(fn.getName(), fn);
  }

  /**
   * Add a JDOQL operator replacement or definition.
   *
   * @param op the new JDOQL operator.
   */
  public void addOperator(final JDOQLOperator op) {
    // Keyed by the JDOQL token. Adding an operator with an existing token replaces the previous
    // SQL equivalent.
    this.operators.put(op.getJDOQLOperator(), op);
  }

  /**
   * Retriueves the sql operator equivalent to the defiend JDOQL query operator.
   *
   * @param jdoqlOperator the jdoql operator.
   * @return the jdbc sql equivalent.
   */
  public JDOQLOperator getOperator(final String jdoqlOperator) {
    // Returns null for a token that was never added.
    return (JDOQLOperator) this.operators.get(jdoqlOperator);
  }

  /**
   * Return an array of the current defined operators. The return value is never null.
   *
   * @return the defined operators as an array.
   */
  public JDOQLOperator[] getDefinedOperators() {
    // The array order follows HashMap iteration, not the order of registration.
    final JDOQLOperator[] opArray = new JDOQLOperator[this.operators.values().size()];
    return (JDOQLOperator[]) this.operators.values().toArray(opArray);
  }

  /**
   * Returns the defined function having <code>fnName</code> as a signature.
   *
   * @param fnName the jdoql function name.
   * @return the JDOQLFunction or null.
   */
  public JDOQLFunction getFunction(final String fnName) {
    return (JDOQLFunction) this.functions.get(fnName);
  }

  /**
   * Return an array of the current defined functions.
   * The return value is never null.
   *
   * @return all the defined functions as an array.
   */
  public JDOQLFunction[] getDefinedFunctions() {
    final JDOQLFunction[] fnArray = new JDOQLFunction[this.functions.values().size()];
    return (JDOQLFunction[]) this.functions.values().toArray(fnArray);
  }

  /**
   * JDO specified Default operators.
   */
  private static final DFO DEFAULT_JDOQL_OP__EQUAL = new DFO("==", "=");
  private static final DFO DEFAULT_JDOQL_OP__NOT_EQUAL = new DFO("!=", "!=");
  private static final DFO DEFAULT_JDOQL_OP__GREATER_THAN = new DFO(">", ">");
  private static final DFO DEFAULT_JDOQL_OP__LESS_THAN = new DFO("<", "<");
  private static final DFO DEFAULT_JDOQL_OP__GREATER_THAN_OR_EQUAL = new DFO(">=", ">=");
  private static final DFO DEFAULT_JDOQL_OP__LESS_THAN_OR_EQUAL = new DFO("<=", "<=");
  private static final DFO DEFAULT_JDOQL_OP__CONDITIONAL_AND = new DFO("&&", "AND");
  private static final DFO DEFAULT_JDOQL_OP__CONDITIONAL_OR = new DFO("||", "OR");
  private static final DFO DEFAULT_JDOQL_OP__LOGICAL_COMPLEMENT = new DFO("!", "NOT");

  /**
   * Exteded JDO operators.
   */
  private static final DFO DEFAULT_JDOQL_OP__LOGICAL_AND = new DFO("&", "AND");
  /**
   * "%" is the SQL LIKE wildcard for any run of characters. The string functions wrap values with
   * it.
   */
  private static final DFO DEFAULT_JDOQL_OP__STRING_ALL = new DFO("STRING_PATTERN_ALL", "%");

  /**
   * Common uses operators.
   */
  private static final DFO DEFAULT_JDOQL_OP__LIKE = new DFO("LIKE", "like");
  private static final DFO DEFAULT_JDOQL_OP__ISNULL = new DFO("ISNULL", "IS NULL");
  private static final DFO DEFAULT_JDOQL_OP__ISNOTNULL = new DFO("ISNOTNULL", "IS NOT NULL");

  /**
   * Default operator implementation.
   * <p>
   *
   */
  private final static class DFO implements JDOQLOperator {
    /**
     * JDOQL operator.
     */
    private String jdoqlOp;

    /**
     * JDBC SQL equivalent operator.
     */
    private String sqlOp;

    /**
     * Constructor for DFO.
     *
     * @param jdoqlOp jdoql operator.
     * @param sqlOp jdbc equivalent.
     */
    public DFO(final String jdoqlOp, final String sqlOp) {
      super();
      this.jdoqlOp = jdoqlOp;
      this.sqlOp = sqlOp;
    }

    /**
     * {@inheritDoc}
     */
    public String getJDOQLOperator() {
      return this.jdoqlOp;
    }

    /**
     * {@inheritDoc}
     */
    public String getSQLOperator() {
      return this.sqlOp;
    }
  }
}
