package com.norsanor.exception.xml;

import com.norsanor.exception.ExceptionEntry;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one ExceptionEntry per exception element and puts it into the caller's map, keyed by its
 * id.
 */
public class SAXExceptionListHandler extends DefaultHandler
{
    private static final String NODE_EXCEPTIONCLASS = "exceptionclass";
    private static final String NODE_EXCEPTION = "exception";
    private static final String NODE_DESCRIPTION = "description";
    private static final String NODE_ACTIONTOTAKE = "actiontotake";
    private static final String NODE_GENERALMESSAGE = "generalmessage";
    private static final String ATTR_NODE_EXCEPTIONCLASS_PACKAGENAME = "package";    
    private static final String ATTR_NODE_EXCEPTIONCLASS_CLASSNAME = "classname";
    private static final String ATTR_NODE_EXCEPTIONCLASS_CONTEXT = "context";
    private static final String ATTR_NODE_EXCEPTION_ID = "id";    
    private String context;
    private Map entries;
    private ExceptionEntry exceptionEntry;
    private String currentData;

    public SAXExceptionListHandler(String context, Map entries)
    {
        this.context = context;
        this.entries = entries;
        currentData = "";
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        // Only an exceptionclass nested inside an exception has an entry to fill; one before the
        // first exception dereferences null.
        if("exceptionclass".equals(qName))
        {
            /* The content of the exception classname depends on area it is used in */
            /* We check for the context */ 
            if(context.equals(attributes.getValue(ATTR_NODE_EXCEPTIONCLASS_CONTEXT))) 
            {
                // StringBuffer appends a missing attribute as "null", giving names like
                // "null.Foo".
                String fullyQualifiedClassName = new StringBuffer().append(attributes.getValue(ATTR_NODE_EXCEPTIONCLASS_PACKAGENAME)).append(".")       
                                 .append(attributes.getValue(ATTR_NODE_EXCEPTIONCLASS_CLASSNAME)).toString();
                exceptionEntry.setClassName(fullyQualifiedClassName);
            }
        } else
        if("exception".equals(qName))
        {
            /* Each exception (not unlike menu options etc) have an id. We will use this to map exception and message we provide */
            exceptionEntry = new ExceptionEntry();
            exceptionEntry.setId(attributes.getValue(ATTR_NODE_EXCEPTION_ID));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        currentData = currentData.trim();
        if("actiontotake".equals(qName))
        {
            exceptionEntry.setActionToTake(currentData);
        } else
        if("description".equals(qName))
        {
            exceptionEntry.setDescription(currentData);
        } else
        if("generalmessage".equals(qName))
        {
            exceptionEntry.setGeneralMessage(currentData);
        } else
        if("exception".equals(qName))
        {
            // Map.put replaces an earlier entry with the same id, so the last duplicate wins.
            entries.put(exceptionEntry.getId(), exceptionEntry);
        }
        // Reset after every end tag so text from one element does not leak into the next field.
        currentData = "";
    }

    public void characters(char ch[], int start, int end) throws SAXException
    {
        // The third argument is a length, not an end index. Chunks are joined as they arrive and
        // the whole text is trimmed once at the end tag.
        String data = new String(ch, start, end);
        currentData = (new StringBuffer()).append(currentData).append(data).toString();
    }

}
