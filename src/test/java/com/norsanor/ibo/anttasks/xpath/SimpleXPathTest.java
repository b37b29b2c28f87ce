/*
 * Feeds path strings to the SimpleXPath parser and checks the tree that Path() builds. The tree
 * has one child per slash-separated step, and each step wraps the navigation or selector node the
 * assertions read. Malformed input must end in a ParseException.
 */
package com.norsanor.ibo.anttasks.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SimpleXPathTest {

  /**
   * The node under each path step is the step's wrapper: ASTPathElement for the first step,
   * ASTPathTerminator for the last. The wrapper's first child is the navigation or selector node
   * carrying the data.
   */
  private static Node step(Node path, int i) {
    return path.jjtGetChild(i).jjtGetChild(0);
  }

  @Test
  void eachNavigationFormAndTheAttributeSelector() throws Exception {
    SimpleXPath parser = new SimpleXPath(new StringReader(""));
    // ReInit reuses the parser built on an empty reader. The string has one step of each form:
    // plain, indexed, name@value (stored with the attribute name id), name@attr='quoted value'
    // with a space inside, and a final @attribute selector.
    parser.ReInit(new StringReader("/project/body[1]/web-app@servlet/param@name='a b'/@version"));
    Node path = parser.Path();

    assertEquals(5, path.jjtGetNumChildren());
    assertInstanceOf(ASTPathElement.class, path.jjtGetChild(0));
    assertEquals("project", ((ASTSimpleNavigation) step(path, 0)).getPath());
    ASTIndexedNavigation indexed = (ASTIndexedNavigation) step(path, 1);
    assertEquals("body", indexed.getPath());
    assertEquals(1, indexed.getIndex());
    ASTConditionedNavigation byId = (ASTConditionedNavigation) step(path, 2);
    assertEquals("web-app", byId.getPath());
    assertEquals("id", byId.getAttributeName());
    assertEquals("servlet", byId.getCondition());
    ASTConditionedNavigation byName = (ASTConditionedNavigation) step(path, 3);
    assertEquals("name", byName.getAttributeName());
    assertEquals("a b", byName.getCondition());
    assertInstanceOf(ASTPathTerminator.class, path.jjtGetChild(4));
    assertEquals("version", ((ASTAttributeSelector) step(path, 4)).getAttributeName());
  }

  @Test
  void pcdataSelector() throws Exception {
    // Step names may hold non-ASCII letters, a leading underscore, dots and digits, and #PCDATA
    // ends the path.
    Node path = new SimpleXPath(new StringReader("/über/_x.1/#PCDATA")).Path();
    assertEquals("über", ((ASTSimpleNavigation) step(path, 0)).getPath());
    assertEquals("_x.1", ((ASTSimpleNavigation) step(path, 1)).getPath());
    assertInstanceOf(ASTPCDataSelector.class, step(path, 2));
  }

  @Test
  void syntaxAndLexicalErrorsAreParseExceptions() {
    // Four bad inputs: a missing leading slash, a step after #PCDATA, a non-numeric index and the
    // stray character $. All four must surface as ParseException, so the lexical error takes the
    // same form as the syntax errors.
    for (String xpath : new String[] {"project/name", "/project/#PCDATA/name", "/a[x]", "/a/b$"}) {
      assertThrows(ParseException.class, () -> new SimpleXPath(new StringReader(xpath)).Path(), xpath);
    }
  }
}
