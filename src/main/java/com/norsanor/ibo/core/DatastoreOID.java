/*
 * Identifies a persistent object of a given class by its key field values, held in an
 * Int2ObjectMap keyed by field number. Values arrive through the ObjectIdFieldManager store
 * methods or setKeyField. They can also come from a string form that StringOidHelper splits into
 * name/value pairs and assignValueMap converts using the class mapping; toString writes them back
 * out through StringOidHelper. Equality and the hash code prefer the value stored under
 * HiddenField.KEY and otherwise use the whole field map.
 */
package com.norsanor.ibo.core;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * Datastore object id that implements the ObjectIdFieldManager contract directly.
 */
public class DatastoreOID implements Serializable, PersistenceCapable.ObjectIdFieldManager {
	private static final long serialVersionUID = -3109898259569190307L;
	/**
	 * Maps field number to key value; it is public and is written directly by the store methods
	 * and setKeyField.
	 */
	public Int2ObjectMap m_oidFields = new Int2ObjectMap();
    public Class pcClass;
    /**
     * Computed on the first hashCode call and never recomputed, so all key fields should be set
     * before the id is used in a hash-based collection.
     */
    Integer cachedHashCode = null;

    public DatastoreOID(Class apcClass) {
        // Creates an id carrying only the class and no key fields.
        this(null, apcClass, null);
    }

    /**
     * The string is parsed only when soid is non-null, and its values are applied only when ms is
     * also non-null; otherwise the id keeps just the class.
     */
    public DatastoreOID(MappingService ms, Class apcClass, String soid) {
        setPCClass(apcClass);
        if (soid != null) {
        	StringOidHelper oidHelper = new StringOidHelper();
        	Map valueMap = oidHelper.fromString(soid);
        	assignValueMap(ms,valueMap);
        }
    }
    
    
    
    private void assignValueMap(MappingService ms,Map fields) {
    	if (ms == null)
    		return;
    	ClassMappingService cm = ms.getClassMapping(pcClass);    	
   		Iterator it = fields.keySet().iterator();
		while (it.hasNext()) {
			String _key = (String) it.next();
			Mapping afm;
			// the key may be a field number, an attribute name or a database field name
			try {
				// Tries the lookups in order. A key that is not a number, or whose field-number
				// lookup throws, falls back to attribute lookup and then to database field lookup.
				// Example: "2" resolves by field number, while "name" fails parseInt and is looked
				// up as an attribute.
				int _intKey = Integer.parseInt(_key);
				afm = cm.getMappingForFieldNumber(_intKey);
			}
			catch (Exception e) {
				try {
					afm = cm.getMappingForAttribute(_key);
				}
 				catch (Exception e2) {
 					afm = cm.getMappingForDatabaseField(_key);
 				}

			}
			String _sValue = (String) fields.get(_key);
			Object realValue = null;
			Class targetClass = afm.getClassFieldType();
			// A null field type is treated like int. Example: "42" becomes Integer 42 for an int
			// field and Long 42 for a long field.
			if (targetClass == int.class || targetClass == null) {
				realValue = new Integer(_sValue);
			}
			else
				if (targetClass == double.class) {
					realValue = new Double(_sValue);
				}
				else
					if (targetClass == long.class) {
						realValue = new Long(_sValue);
					}
					else
						if (targetClass == float.class) {
							realValue = new Float(_sValue);
						}
						else
							if (targetClass == short.class) {
								realValue = new Short(_sValue);
							}
							else
								if (targetClass == boolean.class) {
									realValue = new Boolean(_sValue);
								}
								else
									if (targetClass == byte.class) {
										realValue = new Byte(_sValue);
									}
									else
										if (targetClass == String.class) {
											realValue = _sValue;
										}
				else {
					// Any other type needs a public constructor taking one String. If that
					// constructor is missing or throws, the failure is rethrown as an IBO.OID
					// runtime exception that includes the source text.
					try {
						Constructor c = targetClass.getConstructor(new Class[]{String.class});
						realValue = c.newInstance(new Object[]{_sValue});
					}
					catch (Exception e) {
						throw ExceptionManager.createRuntimeException("IBO.OID","[IBO#6003]",e," from "+_sValue);
					}
				}

			// Stores the value under the mapping's own field number, so a name key and a number
			// key for the same field end up in the same slot.
			setKeyField(afm.getFieldNumber(),realValue);
		}
    }

    public void setPCClass(Class pcClass) {
        this.pcClass = pcClass;
    }

    public Class getPCClass() {
        return pcClass;
    }

    public void setKeyField(int fieldNumber, Object value) {
        m_oidFields.put(fieldNumber, value);
    }

    public Object getKeyField(int field) {
        return m_oidFields.get(field);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // DatastoreOID.
        if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
        }
        
        DatastoreOID other = (DatastoreOID) o;
        if (!other.pcClass.equals(pcClass)) {
            return false;
        }

