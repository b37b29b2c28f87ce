package com.norsanor.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Collects the warnings, errors and fatal errors of a parse as SAXParseExceptions. Nothing is
 * thrown, so the parser goes on as far as it can; the caller checks the lists afterwards and calls
 * clear before the next parse.
 */
public class ParserErrorHandler implements ErrorHandler {

   private List warnings = new ArrayList();
   private List errors = new ArrayList();
   private List fatalErrors = new ArrayList();

   public void warning(SAXParseException exception) {
      warnings.add(exception);
   }

   public void error(SAXParseException exception) {
      errors.add(exception);
   }

   public void fatalError(SAXParseException exception) {
      fatalErrors.add(exception);
   }

   public void clear() {
      warnings.clear();
      errors.clear();
      fatalErrors.clear();
   }

   public List getWarnings() {
      return warnings;
   }

   public List getErrors() {
      return errors;
   }

   public List getFatalErrors() {
      return fatalErrors;
   }
}
