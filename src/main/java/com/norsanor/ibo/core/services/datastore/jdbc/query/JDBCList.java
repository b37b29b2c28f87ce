package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.ibo.core.Closeable;

import java.util.List;

/**
 * <code>JDBCList</code> interface.
 *
 */
public interface JDBCList extends List, Closeable {
  /**
   * Check if the collection can return the real size or not.
   *
   * @return boolean
   */
  boolean bestSupportRealSize();

  /**
   * Return the real size (for collections that implements the interface).
   * <p>
   * WARNING: the returned size could be as the size() method declared but
   * some of the list implmentations will throw an UnsupportedOperationException
   * exception during the call of this method.
   * 
   * @return the real size of the list.
   * @throws UnsupportedOperationException if not supported by the present implementation.
   */
  int realSize() throws UnsupportedOperationException;
}
