/*
 * Wraps another filter so its SQL comes out as "( inner )". A FilterPart holding exactly one
 * filter is replaced by that one filter, so its own SQL is wrapped rather than the part's. dump
 * prints a header and then the wrapped filter, indented two more spaces.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

/**
 * Wraps a filter in parentheses.
 */
public class SubExpressionFilter implements Filter
{
  /**
   * @return Returns the baseFilter.
   */
  public Filter getBaseFilter() {
    return m_base;
  }

  private Filter m_base;
  /**
   * A filter part holding a single filter is unwrapped.
   * @param base
   */
  public SubExpressionFilter( Filter base ) {
    // Null is refused here, so toSQL and dump can call the wrapped filter without checks.
    if ( base == null ) {
      throw new RuntimeException( "unexpected: invalid delegate filter in creation of subexpression filter" );
    }
    if ( base instanceof FilterPart ) {
      FilterPart fp = ( FilterPart ) base;
      if ( fp.filterCount() == 1 ) {
        Filter f = fp.getFilters()[ 0 ];
        this.m_base = f;
        return;
      }
    }
    this.m_base = base;
  }

  public String toSQL() {
    StringBuffer sb = new StringBuffer( "( ");
    sb.append( m_base.toSQL() );
    sb.append( " )");
    return sb.toString();
  }

  public void dump( PrintStream pw, int level ) {
    StringBuffer sb = new StringBuffer();
    for( int i=0; i < level; i++ ) {
      sb.append( " " );
    }
    sb.append( "SubExpression [" ).append("]");
    pw.println( sb.toString() );
    m_base.dump( pw, level + 2 );
  }

}
