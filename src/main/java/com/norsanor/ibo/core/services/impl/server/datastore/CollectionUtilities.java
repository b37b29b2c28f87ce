/*
 * Works out which persistent objects left or joined a multi-valued field by walking its old and
 * new values position by position. Results accumulate in caller-supplied maps keyed by JDO object
 * id. Arrays, collections and maps are first reduced to a Collection, and null counts as empty.
 */
package com.norsanor.ibo.core.services.impl.server.datastore;

import com.norsanor.exception.ExceptionManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public final class CollectionUtilities {

  /**
   * Any non-null value that is neither an array nor a Collection is cast to Map and its values
   * used, so another type throws ClassCastException here, outside the wrapping in
   * getCollectionDifferences.
   */
  public static Collection getCollection(Object o) {
    Collection c=null;
    if(o!=null) {
      if(o.getClass().isArray()) {
        c = Arrays.asList((Object[])o);
      } else if(o instanceof Collection) {
        c=(Collection)o;
      } else if(o!=null) {
        c=((Map)o).values();
      }
    } else {
      c=Collections.EMPTY_LIST;
    }
    return c;
  }

  public static void getCollectionDifferences(Object oldValues, Object newValues, Map removed, Map added) {
    Collection oldCollection = getCollection(oldValues);
    Collection newCollection = getCollection(newValues);

    //get the number of elements
    int oldCount = oldCollection.size();
    int newCount = newCollection.size();

    /*get the iterators for old and new values*/
    Iterator oldIterator = oldCollection.iterator();
    Iterator newIterator = newCollection.iterator();

    /*catch the objects*/
    Object oldCandidate=null, newCandidate=null;

    PersistenceCapable oldPc, newPc;

    //HACK!! Assumption is that the order is the same
    try {
      // Pairs elements by index until both sides are used up, and the shorter side gives null.
      // Moves cancel: old [A,B] and new [B,A] put A in removed and B in added at index 0, then at
      // index 1 both entries are taken out again, leaving both maps empty.
      while(oldCount>0 || newCount>0) {
        oldCandidate=null;
        newCandidate=null;
        if(oldCount>0) {
          oldCount--;
          oldCandidate = oldIterator.next();
        }
        if(newCount>0) {
          newCount--;
          newCandidate = newIterator.next();
        }

        oldPc = (PersistenceCapable)oldCandidate;
        newPc = (PersistenceCapable)newCandidate;

        if(oldPc==newPc) { //oldPc!=null and newPc!=null, same object
          if(oldPc.jdoIsDeleted()) {
            removed.put(oldPc.jdoGetObjectId(),oldPc);
            added.remove(oldPc.jdoGetObjectId());
          }
          //uninteresting (unchanged)
          continue;
        }

        if(oldPc!=null ) {
          // A matching earlier add is cancelled instead of recording a removal, but a deleted
          // object is recorded as removed either way.
          if(added.remove(oldPc.jdoGetObjectId())==null || oldPc.jdoIsDeleted()){
            removed.put(oldPc.jdoGetObjectId(),oldPc);
          }
        }

        if(newPc!=null) {
          // A new object matching an earlier removal cancels it rather than being recorded as
          // added.
          if(!newPc.jdoIsDeleted()) {
            if(removed.remove(newPc.jdoGetObjectId())==null) {
              added.put(newPc.jdoGetObjectId(),newPc);
            }
          }
        }
      }
    } catch(ClassCastException e) {
      throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#2010]",
          "object of non-persistent capable class in collection, old pc="+oldCandidate+", new pc="+newCandidate);
    }
  }
}
