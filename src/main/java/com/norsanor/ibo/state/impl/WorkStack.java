package com.norsanor.ibo.state.impl;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents stack where objects to be processed are on. Ensures that an instance is
 * not pushed twice on stack; ensures that a processed instance is not processed
 * again.
 */
public class WorkStack {

  /**
   * Keyed by identity, so two equal but distinct objects are both processed. Entries stay here
   * after next(), so a processed object is never queued again.
   */
  private Map seenObjects = new IdentityHashMap();
  private List newObjects = new LinkedList();

  public void addAll(final Collection objects) {

    Iterator iter = objects.iterator();
    while (iter.hasNext()) {
      add(iter.next());
    }

  }

  /**
   * If the obj already was added before, then it is not added again.
   * 
   * @param obj an object that should be processed.
   */
  public void add(final Object obj) {
    Object temp = seenObjects.put(obj, obj);
    if (temp == null) {
      newObjects.add(obj);
    }
  }

  public boolean hasNext() {
    return !newObjects.isEmpty();
  }

  /**
   * Objects come out in the order they were added. An empty list throws, so check hasNext() first.
   */
  public Object next() {
    return newObjects.remove(0);
  }

}
