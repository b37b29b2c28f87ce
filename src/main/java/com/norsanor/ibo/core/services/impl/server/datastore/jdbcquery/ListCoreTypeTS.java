/*
 * Presents the rows of an executed JDBC query as a list addressed by logical position, where one
 * position may span several result set rows. Positions are read lazily and in order. Each read
 * records in posToRsIdx the 1-based row where that position starts and moves maxRsIdx past the
 * rows it used, so a later request for a known position jumps straight to its row with
 * ResultSet.absolute. getRs0 decodes rows through ResultSetUtilities into either an object id or
 * the raw row set, and the Class variants decode with the mapping of the given class.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class ListCoreTypeTS extends AbstractListCore {
	private ResourceManager rm;
	private ResultSet rs;


	private ClassMappingService cm;
	private MappingService ms;
	/**
	 * Takes the statement, result set, column segments, translation map and navigation factory
	 * from the executed query; the local query must be an IntermediateQuery or the cast fails.
	 */
	public ListCoreTypeTS(ResourceManager rm, ClassMappingService cm, MappingService ms, QueryResources resources)  {
		this.rm = rm;
		this.cm = cm;
		this.ms = ms;
		this.stmt = resources.getStatement();
		this.rs = resources.getResultSet();
		this.rfsArray = resources.getResultFieldSegments();
		this.rsTranslation = resources.getResultSetTranslation();
		this.navFact = ((IntermediateQuery)resources.getLocalQuery()).getSQLNavigationFactory();
	}

    /**
     * For a position seen before, its recorded start row is read again; otherwise every position
     * from maxPos+1 up to pos is read in turn so each gets its start row recorded, and the last
     * one read is returned. Example: with maxPos at -1, asking for 2 reads positions 0, 1 and 2. A
     * negative pos is neither recorded nor read, so null comes back.
     */
    public Object getObjectId(int pos) throws SQLException {
    	Object retValue = null;
        Integer rsIdx = (Integer)posToRsIdx.get(new Integer(pos));
        if(rsIdx != null) {
        	retValue = getRs0(rsIdx.intValue(), true).objectId;
        } else {
        	for(int i = maxPos; i < pos; i++) {
        		maxPos++;
        		retValue = get0(maxPos, true);
        	}
        }
        if(D.debugIBO_QUERY_JDBC) {
	        D.debug("IBO.QUERY.JDBC", "call to ListCoreTypeTS.getObjectId with " + pos);
	        D.debug("IBO.QUERY.JDBC", "retValue is " + retValue);
	        if(retValue != null)
	        	D.debug("IBO.QUERY.JDBC", "retValue class is " + retValue.getClass());
        }
        return retValue;
   }

    /**
     * Same walk as getObjectId(int), but rows are decoded with the class mapping of c.
     */
    public Object getObjectId(int pos, Class c) throws SQLException {
    	Object retValue = null;
        Integer rsIdx = (Integer)posToRsIdx.get(new Integer(pos));
        if(rsIdx != null) {
        	retValue = getRs0(rsIdx.intValue(), true, c).objectId;
        } else {
        	for(int i = maxPos; i < pos; i++) {
        		maxPos++;
        		retValue = get0(maxPos, true, c);
        	}
        }
        return retValue;
   }


    /**
     * Same lookup and catch-up walk, yielding the whole raw row set of the position instead of its
     * id.
     */
    public ResultSetUtilities.RawResultSet getRawObject(int pos) throws SQLException {
    	ResultSetUtilities.RawResultSet retValue = null;
        Integer rsIdx = (Integer)posToRsIdx.get(new Integer(pos));
        if(rsIdx != null) {
        	retValue = getRs0(rsIdx.intValue(), false).value;
        } else {
        	for(int i = maxPos; i < pos; i++) {
        		maxPos++;
        		retValue = (ResultSetUtilities.RawResultSet )get0(maxPos, false);
        	}
        }
        return retValue;
   }


    public ResultSetUtilities.RawResultSet getRawObject(int pos, Class c) throws SQLException {
    	ResultSetUtilities.RawResultSet retValue = null;
        Integer rsIdx = (Integer)posToRsIdx.get(new Integer(pos));
        if(rsIdx != null) {
        	retValue = getRs0(rsIdx.intValue(), false, c).value;
        } else {
        	for(int i = maxPos; i < pos; i++) {
        		maxPos++;
        		retValue = (ResultSetUtilities.RawResultSet )get0(maxPos, false, c);
        	}
        }
        return retValue;
   }


    /**
     * The row count is computed once through the data source's ResultSetInfo and cached; if that
     * throws, Integer.MAX_VALUE is cached instead.
     */
    public int size() {
		if(size == null) {
			try {
				DatabaseInfo dbInfo = rm.lookupDatabaseInfo(cm.getDataSourceName());
		        size = new Integer(dbInfo.getResultSetInfo().getRowCount(rs));
			} catch(Exception e) {
				size = new Integer(Integer.MAX_VALUE);
			}
		}
        return size.intValue();
    }

    
    public boolean isClosed() {
    	return rs == null;
    }
    
    /**
     * Repeated calls do nothing because rs is nulled at the end; close errors are ignored so the
     * statement is still closed when the result set fails to close.
     */
    public void close() {
    	if(isClosed())
    		return;
    	
    	try{
    		if(rs != null)
    			rs.close();
    	} catch (SQLException _e) {}
    	try{
    		if(stmt != null)
    			stmt.close();
    	} catch (SQLException _e) {}
    	
    	rs = null;
    	stmt = null;
    }
    
    
	private Integer size = null;
	
	private Statement stmt;
	


	
	private Map rsTranslation;
	private ResultFieldSegment[] rfsArray;
	/**
	 * Next 1-based result set row not yet consumed by any position.
	 */
	private int maxRsIdx = 1;
	private int maxPos = -1;

	private Map posToRsIdx = new HashMap();
	/**
	 * Set to the position whose read reported the last entry; get0 without a class returns null
	 * for positions beyond it.
	 */
	private int maxNumInResult = Integer.MAX_VALUE;
	private IQL2SQLNavigationFactory navFact;

  	private class RS0 {
  		/**
  		 * Row following the rows this entry used, or the requested row itself when that row does
  		 * not exist.
  		 */
  		int lastPos = -1;
  		ResultSetUtilities.RawResultSet value;
  		Object objectId;
  		boolean wasLast;
  	}

    private RS0 getRs0(int rsIdx, boolean onlyObjectId) throws SQLException {
    	RS0 retValue = new RS0();

		// For a missing row, value and objectId stay null and lastPos equals rsIdx, so maxRsIdx
		// does not advance.
		if(!rs.absolute(rsIdx)) {
			retValue.lastPos = rsIdx;
			retValue.value = null;
			return retValue;
		}
		ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, navFact);
		ResultSetUtilities.RRSReturn rrs = rsu.getRawResultSet(cm, rs, rfsArray, rsTranslation, stmt);

        if(D.debugIBO_QUERY_JDBC) {
            D.debug("IBO.QUERY.JDBC", this + " rrs.rrs=" + rrs.getRawResultSet().get(0));
        }

		if(onlyObjectId) {
			retValue.objectId = rsu.getObjectId(rrs.getRawResultSet().get(0), cm, false);
		} else {
			retValue.value = rrs.getRawResultSet();
		}

		if(rrs.wasLastEntry()) {
			retValue.wasLast = true;
		}

		// One entry may use several rows, and the next entry begins after them: rsIdx 3 with 2
		// used lines gives lastPos 5.
		retValue.lastPos = rsIdx + rrs.getUsedLines();

		return retValue;
    }

    private RS0 getRs0(int rsIdx, boolean onlyObjectId, Class c) throws SQLException {
    	RS0 retValue = new RS0();

		if(!rs.absolute(rsIdx)) {
			retValue.lastPos = rsIdx;
			retValue.value = null;
			return retValue;
		}
		ResultSetUtilities rsu = new ResultSetUtilities(rm, ms, navFact);
		ClassMappingService cms = ms.getClassMapping(c);
		ResultSetUtilities.RRSReturn rrs = rsu.getRawResultSet2(cms, rs, rfsArray, rsTranslation, stmt);

        if(D.debugIBO_QUERY_JDBC) {
            D.debug("IBO.QUERY.JDBC", this + " rrs.rrs=" + rrs.getRawResultSet().get(0));
        }

		if(onlyObjectId) {
			retValue.objectId = rsu.getObjectId(rrs.getRawResultSet().get(0), cms, false);
		} else {
			retValue.value = rrs.getRawResultSet();
		}

		if(rrs.wasLastEntry()) {
			retValue.wasLast = true;
		}

		retValue.lastPos = rsIdx + rrs.getUsedLines();

		return retValue;
    }

	private Object get0(int pos, boolean onlyObjectId) throws SQLException {
		if(pos > maxNumInResult)
			return null;
		// The start row is recorded before reading, so it is kept even when the read finds no row.
		posToRsIdx.put(new Integer(pos), new Integer(maxRsIdx));
		RS0 rs0v = getRs0(maxRsIdx, onlyObjectId);
		maxRsIdx = rs0v.lastPos;
		if(rs0v.wasLast) {
			maxNumInResult = pos;
    	}
		if(onlyObjectId)
			return rs0v.objectId;
		return rs0v.value;
	}


	private Object get0(int pos, boolean onlyObjectId, Class c) throws SQLException {
		posToRsIdx.put(new Integer(pos), new Integer(maxRsIdx));
		RS0 rs0v = getRs0(maxRsIdx, onlyObjectId, c);
		maxRsIdx = rs0v.lastPos;
		if(rs0v.wasLast) {
			maxNumInResult = pos;
    	}
		if(onlyObjectId)
			return rs0v.objectId;
		return rs0v.value;
	}
}
