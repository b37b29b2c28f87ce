package com.norsanor.ibo.core.services.impl.server.query.memory;

/**
 * the result holder for attribute (field) access evaluations. needed e.g. for
 * <pre>
 * field = function(field.field, field, expression.field, expression, contants, contant, ...);
 * </pre>
 * <p>and the equivalents for matches types</p>
 * 
 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher
 */
class EvalResult {
    /** return type (1 = scalar, 3 = collection) */
    int type;
    /** value */
    Object value;
}
