/*
 * Parses JDOQL filters with JDOQLParserFactory.parseJDOQL and checks both the printed form from
 * asExpressionString and the node tree. child walks an index path down the tree, and
 * collectLiteralTypes gathers literal type codes. The tests cover operator grouping, literal
 * kinds, casts, instanceof, function calls and SQL blocks, the optimizer's removal of parenthesis
 * nodes, and the wrapping of parse failures.
 */
package com.norsanor.parser.jdoql.v1_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOptimizer;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLParserFactory;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class JDOQLParserTest {

  /**
   * Each index picks that child of the current node, so child(unit, 0, 1, 0) is the first child of
   * the second child of the root's only child.
   */
  private static Node child(Node n, int... path) {
    for (int i : path) {
      n = n.jjtGetChild(i);
    }
    return n;
  }

  /**
   * Pre-order, depth first: a node's code is added before its children's, so codes come out in the
   * filter's left-to-right order.
   */
  private static void collectLiteralTypes(Node n, StringBuffer types) {
    if (n instanceof ASTLiteral) {
      types.append(((ASTLiteral) n).getType());
    }
    for (int i = 0; i < n.jjtGetNumChildren(); i++) {
      collectLiteralTypes(n.jjtGetChild(i), types);
    }
  }

  @Test
  void filterParsesToTheExpectedTree() {
    ASTCompilationUnit unit = JDOQLParserFactory.parseJDOQL(
        "this.dept.name == p && (salary * 2 + bonus > 1000L || name.startsWith(\"A\\\"b\"))"
            + " && ((Manager) boss).level >= 3");

    assertEquals(1, unit.jjtGetNumChildren());
    // The printed form drops this., the L suffix and the cast on boss, and shows the escaped quote
    // unescaped.
    assertEquals("( ( dept.name == p && ( ( ( ( salary * 2 + bonus ) > 1000 ) || name.startsWith( \"A\"b\" ) ) ) )"
        + " && boss.level >= 3 )", unit.asExpressionString());
    // && is left-associative; the parameter p is a plain name
    ASTExpression eq = (ASTExpression) child(unit, 0, 0, 0);
    assertEquals("==", eq.getOperator());
    assertEquals("dept.name", ((ASTFieldAccessOrMethodInvocation) eq.jjtGetChild(0)).getName());
    assertEquals("p", ((ASTFieldAccessOrMethodInvocation) eq.jjtGetChild(1)).getName());
    // Path: the outer &&, its left && operand, the parenthesised group, the ||, its > comparison,
    // and that comparison's right operand 1000L.
    ASTLiteral big = (ASTLiteral) child(unit, 0, 0, 1, 0, 0, 1);
    assertEquals(ASTLiteral.TYPE_LONG, big.getType());
    ASTFieldAccessOrMethodInvocation call = (ASTFieldAccessOrMethodInvocation) child(unit, 0, 0, 1, 0, 1);
    assertTrue(call.isMethodInvocation());
    assertEquals("startsWith", call.getAttributeOrMethodName());
    assertEquals("A\"b", ((ASTLiteral) call.getArguments()[0]).getLiteralAsString());
    // the cast in the navigation path is folded into the field access
    ASTFieldAccessOrMethodInvocation level = (ASTFieldAccessOrMethodInvocation) child(unit, 0, 1, 0);
    assertEquals(Collections.singletonMap("boss", "Manager"), level.getCastMap());
    assertSame(level.jjtGetParent(), child(unit, 0, 1));
  }

  @Test
  void literalsCastsInstanceofAndFunctions() {
    ASTCompilationUnit unit = JDOQLParserFactory.parseJDOQL(
        "a == 1 | b == 2.5f | c == true | d == 'x' | e == null | !(x instanceof com.x.T)"
            + " | upper(f) == (String) g | SQL { t0.X = 1 }");
    assertEquals("( ( ( ( ( ( ( a == 1 | b == 2.5 ) | c == true ) | d == x ) | e == null )"
        + " | ( ! ( x instanceof com.x.T ) ) ) | ( upper( f ) == (String) g ) ) | SQL { t0.X = 1}  )",
        unit.asExpressionString());
    StringBuffer types = new StringBuffer();
    collectLiteralTypes(unit, types);
    // One code per literal, for 1, 2.5f, true, 'x' and null in that order; the cast, the function
    // call and the SQL block add none.
    assertEquals("12346", types.toString());
    // Descends the left-leaning chain of | operators to the negated instanceof test.
    ASTExpression instOf = (ASTExpression) child(unit, 0, 0, 0, 1, 0, 0);
    assertEquals("instanceof", instOf.getOperator());
    assertEquals("com.x.T", ((ASTFieldAccessOrMethodInvocation) instOf.jjtGetChild(1)).getName());
    ASTCastExpression cast = (ASTCastExpression) child(unit, 0, 0, 1, 1);
    assertEquals("String", cast.getTypeAsString());
  }

  @Test
  void subExpressionsAreFlattenedByTheOptimizer() throws Exception {
    ASTCompilationUnit unit = JDOQLParserFactory.parseJDOQL("((a == 1)) && (b)");
    // removeSubExpressions is private, so it is reached by reflection; the optimizer is built with
    // nulls since only this method is run.
    Method remove = QueryOptimizer.class.getDeclaredMethod("removeSubExpressions", Node.class);
    remove.setAccessible(true);
    QueryOptimizer optimizer = new QueryOptimizer(null, null, null);
    // Calls it until it returns false, so the test does not depend on how many parenthesis nodes
    // one call removes.
    while ((Boolean) remove.invoke(optimizer, unit)) {
    }
    Node and = unit.jjtGetChild(0);
    assertEquals("( a == 1 && b )", unit.asExpressionString());
    assertSame(and, and.jjtGetChild(0).jjtGetParent());
    assertSame(and, and.jjtGetChild(1).jjtGetParent());
  }

  @Test
  void syntaxAndLexicalErrorsBecomeTheQueryException() {
    // An incomplete expression, a character that starts no token, and an unterminated string;
    // lexical errors are expected to arrive as a ParseException cause too.
    for (String filter : new String[] {"a == ", "a # b", "name == \"abc"}) {
      RuntimeException e = assertThrows(RuntimeException.class, () -> JDOQLParserFactory.parseJDOQL(filter));
      assertTrue(e.getMessage().startsWith("[IBO#3011]"), e.getMessage());
      assertInstanceOf(ParseException.class, e.getCause());
    }
  }
}
