/*
 * Numeric ids for each parse tree node kind, with jjtNodeName giving the display name at the same
 * index; ASTExpression compares node ids against these.
 */
package com.norsanor.parser.jdoql.v1_0;

public interface JDOQLParserTreeConstants
{
  public int JJTCOMPILATIONUNIT = 0;
  public int JJTVOID = 1;
  public int JJTTHIS = 2;
  public int JJTSUBEXPRESSION = 3;
  public int JJTEMBEDDEDSQL = 4;
  public int JJTFIELDACCESSORMETHODINVOCATION = 5;
  public int JJTARGUMENTLIST = 6;
  public int JJTEXPRESSION = 7;
  public int JJTCASTEXPRESSION = 8;
  public int JJTLITERAL = 9;


  /**
   * Indexed by the ids above, so the order of the entries must match them.
   */
  public String[] jjtNodeName = {
    "CompilationUnit",
    "void",
    "This",
    "SubExpression",
    "EmbeddedSQL",
    "FieldAccessOrMethodInvocation",
    "ArgumentList",
    "Expression",
    "CastExpression",
    "Literal",
  };
}
