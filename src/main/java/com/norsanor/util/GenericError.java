package com.norsanor.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
* Generic base class for error classes that can wrap a nested throwable.
*/
public abstract class GenericError extends Error implements NestingException {

  /**
   * Construct a GenericError object based on the message passed in
   */
  public GenericError(String msg) {
    this(msg, null);
  }

  /**
   * Construct a GenericError object based on the message and
   * throwable cause passed in
   */
  public GenericError(String msg, Throwable nested) {
    super(msg);
    nestedThrowable = nested;
  }

  /**
   * Return the Throwable (if any) that this Error wraps
   */
  public Throwable getNestedThrowable() {
    return (nestedThrowable);
  }

  /**
    * Prints the composite message to the specified stream.
    *
    * @param ps The <code>PrintStream</code> to use for output
    */
  public void printStackTrace(PrintStream ps) {
    synchronized(ps) {
      if(nestedThrowable == null)
        super.printStackTrace(ps);
      else {
        ps.println(getClass().getName() + ": " + this.getMessage());
        ps.println("\nNested Throwable: ");
        nestedThrowable.printStackTrace(ps);
      }
    }
  }

  /**
    * Prints the composite message to the specified writer.
    *
    * @param pw The <code>PrintWriter</code> to use for output
    */
  public void printStackTrace(PrintWriter pw) {
    synchronized(pw) {
      if(nestedThrowable == null)
        super.printStackTrace(pw);
      else {
        pw.println(getClass().getName() + ": " + this.getMessage());
        pw.println("\nNested Throwable: ");
        nestedThrowable.printStackTrace(pw);
      }
    }
  }

  /**
    * Returns a description of this Throwable object, including the
    * nested throwable if there is one.
    *
    * @return  the description of this Throwable object.
    */
  public String toString() {
    if(nestedThrowable == null)
      return super.toString();
    else
      return getClass().getName() + ": " + this.getMessage() +
          "\nNested Throwable: " + nestedThrowable.toString();
  }

  private Throwable nestedThrowable;
}
