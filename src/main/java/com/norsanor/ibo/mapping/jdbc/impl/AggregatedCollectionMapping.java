package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractAggregatedCollectionMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class AggregatedCollectionMapping extends AbstractAggregatedCollectionMapping {
}
