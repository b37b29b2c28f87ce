/*
 * Supplies a constant from an IQLLiteral node: init stores the literal's object value, and
 * evaluate returns it for any candidate, ignoring the argument.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

public class LiteralMatcher extends BaseMatcher {
    private Object literal;
    /**
     * The same result object is returned by every evaluate call.
     */
    private EvalResult result = new EvalResult();

    public LiteralMatcher() {
    }

    public EvalResult evaluate(Object o) {
        result.type = Matcher.VALUE;
        result.value = literal;
        return result;
    }

    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        internalInit(context);
        IQLLiteral l = (IQLLiteral) node;
        literal = l.getLiteralAsObject();
    }
}
