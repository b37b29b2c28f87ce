/*
 * Shared base for mapping parts. It decides, from a mapping's null-value policy, whether to store
 * the user's value or the database default. It resolves the Mapping behind an SQL select key and
 * reads a field's current value only when the instance manager reports it as loaded.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.state.InstanceManager;

public abstract class AbstractMappingPartDatabase
  implements MappingPartDatabase
{
  /**
   * Result codes returned by testNullValue.
   */
  protected static final int STORE_USER_VALUE = 0;
  protected static final int STORE_DBDEFAULT_VALUE = 1;


  /**
   * NV__NONE stores the user value even when it is null. NV__DATASTORE asks for the database
   * default only when the value is null. Any other policy rejects null with a runtime exception
   * naming the field.
   */
  public int testNullValue( Mapping mapping, Object value )
  {
    switch ( mapping.getNullValuePolicy() )
    {
      case Mapping.NV__NONE:
      {
        return STORE_USER_VALUE;
      }
      case Mapping.NV__DATASTORE:
      {
        if ( value == null )
        {
          return STORE_DBDEFAULT_VALUE;
        }

        return STORE_USER_VALUE;
      }
      default:
      {
        if ( value == null )
        {
          throw ExceptionManager.createRuntimeException(
            "IBO.MAPPING.JDBC",
            "[IBO#2011]",
            "field=" + mapping.getFieldName()
          );
        }

        return STORE_USER_VALUE;
      }
    }
  }


  protected Mapping getMapping( SQLSelectKey selectKey )
  {
    // Expects the top of the navigation to be an IQLFieldAccess whose IQL field is a Mapping; any
    // other kind fails the cast.
    return (Mapping) ( (IQLFieldAccess) selectKey.getNavigation().safePeek() ).getIQLField();
  }


  protected final Object getCurrentValue( Mapping mapping, InstanceManager instanceManager )
  {
    if ( D.debugIBO_DATASTORE_JDBC )
    {
      D.debug( "IBO.DATASTORE.JDBC", this + ".getCurrentValue" );
    }

    // Returns null for a null mapping and for an unloaded field alike, so callers cannot tell
    // these apart from a loaded null value.
    if ( mapping != null )
    {
      int fieldNumber = mapping.getFieldNumber();

      if ( instanceManager.isLoaded( fieldNumber ) )
      {
        return instanceManager.getField( mapping.getFieldNumber(), false );
      }
    }

    return null;
  }
}
