/*
 * Maps short inheritance provider ids to provider class names through a static table that is
 * filled once when the class loads.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InheritanceUtilities
{
  public static final String DEFAULT_PROVIDER_NAME= "default";

  /**
   * Returns the registered ids, currently "default" and "classname", in the map's iteration order,
   * which is unspecified.
   */
  public static String[] getProviderNames() {
    final Set keySet= getProviderMapping().keySet();
    return ( String[]) keySet.toArray( new String[ keySet.size()]);
  }
  
  /**
   * A null id gives the default class. Known ids are matched case-insensitively: for example
   * "ClassName" is lowercased to "classname" and mapped. Unknown ids are returned unchanged, with
   * their original case.
   */
  public static String getProviderClassName( String anId) {
    if( anId==null) {
      return ( String) getProviderMapping().get( DEFAULT_PROVIDER_NAME);
    }
    final String qname= ( String) getProviderMapping().get( anId.toLowerCase());
    if( qname!=null) { return qname; }
    return anId;
  }
  
  // STATIC
  private static Map providerMapping;
  static {
    providerMapping= new HashMap();
    providerMapping.put( DEFAULT_PROVIDER_NAME, "com.norsanor.ibo.mapping.jdbc.impl.ClassNameInheritanceClassProvider");
    providerMapping.put( "classname", "com.norsanor.ibo.mapping.jdbc.impl.ClassNameInheritanceClassProvider");
  }
  private static Map getProviderMapping() {
    return providerMapping;
  }
}
