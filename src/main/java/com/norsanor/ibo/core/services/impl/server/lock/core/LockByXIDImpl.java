/*
 * Records which objects are locked and at what lock type, in a two-level map from class name to
 * object id to lock type, plus a flag telling whether commit has begun. releaseLocks empties the
 * whole record and clears the flag, while releaseLock drops a single id. getEntries flattens the
 * map into class-name/id pairs, without the lock types.
 */
package com.norsanor.ibo.core.services.impl.server.lock.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class LockByXIDImpl
    implements LockingByXid {

    public void acquireLock(String className, Object id, int lockType) {
        HashMap hashObjects = (HashMap)hashClasses.get(className);
        if (hashObjects == null) {
            hashObjects = new HashMap();
            hashClasses.put(className, hashObjects);
        }
        // An existing entry for the same id is replaced, so the last acquired type wins even if it
        // is weaker than the earlier one.
        hashObjects.put(id, new Integer(lockType));
    }

    public int getLock(String className, Object id) {
        // 0 is returned both for an unknown class and for an unknown id within a known class.
        int result = 0;
        HashMap hashObjects = (HashMap)hashClasses.get(className);
        if (hashObjects != null) {
            Integer lock = (Integer)hashObjects.get(id);
            if (lock != null) {
                result = lock.intValue();
            }
        }
        return result;
    }

    public void releaseLocks() {
        hashClasses.clear();
        inCommitProcess = false;
    }

    public void releaseLock(String className, Object id) {
        HashMap hashObjects = (HashMap) hashClasses.get(className);
        if (hashObjects != null) {
            // The per-class map stays in place even when it becomes empty; getEntries then simply
            // yields nothing for it.
            hashObjects.remove(id);
        }
    }
    
    public boolean isInCommitProcess(){
        return inCommitProcess;
    }
    
    public void beginCommitProcess(){
        this.inCommitProcess = true;
    }
    
    public void beginTransaction(){
        // Only the commit flag is reset here; recorded locks stay until releaseLocks.
        this.inCommitProcess = false;
    }

    public XidEntries[] getEntries() {
        LinkedList _entries = new LinkedList();
        Iterator _classes = hashClasses.keySet().iterator();
        while (_classes.hasNext()) {
            String _currentClass = (String) _classes.next();
            HashMap _hashObjects = (HashMap) hashClasses.get(_currentClass);
            if (_hashObjects != null) {
                Iterator _objects = _hashObjects.keySet().iterator();
                while (_objects.hasNext()) {
                    Object _currentId = _objects.next();
                    // One entry is produced per locked id. The order follows HashMap iteration and
                    // is therefore unspecified.
                    _entries.add(new XidEntriesImpl(_currentClass.toString(), _currentId));
                }
            }
        }

        // A presized array lets toArray fill and return this same array.
        XidEntries[] result = new XidEntries[_entries.size()];
        result = (XidEntries[]) _entries.toArray(result);
        return result;
    }

    /**
     * Maps class name to a HashMap from object id to an Integer lock type. Neither map is
     * synchronized.
     */
    private HashMap hashClasses = new HashMap();
    private boolean inCommitProcess = false;

    private class XidEntriesImpl
              implements XidEntries {
        private String className;
        private Object id;

        public XidEntriesImpl(String className, Object id) {
            this.className = className;
            this.id = id;
        }

        public String getClassName() {
            return className;
        }

        public Object getId() {
            return id;
        }

    }

}
