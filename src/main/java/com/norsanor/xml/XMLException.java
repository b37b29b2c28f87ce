package com.norsanor.xml;

import com.norsanor.util.GenericException;

/**
 * Error of the XML wrapper classes, e.g. an element that holds more than one child where one is
 * expected.
 */
public class XMLException extends GenericException {

   public XMLException(String msg) {
      this(msg, null);
   }

   public XMLException(String msg, Throwable nestedThrowable) {
      super(msg, nestedThrowable);
   }
}
