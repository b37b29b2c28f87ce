/*
 * Contract for registering and removing ACIDObserver listeners, filtered by class, ids, fields,
 * subclasses and transaction, and for firing change events.
 */
package com.norsanor.ibo.core.services.tx.event;

import javax.transaction.xa.Xid;

public interface ACIDObservable {
    public void addObserver(ACIDObserver o, String pcClassname, Object[] id, String[] fieldNames,
                        boolean isSubclasses, Xid xid);
    public void removeObserver(ACIDObserver o);

    public void fireEvent(String pcClassname, Object id, String fieldNames[]);
}
