package com.norsanor.ibo.metadata.jdo.parser.impl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the errors and warnings the parser reports during one parse.
 * The builder keeps one handler for all its parses, so reading the
 * collected errors or warnings also clears them.
 */

class JDOErrorHandler implements ErrorHandler
{
    /**
     * Validation errors; they do not stop the parse.
     */
    private List errors = new ArrayList();

    /**
     * Warnings of the parser.
     */
    private List warnings = new ArrayList();

    /**
     * @see org.xml.sax.ErrorHandler#warning(SAXParseException)
     */
    public void warning ( SAXParseException exception )
    {
        warnings.add ( exception );
    }

    /**
     * @see org.xml.sax.ErrorHandler#error(SAXParseException)
     */
    public void error ( SAXParseException exception )
    {
        errors.add ( exception );
    }

    /**
     * A fatal error ends the parse with the exception. The errors and
     * warnings of that parse are dropped, so the next parse starts clean.
     *
     * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
     */
    public void fatalError ( SAXParseException exception )
    throws SAXException
    {
        errors.clear ( );
        warnings.clear ( );
        throw exception;
    }

    /**
     * Returns the errors collected since the last call and clears them.
     */
    public List retrieveMessages ( )
    {
        List result = errors;
        errors = new ArrayList();
        return result;
    }

    /**
     * Returns the warnings collected since the last call and clears them.
     */
    public List retrieveWarnings ( )
    {
        List result = warnings;
        warnings = new ArrayList();
        return result;
    }
}
