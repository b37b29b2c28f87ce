/*
 * Contract for a node of the in-memory filter tree: call init before use, then matches for a
 * boolean outcome or evaluate for a typed value.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

public interface Matcher {
    /**
     * Type tags stored in EvalResult.type; the shown matchers produce only VALUE.
     */
    int VALUE = 1;
    int REFERENCE = 2;
    int COLLECTION = 3;

    void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context);

    boolean matches(Object o);

    EvalResult evaluate(Object o);
}