        // Two ids are equal when the other's HiddenField.KEY value is non-null and equals this
        // one's, or else when both field maps are equal.
        Object otherValue = other.m_oidFields.get(HiddenField.KEY);
        return (otherValue != null &&
                otherValue.equals(m_oidFields.get(HiddenField.KEY)))
                || other.m_oidFields.equals(m_oidFields);
    }

    public int hashCode() {
    	if (cachedHashCode == null) {
    		Object keyValue = m_oidFields.get(HiddenField.KEY);
    		// When a KEY value is present, its hash is used, so ids with equal KEY values hash
    		// alike.
    		cachedHashCode = new Integer(keyValue != null ? keyValue.hashCode() : m_oidFields.hashCode());
    	}
        return cachedHashCode;
    }

    public String toString() {
    	StringOidHelper oidHelper = new StringOidHelper();
    	oidHelper.addKeyFields(m_oidFields.getKeyValueMap());
        return oidHelper.toString();
    }
    
	/**
	 * Returns a readable dump of the class and the key fields of this id.
	 */
	public String dumpOID() {
		StringBuffer sb = new StringBuffer(255);
		// Example: a map with entries k1→v1 and k2→v2 on class p.C gives "DatastoreOID=[class=p.C;
		// fields=[k1=v1, k2=v2]]".
		sb.append("DatastoreOID=[class=").append(pcClass.getName()).append("; fields=[");
		final Map keyValueMap = m_oidFields.getKeyValueMap(); 
		for (Iterator it = keyValueMap.keySet().iterator(); it.hasNext();) {
			  final Object _key = it.next();
			  sb.append(_key);
			  sb.append('=');
			  sb.append(keyValueMap.get(_key));
			  // The separator goes only between entries, never after the last one.
			  if (it.hasNext()) {
				  sb.append(", ");
			  }
		}
		sb.append("]]");
		return sb.toString();
	}

    /**
     * Each store method boxes its primitive into the matching wrapper, which the corresponding
     * fetch method casts back.
     */
    public void storeBooleanField(int fieldNumber, boolean value) {
        m_oidFields.put(fieldNumber, new Boolean(value));
    }

    public void storeCharField(int fieldNumber, char value) {
        m_oidFields.put(fieldNumber, new Character(value));
    }

    public void storeByteField(int fieldNumber, byte value) {
        m_oidFields.put(fieldNumber, new Byte(value));
    }

    public void storeShortField(int fieldNumber, short value) {
        m_oidFields.put(fieldNumber, new Short(value));
    }

    public void storeIntField(int fieldNumber, int value) {
        m_oidFields.put(fieldNumber, new Integer(value));
    }

    public void storeLongField(int fieldNumber, long value) {
        m_oidFields.put(fieldNumber, new Long(value));
    }

    public void storeFloatField(int fieldNumber, float value) {
        m_oidFields.put(fieldNumber, new Float(value));
    }

    public void storeDoubleField(int fieldNumber, double value) {
        m_oidFields.put(fieldNumber, new Double(value));
    }

    public void storeStringField(int fieldNumber, String value) {
        m_oidFields.put(fieldNumber, value);
    }

    public void storeObjectField(int fieldNumber, Object value) {
        m_oidFields.put(fieldNumber, value);
    }

    /**
     * Each primitive fetch casts to exactly one wrapper type, so a value stored by a different
     * store method, such as an Integer read by fetchLongField, raises ClassCastException.
     */
    public boolean fetchBooleanField(int fieldNumber) {
        return ((Boolean)m_oidFields.get(fieldNumber)).booleanValue();
    }

    public char fetchCharField(int fieldNumber) {
        return ((Character)m_oidFields.get(fieldNumber)).charValue();
    }

    public byte fetchByteField(int fieldNumber) {
        return ((Byte)m_oidFields.get(fieldNumber)).byteValue();
    }

    public short fetchShortField(int fieldNumber) {
        return ((Short)m_oidFields.get(fieldNumber)).shortValue();
    }

    public int fetchIntField(int fieldNumber) {
        return ((Integer)m_oidFields.get(fieldNumber)).intValue();
    }

    public long fetchLongField(int fieldNumber) {
        return ((Long)m_oidFields.get(fieldNumber)).longValue();
    }

    public float fetchFloatField(int fieldNumber) {
        return ((Float)m_oidFields.get(fieldNumber)).floatValue();
    }

    public double fetchDoubleField(int fieldNumber) {
        return ((Double)m_oidFields.get(fieldNumber)).doubleValue();
    }

    /**
     * Returns the stored value as it is, without any unboxing.
     */
    public String fetchStringField(int fieldNumber) {
        return (String)m_oidFields.get(fieldNumber);
    }

    public Object fetchObjectField(int fieldNumber) {
        return m_oidFields.get(fieldNumber);
    }
    
}
