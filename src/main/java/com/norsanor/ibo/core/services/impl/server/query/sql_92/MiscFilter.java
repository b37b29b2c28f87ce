package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

/**
 * <h4>Description</h4>
 * <p>
 * will hold miscellaneous content to be rendered within the filter expression.
 *  currently used for handling navigations which are by default excluded from 
 *  querie's filter part. (e.g.navigations used by ordering only)
 * </p>
 */
public class MiscFilter implements Filter {

  private String m_value;

  public MiscFilter(String value) {
    init(value);
  }

  /**
   * With parenthesis, "a = 1" is stored as "( a = 1 )". Without it, the value is stored exactly as
   * given.
   */
  public MiscFilter(String value, boolean withParenthesis) {
    if (withParenthesis)
      init("( " + value + " )");
    else
      init(value);
  }

  private void init(String v) {
    this.m_value = v;
  }

  public String toSQL() {
    return this.m_value;
  }

  /**
   * Indents by one space per level.
   */
  public void dump(PrintStream pw, int level) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < level; i++) {
      sb.append(" ");
    }
    sb.append("MiscFilter [").append(m_value).append("]");
    pw.println(sb.toString());

  }

}
