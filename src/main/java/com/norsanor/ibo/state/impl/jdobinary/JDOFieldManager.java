/*
 * Tracks one field's value against a snapshot taken at construction and keeps a sticky dirty flag.
 * Once setCurrentValue sees a value that differs from the snapshot, isDirty stays true until
 * setDirty(false) is called.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import com.norsanor.ibo.state.FieldManager;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class JDOFieldManager implements FieldManager {

  private boolean m_dirty;
  private Object m_initial;
  private Object m_current;

  /**
   * The initial value is copied through makeClone before setCurrentValue runs, so the snapshot is
   * a separate container whenever the clone succeeds.
   */
  public JDOFieldManager(final Object initial, final Object current) {

    m_initial = makeClone(initial);
    setCurrentValue(current);

  }

  public Object getInitialValue() {
    return m_initial;
  }

  public void setCurrentValue(final Object value) {

    m_current = value;

    boolean newDirty = false;

    if (m_initial == null) {

      if (value == null) {
        newDirty = false;
      } else {
        newDirty = true;
      }

    } else {

      if (value == null) {
        newDirty = true;
      } else {

        // Wrapping both values in one-element arrays lets deepEquals compare arrays by content and
        // other objects by equals; for example, int[]{1,2} compared with a copied int[]{1,2} is
        // not dirty.
        newDirty = !Arrays.deepEquals(new Object[] {m_current}, new Object[] {m_initial});
      }
    }

    // Only a false flag is updated, so writing the original value back after a change does not
    // clear dirtiness.
    if (!m_dirty) {
      m_dirty = newDirty;
    }

  }

  public Object getCurrentValue() {
    return m_current;
  }

  public void setDirty(final boolean b) {
    m_dirty = b;
  }

  public boolean isDirty() {
    return m_dirty;
  }

  /**
   * Performs cloning for the field value if it is a collection, map or array and it
   * implements Cloneable. Otherwise passed parameter is returned unchanged.
   * 
   * @param newValue field value
   * @return cloned field value or field value
   */
  private final Object makeClone(final Object newValue) {

    if (newValue == null) {
      return null;
    }

    Object clonedValue = newValue;

    // Arrays are always Cloneable and get a shallow copy through arraycopy. Collections and maps
    // need a public clone method, and any reflection failure leaves the value uncopied.
    if ((newValue instanceof Collection || newValue instanceof Map || newValue
        .getClass().isArray())
        && newValue instanceof Cloneable) {
      try {
        if (newValue.getClass().isArray()) {
          int length = Array.getLength(newValue);
          clonedValue = Array.newInstance(newValue.getClass().getComponentType(), length);
          System.arraycopy(newValue, 0, clonedValue, 0, length);
        } else {
          Method cloneMethod = newValue.getClass().getMethod("clone", null);
          clonedValue = cloneMethod.invoke(newValue, null);
        }
      } catch (Exception e1) {
        // cloning failed; the value is kept unchanged
      }
    }

    return clonedValue;

  }

}
