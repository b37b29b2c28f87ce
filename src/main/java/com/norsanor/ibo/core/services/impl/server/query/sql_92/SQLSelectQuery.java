/*
 * Collects the pieces of one SQL select (result columns, filter segments, from parts, order
 * segments and a user filter) as other query-building code calls the add methods, then turns them
 * into a RawSQL snapshot through prepareSQL. Result columns are cached by table id, field name and
 * needed flag, so asking twice for the same field gives back one segment with an extra mapping
 * stack. The inner RawSQLImpl copies this state when it is built: it sorts and de-duplicates the
 * columns, copies the tables and order segments, and walks nested select parts to gather their
 * filter segments. Anything added after prepareSQL is not in a snapshot that was already made.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLOrderSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IQLSelect;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLSelectQuery implements JoinUtilities.JoinContainer, QueryUtilities.FromPartContainer, 
    QueryUtilities.FilterPartContainer, QueryUtilities.SelectPart
{
  private IntermediateQuery intermediateQuery;
  /**
   * Source of the table list, read once by the first getTables call.
   */
  private IntermediateQuery.TablesProvider tprovider;

  /**
   * The checked navigation returned by the IQL factory is the key into m_selects, so every
   * navigation that checks to an equal value shares one IQLSelect.
   */
  private final IQLNavigation ensureValidStack( IQLNavigation input )  {
    IQLFactory navFact = intermediateQuery.getIQL().getFactory();
    return navFact.checkNavigation( input );
  }

  public SQLSelectQuery( IntermediateQuery intermediateQuery, IntermediateQuery.TablesProvider tablesProvider) {
    this.intermediateQuery = intermediateQuery;
    tprovider = tablesProvider;
  }

  /**
   * Each call builds a new snapshot from the state at that moment; the columns and tables are
   * copied into fresh lists and the order segments into a fresh array.
   */
  public IQL2SQLCompiler.RawSQL prepareSQL() {
    return new RawSQLImpl( intermediateQuery, this );
  }

  private List tables = null;

  /**
   * The provider's tables are copied on the first call only; later calls return the same cached
   * list, so later provider changes are not seen and a caller who changes the returned list
   * changes the cache.
   */
  public List getTables() {
    if ( tables != null ) {
      return tables;
    }
    tables = new ArrayList( );
    tables.addAll( tprovider.getTables() );
    return tables;
  }

  private void addColumn( ResultFieldSegment fs ) {
    this.columns.add( fs );
  }

  /**
   * Every segment added here is marked global; the same segment added twice stays in the list
   * twice, and a set removes the repeat when a snapshot gathers the filters.
   */
  public void addFilterPart( FilterSegment fs ) {
    filterParts.add( fs );
    fs.setGlobal(true);
  }

  public void addFromPart( QueryUtilities.FromPart o ) {
    fromParts.add( o );
  }

  public void addOrderSegment( SQLOrderSegment oe ) {
    orderByParts.add( oe );
  }

  /**
   * Example: table id "t1", field "name", needed true gives key "t1 / name / true"; a second call
   * with that triple only adds its mapping stack to the cached segment and returns it, while
   * needed false makes a second column, which handleSelect later drops because its key ignores the
   * flag.
   */
  public ResultFieldSegment addResultFieldSegment( SQLAttribute attribute, Class javaType, 
      int sqlType, boolean isNeeded) 
  {
    SQLTable entity = attribute.getEntity();
    IQLNavPoint np = entity.getNavPoint();
    // A table with no nav point fails fast with an Error, before any cache lookup or column is
    // added.
    if ( np == null ) {
      throw new Error( "select with invalid mapping stack null" );
    }

    String tableId = entity.getTableId();
    /**
     * If a field is already fetched under a column,
     *  store mapping stack information and not create
     *  a new field mapping.
     */
    Object key = generateKey( tableId, attribute.getFieldName(), isNeeded );
    ResultFieldSegment testFs = ( ResultFieldSegment ) fieldCache.get( key );
    if ( testFs != null ){
      testFs.addMappingStack( attribute.getMappingStack() );
      return testFs;
    }    
    // The column alias comes from the navigation factory, built from table name, table id and
    // field name.
    String fieldAlias = intermediateQuery.getSQLNavigationFactory().getFieldId(
        entity.getTableName(), tableId, attribute.getFieldName() );
    ResultFieldSegment fs = new ResultFieldSegment( fieldAlias, attribute.getFieldName(),
        tableId, entity.getTableName(), attribute.getMappingStack(), javaType, sqlType, isNeeded );
    addColumn( fs );
    fieldCache.put( key, fs );
    return fs;
  }

  /**
   * Filter containers are the per-navigation IQLSelect objects, created on the first request.
   */
  public QueryUtilities.FilterPartContainer getFilterPartContainer( IQLNavigation navigation ) {
    return getIQLSelect0( navigation);
  }

  public FilterSegment[] getFilterParts() {
    return ( FilterSegment[] ) filterParts.toArray( PROTOTYPE_FilterSegmentArray );
  }

  public Object[] getFromParts() {
    return fromParts.toArray();
  }

  public SQLOrderSegment[] getOrderSegments() {
    return ( SQLOrderSegment[] ) orderByParts.toArray( PROTOTYPE_SQLOrderSegment );
  }

  public List getRfsSegments() {
    return columns;
  }

  /**
   * The first lookup for a navigation binds either the given current container or, if none is
   * given, a new AND list; later lookups return that bound container and ignore current. The raw
   * navigation is the key here, not the checked one used by getIQLSelect0.
   */
  public QueryUtilities.FilterPartContainer lookupFilterPartContainer(IQLNavigation navigation, 
      QueryUtilities.FilterPartContainer current ) 
  {
    QueryUtilities.FilterPartContainer fpCont = 
      ( QueryUtilities.FilterPartContainer ) m_filterPartContainers.get( navigation );
    if ( fpCont == null ) {
      if ( current != null ) {
        fpCont = current;
        m_filterPartContainers.put( navigation, fpCont );
      } else {
        fpCont = new FilterSegmentList("AND");
        m_filterPartContainers.put( navigation, fpCont );
      }
    }
    return fpCont;
  }

  public void setUserFilter( UserFilter userFilter ) {
    this.userFilter = userFilter;
  }

  public UserFilter getUserFilter() {
    return this.userFilter;
  }

  private IQLSelect getIQLSelect0( IQLNavigation navigation ) {
    IQLNavigation stack = ensureValidStack( navigation );
    IQLSelect ret = (IQLSelect) m_selects.get( stack );
    if ( ret != null ) {
      return ret;
    }
    ret = new IQLSelect();
    m_selects.put( stack, ret );
    return ret;
  }

  private List filterParts = new ArrayList();
  private Map m_filterPartContainers = new HashMap();
  private List fromParts = new ArrayList();
  private List orderByParts = new ArrayList();
  private List columns = new ArrayList();
  private Map fieldCache = new HashMap();
  private Map m_selects = new HashMap();
  private UserFilter userFilter;

  /**
   * Key text is "tableId / fieldName / isNeeded", so two attributes on the same table and field
   * with different needed flags get separate columns.
   */
  private Object generateKey( String tableId, String fieldName, boolean isNeeded ) {
    StringBuffer sb = new StringBuffer();
    sb.append( tableId ).append( " / " ).append( fieldName ).append( " / ").append(isNeeded);
    return sb.toString();
  }


  /**
   * Empty typed arrays so toArray returns arrays of the right element type; being zero length, one
   * instance can be shared.
   */
  private static final transient FilterSegment[] PROTOTYPE_FilterSegmentArray = new FilterSegment[0];
  private static final transient SQLOrderSegment[] PROTOTYPE_SQLOrderSegment = new SQLOrderSegment[0];

  /**
   * Builds all its lists in the constructor, so the getters only return what was fixed at that
   * point.
   */
  private class RawSQLImpl implements IQL2SQLCompiler.RawSQL
  {
    private IntermediateQuery m_localQuery;
    private SQLSelectQuery m_sqlSelect;
    public RawSQLImpl( IntermediateQuery intermediateQuery, SQLSelectQuery sqlSelect ) {
      m_localQuery = intermediateQuery;
      m_sqlSelect = sqlSelect;
      // Columns are taken first; the user filter and order segments are then read from the outer
      // query, and the filters are gathered last from the local query's select query.
      handleSelect();
      m_userFilter = sqlSelect.getUserFilter();
      m_orderSegments = sqlSelect.getOrderSegments();
      m_tables.addAll( sqlSelect.getTables() );
      appendIQLSelect( m_localQuery.getSQLSelectQuery() );
    }

    public Object getLocalQuery() {
      return m_localQuery;
    }

    public List getColumns() {
      return m_fieldSegments;
    }

    public List getTables() {
      return m_tables;
    }

    public List getFilterSegments() {
      return m_filterSegments;
    }

    public UserFilter getUserFilter() {
      return m_userFilter;
    }

    public SQLOrderSegment[] getOrderParts() {
      return m_orderSegments;
    }


    private ArrayList m_fieldSegments = new ArrayList();
    private ArrayList m_tables = new ArrayList();
    private ArrayList m_filterSegments = new ArrayList();
    private UserFilter m_userFilter;
    private SQLOrderSegment[] m_orderSegments;

    /**
     * Copies the columns, sorts them with object attributes first, then by unique table name, then
     * by field name, and keeps only the first of each table and field pair. Collections.sort is
     * stable, so of two segments that compare equal the one added earlier survives.
     */
    private void handleSelect() {
      List fieldSegments = new ArrayList( m_sqlSelect.getRfsSegments() );
      Collections.sort( fieldSegments, new Comparator() {
        public int compare( Object o1, Object o2 ) {
          ResultFieldSegment rfs1 = ( ResultFieldSegment ) o1;
          ResultFieldSegment rfs2 = ( ResultFieldSegment ) o2;
          if ( rfs1.isObjectAttribute() != rfs2.isObjectAttribute() ) {
            return rfs1.isObjectAttribute() ? -1 : 1;
          }
          String tableId1 = rfs1.getUniqueTableName();
          String tableId2 = rfs2.getUniqueTableName();
          int byTableId = tableId1.compareTo( tableId2 );
          if ( byTableId != 0 ) {
            return byTableId;
          }
          String fieldName1 = rfs1.getFieldName();
          String fieldName2 = rfs2.getFieldName();
          return fieldName1.compareTo( fieldName2 );
        }
      });
      // This key holds only table and field, so segments that differ just in the needed flag
      // collapse to one.
      Set exist = new HashSet();
      Iterator iter = fieldSegments.iterator();
      while ( iter.hasNext() ) {
        ResultFieldSegment rfs = ( ResultFieldSegment ) iter.next();
        String key = new StringBuffer( ).append( rfs.getUniqueTableName()).append( "/" ).append( rfs.getFieldName() ).toString();
        if ( exist.contains( key )) {
          iter.remove();
        } else {
          exist.add( key );
        }
      }
      m_fieldSegments.addAll( fieldSegments );
    }

    /**
     * The given part must also be a FilterPartContainer, or the cast throws ClassCastException.
     * Its own filters are taken first; then from parts that are select parts are walked
     * recursively, and from parts that only hold filters add their filters.
     */
    private void appendIQLSelect( QueryUtilities.SelectPart iqlSelect ) {
      appendFilterParts( ( QueryUtilities.FilterPartContainer ) iqlSelect );
      if ( iqlSelect instanceof QueryUtilities.FromPartContainer ) {
        QueryUtilities.FromPartContainer fpc = ( QueryUtilities.FromPartContainer ) iqlSelect;
        Object[] fp = fpc.getFromParts();
        for ( int i =0; i < fp.length; i++ ) {
          if ( fp[ i ] instanceof QueryUtilities.SelectPart ) {
            appendIQLSelect( ( QueryUtilities.SelectPart ) fp[ i ] );
          } else if ( fp[ i ] instanceof QueryUtilities.FilterPartContainer ) {
            appendFilterParts( ( QueryUtilities.FilterPartContainer )fp[ i ]);
          } else {
            System.err.println( new StringBuffer().append(  "todo 2: handle " ).append( fp[ i ] ).toString() );
          }
        } 
      } else {
        System.err.println( new StringBuffer().append(  "todo: handle " ).append( iqlSelect ).toString() );
      }
    }

    /**
     * A HashSet removes duplicates within one container by equals and hashCode, but not across
     * containers, and the set's iteration order decides the order in which they are appended.
     */
    private void appendFilterParts( QueryUtilities.FilterPartContainer iqlSelect ) {
      Collection l = Arrays.asList( iqlSelect.getFilterParts() );
      Set s = new HashSet( l );
      m_filterSegments.addAll(s); 
    }
  }

  /**
   * A null key means nothing has to be selected, so nothing is passed on to the intermediate
   * query.
   */
  public void selectNavigation( SQLSelectKey key ) {
    if ( key == null ) {
      /**
       * we don't need to select anything
       */
      return;
    }
    intermediateQuery.selectNavigation( key );
  }

  public IntermediateQuery getIntermediateQuery() {
    return intermediateQuery;
  }

}
