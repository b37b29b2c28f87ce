/*
 * Assigns per-class indices for hidden fields, counting downward from a fixed start and
 * remembering the last index given to each class.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.mapping.HiddenField;

import java.util.HashMap;
import java.util.Map;

public class HiddenFieldManager
{
  
  private static int MIN_INDEX = HiddenField.MANAGED;
  
  /**
   * The first call for a class returns MIN_INDEX, later calls return MIN_INDEX-1, MIN_INDEX-2 and
   * so on. A null class always gets MIN_INDEX and nothing is recorded for it.
   */
  public int nextHiddenFieldIndex(Class c)
  {
    if (c == null) return MIN_INDEX;
    synchronized(this)
    {
       Integer ret = (Integer)hiddenFieldStarts.get(c);
       if (ret == null)
       {
          hiddenFieldStarts.put(c,new Integer(MIN_INDEX));
          return MIN_INDEX;
       }
       int retValue = ret.intValue()-1;
       hiddenFieldStarts.put(c,new Integer(retValue));
       return retValue;
    }
  }
  
  private Map hiddenFieldStarts = new HashMap();
}
