/*
 * Holds the lock bookkeeping for the base class in two HashMaps: class name to a map of id to
 * LockByPCImpl, and Xid to LockByXIDImpl. The lookup hooks create entries lazily only when asked
 * to. close(xid) removes the transaction's entry, which also removes it from recover's results,
 * while the per-object maps keep their entries. The dump walks both maps recursively and prints
 * holder details for each lock record.
 */
package com.norsanor.ibo.core.services.impl.server.lock;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockByPCHolder;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockByPCImpl;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockByXIDImpl;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockingByPC;
import com.norsanor.ibo.core.services.impl.server.lock.core.LockingByXid;
import com.norsanor.ibo.core.services.impl.server.lock.event.ObservableImpl;
import com.norsanor.ibo.core.services.tx.event.ACIDObservable;

import java.util.HashMap;
import java.util.Iterator;

import javax.transaction.xa.Xid;

/**
 * @puml J: LockManagerImpl -> AbstractLockManagerImpl: Extends
 */
public class LockManagerImpl extends AbstractLockManagerImpl {

	/**
	 * Called by the base cleanup once the transaction's locks are released; a later create-lookup
	 * for the same xid builds a fresh LockByXIDImpl.
	 */
	public void close(Xid xid)
	{
		m_hashXids.remove(xid);
	}

	public LockManagerImpl() {
	    if (D.debugIBO_LOCK) D.debug("IBO.LOCK", this+" <init>");
	}

	/**
	 * Each transaction's observable comes from ObservableImpl keyed by the xid, so lock events for
	 * one transaction reach its own listeners.
	 */
	public ACIDObservable getObservableRole(Xid virtualXid)
	{
		return ObservableImpl.getInstance(virtualXid);
	}

	/**
	 * Two levels: class name to a HashMap of object id to LockingByPC.
	 */
	private HashMap m_hashClasses = new HashMap();
	/**
	 * Its key set is exactly what recover returns.
	 */
	private HashMap m_hashXids = new HashMap();

	/**
	 * With createIfNotExist false, a missing level at either depth returns null and changes
	 * nothing. For example, the first lock on class X with id 7 creates the inner map for X and
	 * then a LockByPCImpl under 7.
	 */
	protected LockingByPC getLockingByPC(String className, Object id, boolean createIfNotExist)
	{
		LockingByPC result = null;
		HashMap hashObjects = (HashMap) m_hashClasses.get(className);
		if ((hashObjects == null) & createIfNotExist)
		{
		    if (D.debugIBO_LOCK) D.debug("IBO.LOCK", this+".getLockingByPC: first time that class "+className+" is locked");
			hashObjects = new HashMap();
			m_hashClasses.put(className, hashObjects);
		}
		if (hashObjects != null)
		{
			result = (LockingByPC) hashObjects.get(id);
			if ((result == null) & createIfNotExist)
			{
			    if (D.debugIBO_LOCK) D.debug("IBO.LOCK", this+".getLockingByPC: first time that class "+
						className+" and id "+id+" is locked");
				result = new LockByPCImpl();
				hashObjects.put(id, result);
			}
		}
		return result;
	}

	protected Xid[] getAllXids()
	{
		// A correctly sized array is passed in, so toArray fills it rather than allocating
		// another.
		Xid[] result = new Xid[m_hashXids.size()];
		result = (Xid[]) m_hashXids.keySet().toArray(result);
		return result;
	}

	protected LockingByXid getLockingByXid(Xid xid, boolean createIfNotExist)
	{
		LockingByXid result = null;
		result = (LockingByXid) m_hashXids.get(xid);
		if ((result == null) & createIfNotExist)
		{
		    if (D.debugIBO_LOCK) D.debug("IBO.LOCK", this+".getLockingByXid: first time that xid "+
					xid+" locks");
			result = new LockByXIDImpl();
			m_hashXids.put(xid, result);
		}
		return result;
	}

	/**
	 * Fixed header lines, then the xid map and the class map, each printed recursively by
	 * printMap.
	 */
	protected String getDumpString(Xid callerXid)
	{
		StringBuffer result = new StringBuffer();
		result.append("Acme PersistKit - core version 3 - lock manager core dump\n");
		result.append("(c) Acme Corp, Sampletown\n\n");
		Xid realCaller = callerXid;
		if (callerXid == null) {
			realCaller = null; // Here you can set a break point
		}
		result.append("Caller transaction: " + realCaller + "\n");
		result.append("----------- Now printing hashXids (xid-to-lock mapping)               ----- \n");
		result.append(printMap(m_hashXids, "    ") + "\n\n");
		result.append("----------- Now printing reference (classes-to-lock mapping)          ----- \n");
		result.append(printMap(m_hashClasses, "    ") + "\n\n");
		result.append("----------- End of lock manager core dump.                            ----- \n");
		result.append("----------- Have a good day!                                          ----- \n");
		return result.toString();
	}

	/**
	 * Each value is tested against each type separately, so one value can print more than one
	 * detail section. Nested HashMaps recurse with four more spaces of indent, which takes the
	 * class map down to its per-id records.
	 */
	private String printMap(HashMap map, String indent)
	{
		StringBuffer result = new StringBuffer();
	    Iterator i = map.keySet().iterator();
		while (i.hasNext())
		{
			Object key = i.next();
			Object value = map.get(key);
			result.append(indent+"KEY: " + key + " = VALUE: " + value + "\n");
			if (value instanceof LockingByXid)
			{
				result.append(printLockingByXidInfo((LockingByXid) value, indent+"    "));
			}
			if (value instanceof LockingByPC)
			{
				result.append(printLockingByPCInfo((LockingByPC) value, indent+"    "));
			}
			if (value instanceof LockByPCHolder)
			{
				result.append(indent+"    XID: " + ((LockByPCHolder) value).getXid()
					+ " LockType: " + ((LockByPCHolder) value).getLockType()
					+ " IsRemainedForCanditate: " + ((LockByPCHolder) value).isRemainedForCandidate() + "\n");
			}
			if (value instanceof HashMap)
			{
				result.append(printMap((HashMap) value, indent+"    "));
			}
		}
		return result.toString();
	}

	private String printLockingByXidInfo(LockingByXid xid, String indent)
	{
		StringBuffer result = new StringBuffer();
		result.append(indent+"LockingByXid details follow:\n");
		LockingByXid.XidEntries[] entries = xid.getEntries();
		for (int i = 0; i < entries.length; i++)
		{
			result.append(indent+"ClassName: " + entries[i].getClassName()
				+ " Id: " + entries[i].getId() + "\n");
		}
		return result.toString();
	}

	private String printLockingByPCInfo(LockingByPC pc, String indent)
	{
		StringBuffer result = new StringBuffer();
		result.append(indent+"LockingByPC details follow:\n");
		// The holders map is printed through printMap, whose LockByPCHolder branch lists each
		// holder's xid, lock type and candidate flag.
		HashMap holder = pc.getHolders();
		result.append(printMap(holder, indent+"    "));
		return result.toString();
	}
}
