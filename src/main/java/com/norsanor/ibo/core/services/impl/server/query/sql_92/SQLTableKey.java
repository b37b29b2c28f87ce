/*
 * Key for a table occurrence, made of nav point, table name and an optional alias; two keys are
 * equal when all three match, with two null aliases counting as a match. The hash is fixed in the
 * constructor, so none of the three should change later, and nav point and table name must not be
 * null.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;

class SQLTableKey
{
  private IQLNavPoint navPoint;
  private String tableName;
  private String alias;
  private int hashCode;

  public SQLTableKey( IQLNavPoint navPoint, String tableName, String alias ) {
    this.navPoint = navPoint;
    this.tableName = tableName;
    this.alias = alias;
    // With an alias, only the alias feeds the hash; equal keys still have equal aliases, so they
    // still hash alike.
    hashCode = navPoint.hashCode() + tableName.hashCode() * 33;
    if ( alias != null ) {
      hashCode = alias.hashCode() * 3333;
    }
  }

  public boolean equals(Object obj) {
    if (this == obj ) {
      return true;
    }
    // only exact instances of this class are equal, no subclasses
    if ( obj == null || !obj.getClass().equals( SQLTableKey.class )) {
      return false;
    }
    SQLTableKey other = (SQLTableKey) obj;

    return navPoint.equals( other.navPoint ) && tableName.equals( other.tableName ) && 
      ( ( alias == null  && other.alias == null ) || ( alias != null && alias.equals( other.alias ) ) );
  }

  
  public int hashCode() {
    return hashCode;
  }
}
