/*
 * Collects values into a container of a requested result type and hands it back. The constructor
 * picks the storage: an ArrayList for array types, or otherwise a new instance of the type, used
 * as a Map if it is one and else cast to Collection. put adds to whichever store exists, iterator
 * walks its values, and getReturnValue copies the list into a typed array when an array was
 * requested.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.exception.ExceptionManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ResultTypeWrapper
{
  public ResultTypeWrapper(
     Class userFieldType,
     Class elementType)
  {
     this.resultClass = userFieldType;
     this.elementType = elementType;
     // An array's size is not known up front, so values gather in a list first.
     if (resultClass.isArray())
     {
        valueCollection = new ArrayList();
     }
     else
     {
	 Object testResult;
		try
		{
			testResult = resultClass.newInstance();
		} 
		catch (InstantiationException e)
		{
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#0006]",e,"class=" +  userFieldType);
		} 
		catch (IllegalAccessException e)
		{
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC","[IBO#0006]", e,"class="+  userFieldType);
		}
		// A non-array type that is neither a Map nor a Collection fails at this cast with a
		// ClassCastException.
		if (testResult instanceof Map)
        {
          valueMap = (Map)testResult;
        }
        else
        {
           valueCollection = (Collection)testResult;
        }
     }
  }

  public Object getReturnValue()
  {
     if (resultClass.isArray())
     {
	try {
	     // elementType must be a reference type for the Object[] cast; for example, three
	     // collected values with element type String give a String[3].
	     Object[] testResult = (Object[])Array.newInstance(elementType,valueCollection.size());
	   return valueCollection.toArray(testResult);
	} catch (Exception e) {
	throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC","[IBO#0009]",e,"class="+resultClass.getName());
        }
     }
     if (valueMap != null) return valueMap;
     return valueCollection;
  }

  public Iterator iterator()
  {
     if (valueMap != null) return valueMap.values().iterator();
     return valueCollection.iterator();
  }


  public void put(Object key, Object value)
  {
    // For a Map the key is used; for a collection it is ignored.
    if (valueMap != null) valueMap.put(key,value);
    else valueCollection.add(value);
  }

  private Collection valueCollection;
  private Map valueMap;
  private Class resultClass;
  private Class elementType;
}
