/*
 * Delivers change events to registered observers, each wrapped with its filter: class, ids, field
 * names, an own-transaction-only flag and a virtual Xid. fireEvent first collects every matching
 * wrapper and only then calls receiveEvent on each. The observer list is therefore not being
 * walked while observers run. A single instance is created on the first getInstance call and keeps
 * the Xid passed then.
 */
package com.norsanor.ibo.core.services.impl.server.lock.event;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.tx.event.ACIDEvent;
import com.norsanor.ibo.core.services.tx.event.ACIDObservable;
import com.norsanor.ibo.core.services.tx.event.ACIDObserver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.transaction.xa.Xid;

public class ObservableImpl
    implements ACIDObservable {

    /**
     * Holds ObserverWrapper objects in registration order. The list is not synchronized.
     */
    private LinkedList observers = new LinkedList();
    private Xid xid;
    private static ObservableImpl instance = null;
    
    private ObservableImpl(Xid xid)
    {
        this.xid=xid;
    }
    
    public static synchronized ObservableImpl getInstance(Xid xid)
    {
        // Later calls return the existing instance and ignore their xid argument.
        if(instance==null) instance = new ObservableImpl(xid);
        return instance;
    }
    
    public void addObserver(
        ACIDObserver newObserver, 
        String monitoredClass,
        Object[] ids,
        String[] fieldNames,
        boolean transactionalObjectsOnly,
        Xid virtualXid) {
        observers.add(new ObserverWrapper(newObserver, monitoredClass, ids, fieldNames, transactionalObjectsOnly, virtualXid));
    }

    public void removeObserver(ACIDObserver o) {
        // A wrapper built from the observer alone works as a search key because equals and
        // hashCode compare only the observer. Only the first matching registration is removed.
        observers.remove(new ObserverWrapper(o));
    }

    public void fireEvent(String monitoredClass, Object id, String[] fieldNames) {
        if (monitoredClass == null || id == null) {
            // A null class or id is rejected before any observer is consulted.
            throw ExceptionManager.createRuntimeException("IBO.LOCK","[IBO#5003]", null);
        }

        LinkedList results = new LinkedList();
        Iterator i = observers.iterator();
        while (i.hasNext()) {
            ObserverWrapper _observer = (ObserverWrapper) i.next();
            if (_observer.hasRegistered(monitoredClass, id, fieldNames)) {
                results.add(_observer);
            }
        }

        i = results.iterator();
        while (i.hasNext()) {
            ObserverWrapper _observer = (ObserverWrapper) i.next();
            // The visibility flag is worked out per observer: it is true only when this instance's
            // Xid equals that observer's virtual Xid.
            _observer.observer.receiveEvent(new ACIDEvent(monitoredClass, id, fieldNames, _observer.isVisibleToOurTransaction()));
        }
    }

    private class ObserverWrapper {

        private String monitoredClass;
        private List ids;
        private List fieldNames;
        private boolean wantToHearAboutItemsInOurTransactionOnly;
        private Xid virtualXid;
        private ACIDObserver observer;

        public ObserverWrapper(ACIDObserver observer) {
            this.observer = observer;
        }

        public
        ObserverWrapper(
            ACIDObserver observer, 
            String monitoredClass,
            Object[] ids,
            String[] fieldNames,
            boolean wantToHearAboutItemsInOurTransactionOnly,
            Xid virtualXid) {
            this.observer = observer;
            this.monitoredClass = monitoredClass;
            // Null ids or field names stay null, which hasRegistered reads as any id or any field.
            if (ids != null) {
                this.ids = Arrays.asList(ids);
            }
            if (fieldNames != null) {
                this.fieldNames = Arrays.asList(fieldNames);
            }
            this.wantToHearAboutItemsInOurTransactionOnly = wantToHearAboutItemsInOurTransactionOnly;
            this.virtualXid = virtualXid;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if ((o instanceof ObserverWrapper)
                && (((ObserverWrapper) o).observer.equals(observer))) {
                return true;
            }

            return false;
        }

        public int hashCode() {
            return observer.hashCode();
        }

        public boolean hasRegistered(String theMonitoredClass, Object theId, String[] theModifiedFieldNames) {
            boolean result = false;

            // A registration without a class matches events of every class, whatever their ids and
            // fields.
            if (monitoredClass == null) {
                result = true;
            }
            else if(monitoredClass.equals(theMonitoredClass)) {
                if (ids == null) {
                    result = true;
                }
                else if (ids.contains(theId)) {
                    // The field check applies only when both sides give names, and every modified
                    // field must be registered. Registered {a, b}: an event on {a} matches, one on
                    // {a, c} does not.
                    if (fieldNames != null && theModifiedFieldNames != null) {
                        if ( fieldNames.containsAll(Arrays.asList(theModifiedFieldNames))) {
                            result = true;
                        }
                    }
                    else {
                        result = true;
                    }
                }
            }
            
            // The restriction only ever turns a match off. With a null instance Xid the match is
            // kept, and an exception thrown while comparing drops it.
            if(result&wantToHearAboutItemsInOurTransactionOnly){
                try {
                    // observers interested in their own transaction only ignore events of other transactions
                    if(xid != null && !xid.equals(virtualXid))
                    {
                        result = false;
                    }
                } 
                catch (Exception ex) {
                    result = false;
                }
            }

            return result;
        }
        
        public boolean isVisibleToOurTransaction(){
            boolean result = false;
            try {
                // A null instance Xid or an exception from equals yields false.
                if(xid != null && xid.equals(virtualXid))
                {
                    result = true;
                }
            } catch (Exception ex) {
                result = false;
            }
            return result;
        }
    }

}
