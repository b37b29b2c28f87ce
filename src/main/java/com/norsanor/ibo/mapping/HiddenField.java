/*
 * Fixed negative field number codes for hidden fields: -1 type info, -2 lock, -3 key, -8 managed.
 */
package com.norsanor.ibo.mapping;

public class HiddenField
{
  private final static int[] HIDDEN_CONSTANTS = new int[]
  {-1, -2, -3, -8};

  public final static int TYPE_INFO = HIDDEN_CONSTANTS[0],
                          LOCK = HIDDEN_CONSTANTS[1],
                          KEY = HIDDEN_CONSTANTS[2],
                          MANAGED = HIDDEN_CONSTANTS[3];
}
