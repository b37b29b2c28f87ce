/*
 * Builds the SQL pieces a join strategy needs: subclasses supply the FROM and WHERE segments, and
 * the shared helpers append filter conditions to a StringBuffer while collecting the values to
 * bind in the same order their placeholders are written. handleFilterSegment chooses what to write
 * by segment kind. A value filter becomes a "?" placeholder plus a FieldSegment. An SQL filter is
 * handed to handleSQLFilterSegment. A filter list recurses with its own operator and optional
 * parentheses, and any other segment appends its own SQL text. Left outer join conditions get the
 * "(+)" suffix, and prepareLeftOuterJoinWhere picks out the filters that are not outer-join
 * conditions.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLFromSegment;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractJoinStrategy
{
  public abstract SQLFromSegment getFromSegment (
    MappingService mappingService,
    ClassMappingService classMappingService,
    Collection selectSegments,
    Collection filterSegments,
    Collection orderSegments,
    DatabaseInfo dbi,
    QueryAttributes queryAttributes
  );


  public abstract String getWhereSegment (
    MappingService mappingService,
    ClassMappingService classMappingService,
    Collection selectSegments,
    Collection filterSegments,
    Collection joinSegments,
    DatabaseInfo dbi,
    List whereValues
  );


  /**
   * Appends to localFilters each segment whose isLeftOuterJoin is false and leaves outer-join
   * segments out; localFilters is added to, not cleared first.
   */
  protected void prepareLeftOuterJoinWhere (
    Collection filterSegments,
    List localFilters
  )
  {
    Iterator filterIter = filterSegments.iterator();

    while ( filterIter.hasNext() )
    {
      FilterSegment fs = (FilterSegment) filterIter.next();

      if ( !fs.isLeftOuterJoin() )
      {
        localFilters.add( fs );
      }
    }
  }


  /**
   * Joins this condition to the ones before it with AND.
   */
  protected void handleFilterSegment (
    FilterSegment fs,
    StringBuffer workBuffer,
    List stmtValues,
    boolean isFirst
  )
  {
    handleFilterSegment( fs, workBuffer, stmtValues, isFirst, "AND" );
  }


  /**
   * Writes one condition. When isFirst is false the operator goes in front with spaces, such as "
   * OR ". A null segment, or one whose toSQL is null or blank, writes nothing and adds no value,
   * so the buffer length stays the same.
   */
  protected void handleFilterSegment (
    FilterSegment fs,
    StringBuffer workBuffer,
    List stmtValues,
    boolean isFirst,
    String operator
  )
  {
    if ( fs == null )
    {
      return;
    }

    String testVal = fs.toSQL();

    // if the filter value is invalid we skip it.
    if ( testVal == null )
    {
      return;
    }

    if ( testVal.trim().length() == 0 )
    {
      return;
    }

    if ( !isFirst )
    {
      workBuffer.append( " " ).append( operator ).append( " " );
    }

    // Writes left side, operator and a placeholder, then records the right side as the value bound
    // at that placeholder's position.
    if ( fs.isValue() )
    {
      workBuffer.append( fs.getLeftSide() );
      workBuffer.append( fs.getOperator() );
      workBuffer.append( "? " );

      Mapping mapping = fs.getMapping();
      FieldSegment fieldSeg;

      // Only a JDBC field mapping supplies table and column names for binding; otherwise both stay
      // null.
      if ( 
        ( mapping != null ) &&
        ( mapping instanceof JDBCFieldMapping )
      )
      {
        JDBCFieldMapping jdbcMapping = (JDBCFieldMapping)mapping;
        String tableName = jdbcMapping.getTableName();
        String fieldName = jdbcMapping.getTableFieldName();
        fieldSeg = new FieldSegment( mapping, tableName, fieldName, fs.getRightSide(), fs.getType() );
      }
      else
      {
        fieldSeg = new FieldSegment( null, null, null, fs.getRightSide(), fs.getType() );
      }

      stmtValues.add( fieldSeg );
    }
    else if ( fs instanceof SQLFilterSegment )
    {
      handleSQLFilterSegment( fs, workBuffer, stmtValues );
    }
    else if ( fs instanceof FilterSegmentList )
    {
      FilterSegmentList fsList = (FilterSegmentList) fs;
      List segments = fsList.getSegments();
      int size = segments.size();

      // Parentheses are written only around two or more children, e.g. "( a = ? OR b = ? )"; a
      // single child is written bare.
      if ( size > 1 )
      {
        workBuffer.append( "( " );
      }

      String oper = (String) fsList.getOperator();
      Iterator iter = segments.iterator();
      boolean first = true;

      while ( iter.hasNext() )
      {
        FilterSegment seg = (FilterSegment) iter.next();

        int lengthBefore = workBuffer.length();
        handleFilterSegment( seg, workBuffer, stmtValues, first, oper );
        // first stays true until some child writes text, so skipped children cause no leading
        // operator: children [blank, x, y] joined by OR give "x OR y".
        first = first && ( workBuffer.length() == lengthBefore );
      }

      if ( size > 1 )
      {
        workBuffer.append( " )" );
      }
    }
    else
    {
      // for left outer joins we have to modify the clause by appending (+)
      // because Oracle needs it to recognize this statement as a outer join.
      if ( fs.isLeftOuterJoin() )
      {
        workBuffer.append( fs.toSQL() );
        workBuffer.append( "(+)" );
      }
      else
      {
        workBuffer.append( fs.toSQL() );
      }
    }
  }


  /**
   * Writes the left side as raw SQL, with "(+)" for outer joins, and adds one value to bind with
   * no table or column. No "?" of its own is appended, so the left side's text decides where that
   * value lands.
   */
  private void handleSQLFilterSegment (
    FilterSegment fs,
    StringBuffer workBuffer,
    List stmtValues
  )
  {
    workBuffer.append( fs.getLeftSide() );

    // for left outer joins we have to modify the clause by appending (+)
    // because Oracle needs it to recognize this statement as a outer join.
    if ( fs.isLeftOuterJoin() )
    {
      workBuffer.append( "(+)" );
    }

    SQLFilterSegment sqlFilter = (SQLFilterSegment) fs;

    // Condition is a modifyable sql String part, for a sql string there is no
    // database table that belongs to the columnname, so table and column are left null.
    FieldSegment fieldSeg = new FieldSegment(
      null,
      null,
      null,
      sqlFilter.getValue(),
      sqlFilter.getType()
    );

    stmtValues.add( fieldSeg );
  }
}
