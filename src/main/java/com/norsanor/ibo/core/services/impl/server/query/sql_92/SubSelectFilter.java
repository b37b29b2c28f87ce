/*
 * Builds a sub-select as text: select columns, "tableName tableId" from entries and equality join
 * conditions are gathered, and seal renders them as "SELECT ... FROM ... WHERE ..." into the
 * stored value. Parts must be added before seal; select and from parts sent after it are ignored,
 * and toSQL returns null until seal has run.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A sub-select built from select, from and where parts.
 */
public class SubSelectFilter implements Filter
{
  private String m_value;

  public String toSQL() {
    return m_value;
  }

  public void dump( PrintStream pw, int level ) {
    StringBuffer sb = new StringBuffer();
    for( int i=0; i < level; i++ ) {
      sb.append( " " );
    }
    sb.append( "SubSelect [" ).append(m_value).append("]");
    pw.println( sb.toString() );
  }

  private List m_selectParts = new ArrayList();
  private List m_fromParts = new ArrayList();
  private List m_whereParts = new ArrayList();

  /**
   * 
   * @param part
   */
  public void addSelectPart( String part ) {
    if ( m_sealed ) {
      return;
    }
    if ( part == null ) {
      return;
    }
    // Null and empty select parts are skipped, so they never produce a stray separator.
    if ( part.length() == 0 ) {
      return;
    }
    m_selectParts.add( part );
  }
  /**
   * 
   * @param ref
   */
  public void addFromPart( SQLTable ref ) {
    if ( m_sealed ) {
      return;
    }
    // From entry is table name, one space, then table id, e.g. "ORDERS t2".
    String part = new StringBuffer().append( ref.getTableName() )
      .append( " " ).append( ref.getTableId() ).toString();
    if ( part == null ) {
      return;
    }
    if ( part.length() == 0 ) {
      return;
    }
    m_fromParts.add( part );
  }
  /**
   * 
   * @param relation
   */
  public void addWherePart( SQLJoin relation ) {
    // Where entry joins the two sides with " = ", e.g. "t1.ID = t2.ORDER_ID".
    StringBuffer sbWhere = new StringBuffer();
    SQLTable fromTable = relation.getFromTable();
    String fromField = relation.getFromField();
    SQLTable toTable = relation.getToTable();
    String toField = relation.getToField();
    sbWhere.append( new StringBuffer().append( fromTable.getTableId() ) 
      .append( "." ).append( fromField ).toString() );
    sbWhere.append( " = " );
    sbWhere.append( new StringBuffer().append( toTable.getTableId() ) 
      .append( "." ).append( toField ).toString() );
    if ( m_sealed ) {
      return;
    }
    if ( sbWhere.length() == 0 ) {
      return;
    }
    m_whereParts.add( sbWhere.toString() );
  }
  
  /**
   * Each keyword is written even when its list is empty. Select and from parts are joined with ",
   * " and where parts with " AND ", in the order they were added.
   */
  private String buildStatement() {
    StringBuffer sb = new StringBuffer();
    sb.append( "SELECT " ); 
    sb.append( buildPart( m_selectParts, ", ") );
    sb.append( " FROM " ); 
    sb.append( buildPart( m_fromParts, ", ") );
    sb.append( " WHERE " ); 
    sb.append( buildPart( m_whereParts, " AND " ) );
    return sb.toString();
  }
  
  /**
   * The separator goes only between items, so a list of one item gives that item alone and an
   * empty list gives "".
   */
  private String buildPart(List part, String separator) {
    StringBuffer select = new StringBuffer();
    Iterator selectIter = part.iterator();
    while( selectIter.hasNext() ) {
      String selectPart = ( String ) selectIter.next();
      if ( select.length() > 0 ) {
        select.append( separator );
      }
      select.append( selectPart );
    }
    return select.toString();
  }

  /**
   * called to indicate that the building phase is finished
   */
  public void seal() {
    // Calling seal again rebuilds the value from the same lists.
    this.m_sealed = true;
    this.m_value = buildStatement();
  }

  private boolean m_sealed = false;

}
