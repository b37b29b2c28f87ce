package com.norsanor.ibo.mapping.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.ValueMapping;
import com.norsanor.ibo.state.InstanceManager;

import javax.jdo.spi.PersistenceCapable;

/**
 * Maps simple value fields, passing values through an optional exchange operation.
 */
public abstract class AbstractValueMapping
  extends AbstractDatastoreMapping
  implements ValueMapping {
  
  /**
   * Results of testNullValue: keep the user value, or leave a null for the datastore default.
   */
  private static final int STORE_USER_VALUE = 0;
  private static final int STORE_DBDEFAULT_VALUE = 1;
  private ExchangeOperation _exchangeOperation;

  /**
   * Used only for the outbound direction.
   */
  private Object executeExOp(AbstractValueMapping m, Object in) {
	if (m.getExchangeOperation() != null) {
	  return m.getExchangeOperation().toDatabase(in);
	}
	return in;
  }

  /**
   * Returns the exchangeOperation.
   *
   * @return ExchangeOperation
   */
  public ExchangeOperation getExchangeOperation() {
	return _exchangeOperation;
  }

  
  
  /**
   * Reads the managed field, applies the null policy, and converts only values that will actually
   * be stored.
   */
  public Object getValueForDataStore(PersistenceCapable pc,
									 InstanceManager oss) {
	int fieldNumber = getFieldNumber();
	Object value = oss.getField(fieldNumber, false);
	if (D.debugIBO_MAPPING)
	  D.debug("IBO.MAPPING", this
			  + " getValueForDataStore: before testNullAndExOp: pc="
			  + D.getClassNameAndHash(pc) + "; fieldNumber="
			  + fieldNumber + "; value=" + value);
	// A null meant for the datastore default skips the exchange operation and is returned as null.
	if (testNullValue(this, value) == STORE_USER_VALUE)
	  value = executeExOp(this, value);
	if (D.debugIBO_MAPPING)
	  D.debug("IBO.MAPPING", this
			  + " getValueForDataStore: after testNullAndExOp: pc="
			  + D.getClassNameAndHash(pc) + "; fieldNumber="
			  + fieldNumber + "; value=" + value);
	return value;
  }

  /**
   * Sets the exchangeOperation.
   *
   * @param newExchangeOperation
   *            The exchangeOperation to set.
   */
  public void setExchangeOperation(
	  ExchangeOperation newExchangeOperation) {
	_exchangeOperation = newExchangeOperation;
  }

  /**
   * @return int
   */
  private int testNullValue(Mapping m, Object value) {
	// Policy 0 stores anything, including null. Policy 2 turns null into the datastore default.
	// Every other policy rejects null with IBO#2011.
	switch (m.getNullValuePolicy()) {
	  case 0:
		return STORE_USER_VALUE;
	  case 2:
		if (value == null)
		  return STORE_DBDEFAULT_VALUE;
		return STORE_USER_VALUE;
	  default:
		if (value == null)
		  throw ExceptionManager.createRuntimeException("IBO.MAPPING",
			  "[IBO#2011]", "field="
			  + m.getFieldName());
		return STORE_USER_VALUE;
	}
  }
  
  
  /**
   * Converts value retrieved from field <code>input</code> to 
   * a field converted value.
   * 
   * @param input the field with the raw value .
   * @return the converted field value.
   */
  public Object convertFromDataStore(Object input){
	// Without an exchange operation, values pass through unchanged in both directions.
	if ( _exchangeOperation == null )
		return input;
	else		
	    return _exchangeOperation.fromDatabase( input );
  }
  
  
  /**
   * Converts raw value of field <code>input</code> to 
   * an database converted value.
   * 
   * @param input the field with the raw value .
   * @return the converted database value.
   */
  public Object convertToDataStore(Object input){
	if ( _exchangeOperation == null )
		return input;
	else		
	    return _exchangeOperation.toDatabase( input );
  }
}
