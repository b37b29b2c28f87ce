package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;

/**
 * A table reference: its name plus an id that is either given or taken from the nav point.
 */
public class SQLTable 
{ 
  private IQLNavPoint m_navPoint;
  private String m_tableName;
  private String m_tableId;
  /**
   * The table id is resolved lazily from the nav point.
   * @param navPoint
   * @param tableName
   */
  public SQLTable( IQLNavPoint navPoint, String tableName ) {
    m_navPoint = navPoint;
    m_tableName = tableName;
    m_tableId = null;
  }
  /**
   * 
   * @param navPoint
   * @param tableName
   * @param tableId
   */
  public SQLTable( IQLNavPoint navPoint, String tableName, String tableId ) {
    m_navPoint = navPoint;
    m_tableName = tableName;
    m_tableId = tableId;
  }
  /**
   * 
   * @return IQLNavPoint
   */
  public IQLNavPoint getNavPoint() {
    return m_navPoint;
  }
  /**
   * 
   * @return tableName
   */
  public String getTableName() {
    return m_tableName;
  }
  /**
   * 
   * @return String
   */
  public String getTableId() {
    // Looked up on the first call and cached; a null result is not cached, so the nav point is
    // asked again. toString calls this too and can trigger the lookup.
    if ( m_tableId != null ) {
      return m_tableId;
    }
    m_tableId = m_navPoint.getIdForTable( m_tableName );
    return m_tableId;
  }

  public String toString() {
    return new StringBuffer().append( "[SQLTable " ).append( getTableName() )
      .append( " / " ).append( getTableId() ).append( "]" ).toString();
  }
}
