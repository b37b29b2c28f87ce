/*
 * Translates one parsed IQL query into SQL-building state. The constructor looks up the mapping
 * service and creates the navigation factory, the select query and the result-set descriptor; the
 * factory and the select query both receive this object. Selecting an entity or a navigation
 * resolves each field through its database mapping part and registers it in the descriptor, and it
 * may append synthetic ascending order-by segments to the IQL query. Join descriptors, class
 * filter keys and short relation aliases build up in per-instance collections for the life of the
 * query. createResultSet then pairs the descriptor with raw rows to build objects.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.LeftOuterJoinResolver;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingPartDatabase;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLFromSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLResultSetDescriptor;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.JoinUtilities;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDODataStoreException;

public class IntermediateQuery
{

  public interface TablesProvider
  {

    public List getTables();
  }

  public IntermediateQuery( NamingService naming, IQLQuery iql, QueryConfiguration config,
      QueryParameter []queryParameters )
  {
    ns = naming;
    // Every class mapping resolved later in this class comes from the service found under this
    // key.
    ms = (MappingService)ns.getService( "MANAGER_MAPPING" );
    this.iql = iql;
    queryConf = config;
    this.queryParameters = queryParameters;
    // The factory is created before the select query because the select query takes it as an
    // argument.
    sqlFactory = new IQL2SQLNavigationFactory( naming, this );
    sqlQuery = new SQLSelectQuery( this, sqlFactory );
    resultSetDescriptor = new SQLResultSetDescriptor();
    this.provider = provider;
  }

  private NamingService ns;
  private MappingService ms;
  private IQLQuery iql;
  private QueryConfiguration queryConf;
  private QueryParameter []queryParameters;
  private IQL2SQLNavigationFactory sqlFactory;
  private SQLSelectQuery sqlQuery;
  private SQLResultSetDescriptor resultSetDescriptor;

  public SQLSelectQuery getSQLSelectQuery()
  {
    return sqlQuery;
  }

  public IQL2SQLNavigationFactory getSQLNavigationFactory()
  {
    return sqlFactory;
  }
  
  /**
   * Holds the keys built by checkClassFilterSegment; a key that is present means that filter was
   * already added.
   */
  private Set classRefs = new HashSet();

  /**
   * Join descriptors, kept in the order they were added.
   */
  private List joinDescriptors = new LinkedList();

  private JDBCServiceProvider provider;

  public JoinUtilities.JoinDescriptor []getJoinDescriptors()
  {
    // Hands back an array rather than the list itself, so callers cannot change the stored
    // descriptors through it.
    return (JoinUtilities.JoinDescriptor [])joinDescriptors.toArray( new JoinUtilities.JoinDescriptor[0] );
  }

  public void addJoinDescriptor( JoinUtilities.JoinDescriptor jd )
  {
    joinDescriptors.add( jd );
  }

  /**
   * Return true, iff the same navigation has already been added as a
   * filter-segment.
   */
  public boolean checkClassFilterSegment( IQLNavigation nav, String tableName,
      String fieldName, Object classLiteral )
  {
    // The key joins the string forms of all four arguments, so navigation a.b, table T, field F
    // and literal X give "a.b / T / F / X". Arguments whose string forms are equal count as the
    // same filter. The first call for a key records it and returns false, and any later call with
    // that key returns true.
    String key = new StringBuffer().append( nav ).append( " / " )
        .append( tableName ).append( " / " ).append( fieldName ).append( " / " )
        .append( classLiteral ).toString();
    if ( classRefs.contains( key ) )
    {
      return true;
    }
    classRefs.add( key );
    return false;
  }

  public Object createAnsiLeftOuterJoin( MappingService ms,
      ClassMappingService cms, Collection tables, Collection filterSegments )
  {
    // The resolver sorts the tables and filter segments into local tables and joins, and both
    // lists are wrapped in a FROM segment whose last two arguments are left null.
    LeftOuterJoinResolver lojr = new LeftOuterJoinResolver( ms, cms, this );
    lojr.prepare( filterSegments, tables );

    LeftOuterJoinResolver.Tables localTables = lojr.getLocalTables();
    LeftOuterJoinResolver.Joins join = lojr.getJoins();
    return new SQLFromSegment( localTables.asList(), join.asList(), null, null );
  }

  public Object createAnsiLeftOuterJoin( MappingService ms,
      ClassMappingService cms, Collection tables, Collection filterSegments, boolean aliasing )
  {
    LeftOuterJoinResolver lojr = new LeftOuterJoinResolver( ms, cms, this );
    // This is the same as the four-argument form, except that the aliasing flag is passed to the
    // resolver's prepare step.
    lojr.prepare( filterSegments, tables, aliasing );

    LeftOuterJoinResolver.Tables localTables = lojr.getLocalTables();
    LeftOuterJoinResolver.Joins join = lojr.getJoins();
    return new SQLFromSegment( localTables.asList(), join.asList(), null, null );
  }

  private String getBasePrimaryKeyTable( ClassMappingService cms )
  {
    String ret = null;

    String value = cms.getDefaultTable();
    Class superPCC = cms.getPersistenceCapableSuperClass();

    // The walk moves up the persistence-capable superclass chain while the current class does not
    // inherit fields. It returns the default table of the first class that either has no such
    // superclass or inherits fields.
    if ( ( superPCC == null ) || ( cms.isInheritFields() ) )
    {
      return value;
    }
    else
    {
      ret = getBasePrimaryKeyTable( ms.getClassMapping( superPCC ) );
    }
    return ret;
  }

  public IQLQuery getIQL()
  {
    return iql;
  }

  public QueryConfiguration getQueryConfiguration()
  {
    return queryConf;
  }

  public QueryParameter []getQueryParameters()
  {
    return queryParameters;
  }

  public SQLResultSetDescriptor getResultSetDescriptor()
  {
    return resultSetDescriptor;
  }
  
  /**
   * Adds the default table of the given class, and of each superclass reached by the same walk as
   * getBasePrimaryKeyTable, including the class where the walk stops. Passing null starts a fresh
   * set; otherwise tables are added to the given set, which is then returned.
   */
  private Set getUsedInheritanceTables( ClassMappingService cms, Set inTableSet )
  {
    Set tableSet = inTableSet;
    String value = null;
    
    if (tableSet == null)
    {
      tableSet = new HashSet();
    }
    
    value = cms.getDefaultTable();
    tableSet.add( value );
    
    Class superPCC = cms.getPersistenceCapableSuperClass();

    if ( ( superPCC != null ) && ( !cms.isInheritFields() ) )
    {
      return getUsedInheritanceTables( ms.getClassMapping( superPCC ), tableSet );
    }

    return tableSet;
  }

  public void insertTableRelations( IQLNavigation navigation,
      Collection selectedKeyNavigations, Collection selectedNavigations )
  { 
    IQL2SQLNavigationFactory fact = getSQLNavigationFactory();
    // Registers a nav point for the navigation's join key, and the navigation's allow-null flag is
    // passed on when that key is built.
    fact.getNavPoint( fact.getJoinKey( navigation, navigation.isAllowNull() ), true );
    
    List userFields = new LinkedList();
    
    // Null collections are skipped, and only navigations that end in a field access contribute a
    // field.
    if (selectedKeyNavigations != null)
    {
      Iterator it = selectedKeyNavigations.iterator();
      while (it.hasNext())
      {
        IQLNavigation currentNavigation = (IQLNavigation) it.next();
        IQLNavigationElement navigationElement = currentNavigation.safePeek();
        if (navigationElement instanceof IQLFieldAccess)
        {
          userFields.add( ((IQLFieldAccess) navigationElement).getIQLField() );
        }
      }
    }
    if (selectedNavigations != null)
    {
      Iterator it = selectedNavigations.iterator();
      while (it.hasNext())
      {
        IQLNavigation currentNavigation = (IQLNavigation) it.next();
        IQLNavigationElement navigationElement = currentNavigation.safePeek();
        if (navigationElement instanceof IQLFieldAccess)
        {
          userFields.add( ((IQLFieldAccess) navigationElement).getIQLField() );
        }
      }
    }
  }

  public QueryUtilities.FilterPartContainer lookupFilterPartContainer(
      IQLNavPoint np, QueryUtilities.FilterPartContainer current )
  {
    // Looks up the container for the nav point's mapping stack, starting from the given container;
    // the one-argument form below passes null instead.
    return sqlQuery.lookupFilterPartContainer( np.getMappingStack(), current );
  }

  public QueryUtilities.FilterPartContainer lookupFilterPartContainer(
      IQLNavPoint np )
  {
    return sqlQuery.lookupFilterPartContainer( np.getMappingStack(), null );
  }

  public void selectEntity( IQLNavigation navigation )
  {
    // select the primary key fields, the lock field and the inheritance type field of the entity
    Class successorClass = navigation.getSuccessorClass();
    ClassMappingService cms = ms.getClassMapping( successorClass );

    IQLFactory factory = iql.getFactory();

    Mapping []pkFields = cms.getMappingsForPrimaryKey();
    // Each field is reached through a navigation that extends the given one and goes through
    // selectNavigation, so it may also add synthetic order-by segments.
    for ( int i = 0; i < pkFields.length; i++ )
    {
      IQLNavigation nav = factory
          .getNavigation( navigation, pkFields[i], false );

      selectNavigation( sqlFactory.getSelectKey( nav ) );
    }
    // The lock field and the inheritance type field are selected only when the class maps them.
    if ( cms.getLockMapping() != null )
    {
      IQLNavigation nav = factory.getNavigation( navigation, cms
          .getLockMapping(), false );

      selectNavigation( sqlFactory.getSelectKey( nav ) );
    }
    if ( cms.getInheritanceTypeMapping() != null )
    {
      IQLNavigation nav = factory.getNavigation( navigation, cms
          .getInheritanceTypeMapping(), false );

      selectNavigation( sqlFactory.getSelectKey( nav ) );
    }
  }

  public void selectNavigation( SQLSelectKey selectKey )
  {
    // resolve the selected field per MappingPartDatabase
    IQLNavigation baseNavigation = selectKey.getNavigation().pop();
    IQLNavigationElement navigationElement = selectKey.getNavigation().safePeek();
    // Only navigations whose last element is a field access are handled; anything else is ignored.
    if ( navigationElement instanceof IQLFieldAccess )
    {
      Mapping field = (Mapping)((IQLFieldAccess)navigationElement)
          .getIQLField();

      // Synthetic order-by segments are appended to the IQL order-by part before the field is
      // registered.
      IQLOrderBySegment []newSegs = createNeededSyntheticOrderBy(
          baseNavigation, field );
      for ( int i = 0; i < newSegs.length; i++ )
      {
        iql.getOrderByPart().addOrderBySegment( newSegs[i] );
      }

      MappingPartDatabase pd = MappingFactory.getInstance()
          .getMappingPartDatabase( field );
      // The descriptor returns the key to use for this selection, or null; on null the mapping
      // part's onSelect is not run.
      SQLSelectKey realNav = resultSetDescriptor
          .addSelectedNavigation( selectKey );
      if ( realNav != null )
      {
        pd.onSelect( getSQLSelectQuery(), realNav );
      }
    }
  }

  private IQLOrderBySegment[] createNeededSyntheticOrderBy( IQLNavigation baseNavigation,
      Mapping field ) throws JDODataStoreException
  {
    // collections and frim-mode references require ordering by the base entity's primary key
    List ret = new LinkedList();
    boolean isNeeded = false;

    // Collection mappings always need ordering, while reference mappings need it only when their
    // successor class and its candidate classes are in frim mode.
    if ( field instanceof CollectionMapping )
    {
      isNeeded = true;
    }
    else if ( field instanceof ReferenceMapping )
    {
      Class c = field.getSuccessorClass();
      Class []candidates = MappingUtils.getSafeCandidateClasses( ms
          .getClassMapping( c ) );
      isNeeded = MappingUtils.isFrimMode( c, candidates );
    }

    if ( isNeeded )
    {
      Class c = baseNavigation.getSuccessorClass();
      Mapping []pkMap = ms.getClassMapping( c ).getMappingsForPrimaryKey();
      // A null primary-key array yields no segments. Otherwise there is one ascending segment per
      // key field, in mapping order, and each segment keeps its navigation's allow-null flag.
      if ( pkMap != null )
      {

        for ( int i = 0; i < pkMap.length; i++ )
        {
          Mapping pkField = pkMap[i];
          IQLFactory factory = iql.getFactory();
          IQLNavigation nav = factory.getNavigation( baseNavigation, pkField,
              false );
          IQLOrderBySegment seg = new IQLOrderBySegment( "ascending", true, nav, nav.isAllowNull() ); 
          ret.add( seg );
        }
      }
    }

    // The array is empty when no ordering is needed.
    return (IQLOrderBySegment[])ret.toArray( new IQLOrderBySegment[0] );
  }

  // Utility for short names

  private int currentRelation = 0;
  /**
   * Maps the string form of a navigation to the alias it was given.
   */
  private Map relations = new HashMap();

  /**
   * Aliases are given out as r0, r1, r2 in the order navigations are first seen, keyed by their
   * string form. The first new navigation gets r0, asking again for it returns r0, and the next
   * new navigation gets r1.
   */
  public String getShortNameForNavigation( IQLNavigation nav )
  {
    String key = (String)relations.get( nav.toString() );
    if ( key != null ) { return key; }
    String newKey = new StringBuffer().append( "r" ).append( currentRelation )
        .toString();
    relations.put( nav.toString(), newKey );
    currentRelation++;
    return newKey;
  }

  public SQLResultSet createResultSet( ObjectBuilder objectBuilder,
      ResultSetUtilities.RawResultSet rrsList )
  {
    // Pairs the descriptor filled by the select methods with the raw rows, the object builder, the
    // IQL query and the navigation factory.
    return new SQLResultSet( resultSetDescriptor, objectBuilder, rrsList, iql,
        sqlFactory );
  }

  public NamingService getNamingService()
  {
    return ns;
  }

}
