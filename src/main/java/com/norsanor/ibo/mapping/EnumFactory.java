/*
 * Registry of identifiable items keyed by id. Keys resolve to items, and a default supplied by the
 * subclass covers null or unknown keys. Numeric keys other than Integer are narrowed to Integer
 * first, so they match ids stored as Integer.
 */
package com.norsanor.ibo.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class EnumFactory
{
  /**
   * Registering a second item with the same id replaces the first, and HashMap gives getElements
   * no fixed order.
   */
  private Map elements = new HashMap();

  public void register(Identifiable item)
  {
    // Null items are ignored, but an item whose id is null is still stored.
    if (item != null)
    {
      elements.put(item.getId(), item);
    }
  }

  protected Identifiable getObjectFor(Object id)
  {
    return getObjectFor(id, null);
  }

  protected Identifiable getObjectFor(Object id, Identifiable defaultValue)
  {
    Object value = id;
    Identifiable ret = (Identifiable) elements.get(value);
    if (ret == null)
      return defaultValue;
    return ret;
  }

  public List getElements()
  {
    List ret = new ArrayList();
    // Builds a new list on each call, so changing it leaves the registry untouched.
    Iterator iter = elements.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      ret.add(entry.getValue());
    }
    return ret;
  }

  protected abstract Identifiable internalGetDefaultObject();

  public Object getObjectForKey(Object key)
  {
    if (key == null)
    {
      return internalGetDefaultObject();
    }
    if (key instanceof Integer)
    {
      return getObjectFor(key, internalGetDefaultObject());
    }
    if (key instanceof Number)
    {
      // intValue truncates, so Long 7 and Double 7.9 both look up Integer 7.
      return getObjectFor(new Integer(((Number) key).intValue()), internalGetDefaultObject());
    }
    // Other key types, such as strings, are looked up as they are.
    return getObjectFor(key, internalGetDefaultObject());
  }
}
