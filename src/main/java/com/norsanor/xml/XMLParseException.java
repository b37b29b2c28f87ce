/*
 * Carries the warnings, errors and fatal errors an XML parse produced, alongside the message and
 * an optional cause. The list constructor copies all three lists; the getters hand back an empty
 * list in place of an unset one.
 */
package com.norsanor.xml;

import com.norsanor.util.GenericException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XMLParseException extends GenericException {

   /**
    * The message-only constructors leave all three lists null, which the getters and toString
    * check for.
    */
   private List warnings;
   private List errors;
   private List fatalErrors;

   public XMLParseException(String msg) {
      this(msg, null);
   }

   public XMLParseException(String msg, Throwable nestedThrowable) {
      super(msg, nestedThrowable);
   }

   /**
    * The copies mean later changes to the caller's lists don't show here; a null argument makes
    * the ArrayList copy throw NullPointerException.
    */
   public XMLParseException(String msg, List warnings, List errors, List fatalErrors) {
      super(msg);
      this.warnings = new ArrayList(warnings);
      this.errors = new ArrayList(errors);
      this.fatalErrors = new ArrayList(fatalErrors);
   }

   public List getWarnings() {
      if (this.warnings != null)
         return this.warnings;
      else
         return Collections.EMPTY_LIST;
   }

   public List getErrors() {
      if (this.errors != null)
         return this.errors;
      else
         return Collections.EMPTY_LIST;
   }

   public List getFatalErrors() {
      if (this.fatalErrors != null)
         return this.fatalErrors;
      else
         return Collections.EMPTY_LIST;
   }

   /**
    * Each non-empty list adds a heading and one line per entry, in the order warnings, errors,
    * fatal errors.
    */
   public String toString() {
      String s = super.toString();
      if (this.warnings != null && this.warnings.size() > 0) {
         s += "\nWarnings:";
         for (int i = 0; i < this.warnings.size(); i++) {
            s += "\n" + this.warnings.get(i);
         }
      }
      if (this.errors != null && this.errors.size() > 0) {
         s += "\nErrors:";
         for (int i = 0; i < this.errors.size(); i++) {
            s += "\n" + this.errors.get(i);
         }
      }
      if (this.fatalErrors != null && this.fatalErrors.size() > 0) {
         s += "\nFatal errors:";
         for (int i = 0; i < this.fatalErrors.size(); i++) {
            s += "\n" + this.fatalErrors.get(i);
         }
      }
      return s;
   }

}
