package com.norsanor.ibo.mapping.impl;

import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.CodeMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates between stored codes and field values through two lookup maps kept as inverses.
 */
public abstract class AbstractCodeMapping
    extends AbstractValueMapping
    implements CodeMapping {
  /**
   * Both directions are overwritten on reuse: after (A, v) then (B, v), code A still maps to v but
   * v maps back to B.
   */
  public void addFieldCode(Object code, Object value) {
    codeMap.put(code, value);
    valueMap.put(value, code);
  }

  /**
   * Unknown codes yield null.
   */
  public Object getFieldValueFromCode(Object code) {
    return codeMap.get(code);
  }

  public Object getFieldCodeFromValue(Object value) {
    return valueMap.get(value);
  }

  /**
   * Converts value retrieved from field <code>input</code> to 
   * a field converted value.
   * 
   * @param input the field with the raw value .
   * @return the converted field value.
   */
  public Object convertFromDataStore(Object input){
		// The exchange operation runs before the lookup, mirroring convertToDataStore, which looks
		// up first and converts second.
		Object in = input;
		ExchangeOperation exchOp = getExchangeOperation();
		if (exchOp != null) in = exchOp.fromDatabase(in);
		return getFieldValueFromCode(in);
	}
	
	
	/**
	 * Converts raw value of field <code>input</code> to 
	 * an database converted value.
	 * 
	 * @param input the field with the raw value .
	 * @return the converted database value.
	 */
	public Object convertToDataStore(Object input){
	  // An unmapped value gives a null code, which is still passed to the exchange operation.
	  Object out = getFieldCodeFromValue(input);
		ExchangeOperation exchOp = getExchangeOperation();
		if (exchOp != null) out = exchOp.toDatabase(out);
		return out;
}
  private Map codeMap = new HashMap();
  private Map valueMap = new HashMap();
}
