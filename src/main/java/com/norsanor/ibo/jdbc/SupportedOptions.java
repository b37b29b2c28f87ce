/*
 * Builds a list of JDO option name strings, and each new instance holds the same nineteen entries
 * in constructor order.
 */
package com.norsanor.ibo.jdbc;

import java.util.ArrayList;

/**
 * Extending the raw ArrayList leaves the list open to later adds and removals, so only its
 * starting content is fixed.
 */
public final class SupportedOptions extends ArrayList
{
  private static final long serialVersionUID = -766557537736688749L;

  public SupportedOptions()
  {
    add("javax.jdo.option.TransientTransactional");
    add("javax.jdo.option.NontransactionalRead");
    add("javax.jdo.option.NontransactionalWrite");
    add("javax.jdo.option.RetainValues");
    add("javax.jdo.option.Optimistic");
    add("javax.jdo.option.ApplicationIdentity");
    add("javax.jdo.option.DatastoreIdentity");
    add("javax.jdo.option.ArrayList");
    add("javax.jdo.option.HashMap");
    add("javax.jdo.option.Hashtable");
    add("javax.jdo.option.LinkedList");
    add("javax.jdo.option.TreeMap");
    add("javax.jdo.option.TreeSet");
    add("javax.jdo.option.Vector");
    add("javax.jdo.option.Map");
    add("javax.jdo.option.List");
    add("javax.jdo.option.Array");
    add("javax.jdo.option.NullCollection");
    // This entry uses the javax.jdo.query prefix instead of javax.jdo.option, because it names a
    // query language rather than an optional feature.
    add("javax.jdo.query.JDOQL");
  }
}
