package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

/**
 * <h4>Description</h4>
 * <p>
 * a special implementation which will 'post fix' the expression.
 * The <code>PostfixExpressionFilter</code> will call <code>filter.toSQL()</code>,
 * wrap it in brackets and append the operator at the right side e.g.
 * <code>( filter.toSQL() ) + operator</code>
 * </p>
 * <h5>Note</h5>
 * <p>
 * this filter implementation is <strong>only applicable part of expressions, within
 * the scope of a surrounding bracket operation.</strong>
 * <pre>
 * ...
 * sub-expression1 and ( (sub-expression2) isNull )
 * ...
 * </pre>
 * 
 * </p>
 */
public class PostfixExpressionFilter implements Filter {

  private Filter m_base;
  private String m_operator;
  
  /**
   * constructor
   * @param operator the operator of the expression which
   * will be appended after <code>filter.toSQL()</code>
   * @param base the basic sub-filter (s)
   */
  public PostfixExpressionFilter(String operator, Filter base) {
    this.m_operator = operator;
    // A null base is rejected here so that toSQL and dump can always dereference m_base.
    if (base == null) {
      throw new RuntimeException("unexpected: invalid delegate filter in creation of post fix expression filter");
    }
    
    setFilter(base);
  }

  /**
   * Unwraps recursively until neither rule applies. A FilterPart holding exactly one filter is
   * replaced by that filter, and a SubExpressionFilter by its base filter. The result is that
   * toSQL adds the only bracket pair; FilterParts with several filters are kept as they are.
   */
  private void setFilter(Filter base) {
    
    // unwrap single-filter parts and sub-expressions before 'base' filter is stored
    if (base instanceof FilterPart) {
      FilterPart fp = (FilterPart) base;
      if (fp.filterCount() == 1) {
        Filter f = fp.getFilters()[0];
        setFilter(f);
        return;
      }
    }
    
    if (base instanceof SubExpressionFilter) {
      
      SubExpressionFilter sexp = (SubExpressionFilter) base;
      Filter f = sexp.getBaseFilter();
      setFilter(f);
      return;
    }
    
    m_base = base;
    
      
  }
  
  /** @see com.norsanor.ibo.core.services.impl.server.query.sql_92.Filter#toSQL() */
  public String toSQL() {
    StringBuffer sb = new StringBuffer();
    sb.append("( ");
    sb.append(m_base.toSQL());
    sb.append(" )");
    // No space is inserted, so the operator must bring its own: base "a = 1" with " IS NULL" gives
    // "( a = 1 ) IS NULL".
    sb.append(m_operator);
    return
      sb.toString();
  }
  public void dump(PrintStream pw, int level) {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<level; i++) {
      sb.append(" ");
    }
    sb.append("PostfixExpression [").append(m_operator).append("]");
    pw.println(sb.toString());
    
    // The base filter is dumped two levels deeper than this node.
    m_base.dump(pw, level+2);
    
  }
  
}
