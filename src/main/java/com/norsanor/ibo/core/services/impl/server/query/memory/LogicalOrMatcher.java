/*
 * Combines two child outcomes with OR for LogicalExpressionMatcher.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class LogicalOrMatcher extends LogicalExpressionMatcher {
    protected boolean doMatch(boolean res1, boolean res2) {
        return (res1 || res2);
    }
}
