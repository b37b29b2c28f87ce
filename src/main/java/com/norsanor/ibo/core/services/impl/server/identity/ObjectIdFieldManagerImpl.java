/*
 * Implements the JDO ObjectIdFieldManager by keeping object-id field values in one Int2ObjectMap
 * keyed by field number. Each store method puts its value into the map, boxing primitives into
 * their wrapper type. Each fetch method reads the same slot back and casts it to the type it
 * expects. A field must be stored before it is fetched, and it must be fetched with the method
 * matching the one that stored it, because the casts do not convert between types.
 */
package com.norsanor.ibo.core.services.impl.server.identity;

import com.norsanor.ibo.core.Int2ObjectMap;

import javax.jdo.spi.PersistenceCapable;

public class ObjectIdFieldManagerImpl implements PersistenceCapable.ObjectIdFieldManager {

  /**
   * This field is public, so code outside the class can read or fill the same map directly without
   * going through the store and fetch methods.
   */
  public Int2ObjectMap m_oidFields = new Int2ObjectMap();

  public ObjectIdFieldManagerImpl() {
    super();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeBooleanField(int, boolean)
   */
  public void storeBooleanField(int fieldNumber, boolean value) {
    // A new wrapper is created on each call. Identity does not matter, because fetchBooleanField
    // only reads booleanValue().
    m_oidFields.put(fieldNumber,new Boolean(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeCharField(int, char)
   */
  public void storeCharField(int fieldNumber, char value) {
    m_oidFields.put(fieldNumber,new Character(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeByteField(int, byte)
   */
  public void storeByteField(int fieldNumber, byte value) {
    m_oidFields.put(fieldNumber,new Byte(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeShortField(int, short)
   */
  public void storeShortField(int fieldNumber, short value) {
    m_oidFields.put(fieldNumber,new Short(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeIntField(int, int)
   */
  public void storeIntField(int fieldNumber, int value) {
    m_oidFields.put(fieldNumber,new Integer(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeLongField(int, long)
   */
  public void storeLongField(int fieldNumber, long value) {
    // The value is stored as a Long. A later fetchIntField on the same number fails with
    // ClassCastException, since a Long cannot be cast to Integer.
    m_oidFields.put(fieldNumber,new Long(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeFloatField(int, float)
   */
  public void storeFloatField(int fieldNumber, float value) {
    m_oidFields.put(fieldNumber,new Float(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeDoubleField(int, double)
   */
  public void storeDoubleField(int fieldNumber, double value) {
    m_oidFields.put(fieldNumber,new Double(value));
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeStringField(int, java.lang.String)
   */
  public void storeStringField(int fieldNumber, String value) {
    // The String goes in as is. A null String is passed straight to put and is not checked here.
    m_oidFields.put(fieldNumber,value);
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#storeObjectField(int, java.lang.Object)
   */
  public void storeObjectField(int fieldNumber, Object value) {
    // The given reference itself is stored, so later changes to that object are visible through
    // fetchObjectField.
    m_oidFields.put(fieldNumber, value);
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchBooleanField(int)
   */
  public boolean fetchBooleanField(int fieldNumber) {
    // If get yields null for this number, the call to booleanValue() throws NullPointerException.
    // If the slot holds another type, the cast throws ClassCastException.
    return ((Boolean)m_oidFields.get(fieldNumber)).booleanValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchCharField(int)
   */
  public char fetchCharField(int fieldNumber) {
    return ((Character)m_oidFields.get(fieldNumber)).charValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchByteField(int)
   */
  public byte fetchByteField(int fieldNumber) {
    return ((Byte)m_oidFields.get(fieldNumber)).byteValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchShortField(int)
   */
  public short fetchShortField(int fieldNumber) {
    return ((Short)m_oidFields.get(fieldNumber)).shortValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchIntField(int)
   */
  public int fetchIntField(int fieldNumber) {
    // Example: storeIntField(2, 7) then fetchIntField(2) returns 7. If slot 2 was last filled by
    // storeShortField, this cast fails.
    return ((Integer)m_oidFields.get(fieldNumber)).intValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchLongField(int)
   */
  public long fetchLongField(int fieldNumber) {
    return ((Long)m_oidFields.get(fieldNumber)).longValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchFloatField(int)
   */
  public float fetchFloatField(int fieldNumber) {
    return ((Float)m_oidFields.get(fieldNumber)).floatValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchDoubleField(int)
   */
  public double fetchDoubleField(int fieldNumber) {
    return ((Double)m_oidFields.get(fieldNumber)).doubleValue();
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchStringField(int)
   */
  public String fetchStringField(int fieldNumber) {
    // Only a cast is done here and no unboxing, so a null stored value comes back as null rather
    // than throwing.
    return (String)m_oidFields.get(fieldNumber);
  }

  /*
   * @see javax.jdo.spi.PersistenceCapable.ObjectIdFieldManager#fetchObjectField(int)
   */
  public Object fetchObjectField(int fieldNumber) {
    // Returns the raw stored value, which may be a boxed primitive if a typed store method filled
    // the slot.
    return m_oidFields.get(fieldNumber);
  }
}
