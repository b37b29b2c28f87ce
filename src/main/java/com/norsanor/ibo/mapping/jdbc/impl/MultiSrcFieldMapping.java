/*
 * Groups several field mappings into one datastore mapping, together with an ExchangeOperation
 * that is null until it is set.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.mapping.impl.AbstractDatastoreMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class MultiSrcFieldMapping extends AbstractDatastoreMapping  {

	public MultiSrcFieldMapping() {
		super();
	}

	public ExchangeOperation getExchangeOperation() {
		return exchangeOperation;
	}
	
	public List getFieldMappings() {
		return fieldMappings;
	}
	
	public void setExchangeOperation(ExchangeOperation op) {
		exchangeOperation = op;
	}

	private ExchangeOperation exchangeOperation = null;
	/**
	 * getFieldMappings returns this list itself, so entries are added to it directly; there is no
	 * setter for the list.
	 */
	private List fieldMappings = new ArrayList();

}
