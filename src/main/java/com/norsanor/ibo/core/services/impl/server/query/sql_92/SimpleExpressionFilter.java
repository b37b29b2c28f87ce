/*
 * Holds one SQL condition as text, built once by whichever constructor is used; toSQL returns that
 * text as is. Equality and hash use only that text, so two filters built from different inputs but
 * with the same text count as the same filter.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler;

import java.io.PrintStream;

/**
 * The atom-filter
 */
public class SimpleExpressionFilter implements Filter
{
  private String m_value;
  /**
   * 
   * @param value
   */
  public SimpleExpressionFilter( String value ) {
    init( value );
  }
  /**
   * 
   * @param term1
   * @param term2
   * @param operator
   */
  public SimpleExpressionFilter( String term1, String term2, String operator ) {
    // The operator is wrapped in one space on each side before being passed as the separator to
    // JDOQL2IQLCompiler.concat, e.g. "=" becomes " = ".
    init( JDOQL2IQLCompiler.concat( term1, term2, new StringBuffer().append( ' ').append( operator ).append( ' ' ).toString() ));
  }
  /**
   * 
   * @param tableRef
   * @param fieldName
   * @param operator
   * @param term2
   * @param iql
   * @param reverse
   */
  public SimpleExpressionFilter( SQLTable tableRef, String fieldName, String operator, FilterPart term2, IntermediateQuery iql, boolean reverse )
  {
    StringBuffer sb = new StringBuffer();
    // Reverse puts term2 on the left: table id "t0", field "id" and term2 "?" give "?" then the
    // SQL operator then "t0.id". The operator comes from the navigation factory as is, and no
    // spaces are added around it here.
    if ( reverse ) {
      sb.append( term2.toString() );
      sb.append( iql.getSQLNavigationFactory().getSQLOperator( operator ) );
      sb.append( tableRef.getTableId() ); 
      sb.append( "." );
      sb.append( fieldName );
    } else {
      sb.append( tableRef.getTableId() ); 
      sb.append( "." );
      sb.append( fieldName );
      sb.append( iql.getSQLNavigationFactory().getSQLOperator( operator ) );
      sb.append( term2.toString() );
    }
    init( sb.toString() );
  }

  /**
   * Builds "[tableId.]field op[ ?]".
   */
  public SimpleExpressionFilter( SQLTable tableRef, String fieldName, String targetOp, boolean createPlaceHolder, boolean aliasing ) 
  {
    // Example: table id "t1", field "name", operator "=", placeholder and aliasing on give
    // "t1.name = ?"; with aliasing off and no placeholder, "IS NULL" gives "name IS NULL".
    StringBuffer temp = new StringBuffer();
    if ( aliasing ) {
      temp.append( tableRef.getTableId() );
      temp.append( '.' );
    }
    temp.append( fieldName );
    temp.append( ' ' );
    temp.append( targetOp );
    if ( createPlaceHolder ) {
      temp.append( ' ' );
      temp.append( '?' );
    }
    init( temp.toString() );
  }
  /**
   * Compares a placeholder with the field.
   * @param tableRef
   * @param fieldName
   */
  public SimpleExpressionFilter( SQLTable tableRef, String fieldName ) {
    StringBuffer temp = new StringBuffer();
    // Puts the placeholder on the left, e.g. table id "t1" and field "name" give "? = t1.name".
    temp.append( "? = " ); temp.append( new StringBuffer().append( tableRef.getTableId() ).append( "." ).append( fieldName ).toString() );
    init( temp.toString() );
  }

  /**
   * 
   * @param srcTable
   * @param srcField
   * @param operator
   * @param dstTable
   * @param dstField
   * @param iql
   */
  public SimpleExpressionFilter( SQLTable srcTable, String srcField, String operator, SQLTable dstTable, String dstField,
      IntermediateQuery iql )
  {
    // Join condition between two table fields, e.g. "t1.ID", the factory's SQL operator, then
    // "t2.ORDER_ID".
    StringBuffer sb = new StringBuffer();
    sb.append( srcTable.getTableId() ); 
    sb.append( "." );
    sb.append( srcField );
    sb.append( iql.getSQLNavigationFactory().getSQLOperator( operator ) );
    sb.append( dstTable.getTableId() );
    sb.append( "." );
    sb.append( dstField );
    init( sb.toString() );
  }

  private void init( String v ) {
    this.m_value = v;
  }

  public String toSQL() {
    return m_value;
  }

  /**
   * Indents by level spaces and prints the stored text on one line.
   */
  public void dump( PrintStream pw, int level ) {
    StringBuffer sb = new StringBuffer();
    for( int i=0; i < level; i++ ) {
      sb.append( " " );
    }
    sb.append( "SimpleExpression [" ).append(m_value).append("]");
    pw.println( sb.toString() );
  }
  public boolean equals( Object o ) {
    if ( o == null ) {
      return false;
    }
    if ( !( o instanceof SimpleExpressionFilter ) ) {
      return false;
    }
    return m_value.equals( ( ( SimpleExpressionFilter ) o ).m_value );
  }
  public int hashCode () {
    return m_value.hashCode();
  }

}
