package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractAggregatedMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class AggregatedMapping extends AbstractAggregatedMapping {
}
