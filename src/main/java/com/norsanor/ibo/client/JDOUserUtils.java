/*
 * Walks an exception and, for JDO exceptions, their nested exceptions recursively, either printing
 * every stack trace or gathering the distinct error codes found.
 */
package com.norsanor.ibo.client;

import com.norsanor.exception.ExceptionHelper;
import com.norsanor.exception.IBOExceptionExtension;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.jdo.JDOException;

public class JDOUserUtils {
  public static void printExceptionGraph(Throwable t) {
    // The PrintWriter is created with auto-flush on, so each println reaches System.err at once.
    printExceptionGraph(t, new PrintWriter(System.err, true));
  }

  public static void printExceptionGraph(Throwable t, PrintWriter out) {
    t.printStackTrace(out);

    if (t instanceof JDOException) {
      // Only JDOException nesting is followed here; a plain cause chain on other throwables is not
      // walked.
      Throwable[] nested = ( (JDOException) t).getNestedExceptions();
      if (nested != null) {
        for (int i = 0; i < nested.length; i++) {
          out.println("*** Nested Exception: ***");
          printExceptionGraph(nested[i], out);
        }
      }
    }
  }

  public static int[] collectAllErrorCodes(Throwable t) {
    // The set keeps each code once, so repeats across the tree collapse. The array follows the
    // HashSet's iteration order, not the order in which codes were found.
    Set codeSet = new HashSet();
    collectAllErrorCodes0(t, codeSet);
    int[] result = new int[codeSet.size()];
    Iterator it = codeSet.iterator();
    int i = 0;
    while (it.hasNext()) {
      result[i] = ( (Integer) it.next()).intValue();
      i++;
    }
    return result;
  }

  private static void collectAllErrorCodes0(Throwable t, Set codeSet) {

    // A throwable without the IBO extension adds no code; if none in the tree has it, the result
    // is an empty array.
    if (t instanceof IBOExceptionExtension) {
      codeSet.add(new Integer(ExceptionHelper.getExceptionCode( (IBOExceptionExtension) t)));
    }

    if (t instanceof JDOException) {
      Throwable[] nested = ( (JDOException) t).getNestedExceptions();
      if (nested != null) {
        for (int i = 0; i < nested.length; i++) {
          collectAllErrorCodes0(nested[i], codeSet);
        }
      }
    }
  }
}
