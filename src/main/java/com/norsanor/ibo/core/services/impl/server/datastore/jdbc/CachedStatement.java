/*
 * Collects the pending column values and filters for one persistent object's row in one table.
 * Equality and hash use the object id and table name, so repeated changes to the same row merge
 * into one entry. When values are merged, a non-null value wins over null, and CLOB or BLOB fields
 * set a flag that stays set. It also records whether the primary key is used and an update count.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public class CachedStatement
{
  private static final boolean DEBUG_ADDFIELD_HAZARD = false;


  /**
   * The object id is read once, and the hash is fixed as the sum of the id and table hashes; the
   * object must already have an id.
   */
  public CachedStatement( ClassMappingService cms, javax.jdo.spi.PersistenceCapable pc, String table)
  {
    m_pc = pc;
    m_oid = pc.jdoGetObjectId();
    m_cms = cms;
    m_table = table;

    m_cachedHashCode = m_oid.hashCode() + table.hashCode();
  }


  /**
   * A non-null value replaces any earlier one, while null is stored only if there was none or it
   * was null: "A" then null keeps "A".
   */
  public void addField( FieldSegment fd )
  {
    if ( fd == null)
    {
      return;
    }

    String table = m_table;
    String fdTable = fd.getTable();

    if ( fd.getValue() != null)
    {
      m_fields.put( fd.getName(), fd);
    }
    else
    {
      FieldSegment oldSegment = (FieldSegment) m_fields.get( fd.getName() );

      if ( oldSegment == null || (oldSegment.getValue() == null))
      {
        m_fields.put( fd.getName(), fd);
      }
    }

    if ( ( fd.getSQLType() == Types.CLOB ) || ( fd.getSQLType() == Types.BLOB ) )
    {
      m_containsLOBField = true;
    }
  }


  public void addFields( Map newFields)
  {
    // Only the map's values are used; each is keyed again by its own name.
    Iterator it = newFields.values().iterator();

    while ( it.hasNext())
    {
      addField( (FieldSegment)it.next() );
    }
  }


  public void addFilter( FilterSegment fs )
  {
    m_filter.add( fs );
  }


  /**
   * Returns the live list, so changes made through it change this statement.
   */
  public List getFilters() {
    return m_filter;
  }


  /**
   * Returns the live map of fields keyed by name.
   */
  public Map getFieldMap()
  {
    return m_fields;
  }


  public Collection getFields()
  {
    return m_fields.values();
  }


  public String getTable()
  {
    return m_table;
  }


  public ClassMappingService getMappingService()
  {
    return m_cms;
  }


  public javax.jdo.spi.PersistenceCapable getPersistenceCapable()
  {
    return m_pc;
  }


  public void setUsePrimaryKey( boolean usePrimaryKey)
  {
    m_usePrimaryKey = usePrimaryKey;
  }


  public boolean isUsePrimaryKey()
  {
    return m_usePrimaryKey;
  }


  public boolean containsLOBFields()
  {
    return m_containsLOBField;
  }


  public void setUpdateCount( int updateCount)
  {
    m_updateCount = updateCount;
  }


  public int getUpdateCount()
  {
    return m_updateCount;
  }


  public boolean equals( Object o)
  {
    if ( o == null)
    {
      return false;
    }

    if ( this == o)
    {
      return true;
    }

    if ( !( o instanceof CachedStatement))
    {
      return false;
    }

    CachedStatement other = (CachedStatement) o;

    return m_oid.equals( other.m_oid) && m_table.equals( other.m_table);
  }


  public int hashCode()
  {
    return m_cachedHashCode;
  }


  /**
   * Stays -1 until setUpdateCount is called.
   */
  private int m_updateCount = -1;
  private boolean m_containsLOBField;
  private Object m_oid;
  /**
   * Defaults to using the primary key.
   */
  private boolean m_usePrimaryKey = true;
  private javax.jdo.spi.PersistenceCapable m_pc;
  private ClassMappingService m_cms;
  private String m_table;
  private Map m_fields = new HashMap();
  private List m_filter = new ArrayList();
  private int m_cachedHashCode;
}
