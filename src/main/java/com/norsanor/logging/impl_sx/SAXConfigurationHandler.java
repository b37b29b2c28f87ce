/*
 * Turns SAX events from a logging configuration document into a ConfigurationImpl tree. Each start
 * and end tag is routed by its qualified name to one of six inner ElementHandler objects
 * registered in init; any other name raises a SAXException. The handlers share m_current, the
 * object that child elements attach to, and m_graph, the stack that saves the enclosing object on
 * each start tag and restores it on each end tag. Character data gathers in m_currentData until
 * the next end tag consumes and clears it. getConfiguration returns the result once the parser has
 * finished.
 */
package com.norsanor.logging.impl_sx;

import com.norsanor.logging.conf.Debug;
import com.norsanor.logging.conf.Device;
import com.norsanor.logging.conf.Domain;
import com.norsanor.logging.conf.LoggingConfiguration;
import com.norsanor.logging.impl.ConfigurationImpl;
import com.norsanor.logging.impl.DebugImpl;
import com.norsanor.logging.impl.DeviceImpl;
import com.norsanor.logging.impl.DomainImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXConfigurationHandler extends DefaultHandler
{
    public SAXConfigurationHandler()
    {
        init();
    }

    public void characters(char ach[], int start, int end) throws SAXException
    {
        // SAX passes a length as the third argument, so this copies exactly the reported chunk.
        // Chunks are appended untrimmed. The joined text is trimmed where it is stored.
        String data = new String(ach, start, end);
        // Text is not cleared on start tags, so whitespace written after the previous end tag
        // stays in front of an element's own text, for example "\n  /log4j.xml" rather than
        // "/log4j.xml".
        if (m_currentData != null)
            m_currentData = (new StringBuffer()).append(m_currentData).append(
                    data).toString();
        else
            m_currentData = data;
    }

    /**
     * The enclosing object is restored before the handler runs, so a handler's endElement sees its
     * parent in m_current, while uc holds the object the element itself worked on.
     */
    public void endElement(String ns, String localName, String rawName)
            throws SAXException
    {
        Object uc = m_current;
        // The root element pushes nothing because m_current starts null, so at its end the stack
        // is empty and m_current keeps the configuration.
        if (m_graph.size() > 0)
            m_current = m_graph.pop();
        ElementHandler h = (ElementHandler) m_handlers.get(rawName);
        if (h != null)
        {
            h.endElement(rawName, uc, m_currentData);
            // Clearing here means the next end tag only sees text written after this one.
            m_currentData = null;
        } else
        {
            throw getElementNameUnknownException(rawName);
        }
    }

    /**
     * A document that never reaches a logging start tag leaves this configuration with its
     * defaults: disabled, with no domains, devices or debug section.
     */
    public LoggingConfiguration getConfiguration()
    {
        return m_cfg;
    }

    /**
     * For example, an element foo yields the message "Unknown or unexpected element: name=foo".
     */
    private SAXException getElementNameUnknownException(String name)
            throws SAXException
    {
        return new SAXException((new StringBuffer()).append(
                "Unknown or unexpected element: name=").append(name).toString());
    }

    /**
     * StringBuffer appends null as "null", so a debug element used as the root gives "Element null
     * has no child with name debug".
     */
    private SAXException getWrongElementOrderException(Object current,
            String name) throws SAXException
    {
        if (current instanceof ElementHandler)
        {
            String nodeName = ((ElementHandler) current).getName();
            return new SAXException(
                    (new StringBuffer()).append("Element ").append(nodeName)
                            .append(" has no child with name ").append(name)
                            .toString());
        } else
        {
            return new SAXException(
                    (new StringBuffer()).append("Element ").append(current)
                            .append(" has no child with name ").append(name)
                            .toString());
        }
    }

    /**
     * Always replaces the configuration, but builds the handler map only once per instance; the
     * synchronized block stops two threads that call init from both building it. The stack, the
     * current object and the collected text are not reset here.
     */
    public void init()
    {
        m_cfg = new ConfigurationImpl();
        synchronized (this)
        {
            if (m_handlers == null)
            {
                m_handlers = new HashMap();
                m_handlers.put(N_LOGGING, new ELoggingHandler());
                m_handlers.put(N_LOG4J_CONFIGURATION, new ELog4JConfigHandler());
                m_handlers.put(N_DOMAIN, new EDomainHandler());
                m_handlers.put(N_DEBUG, new EDebugHandler());
                m_handlers.put(N_DEVICE, new EDeviceHandler());
                m_handlers.put(N_PROPERTY, new EPropertyHandler());
            }
        }
    }

    /**
     * The enclosing object is saved before the handler replaces m_current; the push also happens
     * for an unknown name, which then throws.
     */
    public void startElement(String ns, String localName, String rawName,
            Attributes attr) throws SAXException
    {
        if (m_current != null)
            m_graph.push(m_current);
        // The lookup uses the qualified name, so a prefixed tag such as x:domain matches no
        // handler.
        ElementHandler h = (ElementHandler) m_handlers.get(rawName);
        if (h != null)
            h.startElement(rawName, attr);
        else
            throw getElementNameUnknownException(rawName);
    }

    private static final String N_LOGGING = "logging";
    private static final String N_ENABLED = "enabled";
    private static final String N_DEBUG = "debug";
    private static final String N_DOMAIN = "domain";
    private static final String N_DEVICE = "device";
    private static final String N_PROPERTY = "property";
    private static final String N_LOG4J_CONFIGURATION = "log4j-configuration";
    private static final String N_NAME = "name";
    private static final String N_ROOT = "root";
    private static final String N_TYPE = "type";
    private LoggingConfiguration m_cfg;
    // objects of the enclosing elements, restored when an element ends
    private Stack m_graph = new Stack();
    private Map m_handlers;
    private String m_currentData;
    /**
     * The object the next child element attaches to: null before the root, then the configuration,
     * a Debug, a Device, or a plain Object that accepts no children.
     */
    private Object m_current;

    /**
     * Valid only directly under logging. The new Debug is set on the configuration and becomes
     * m_current, so nested domain elements land in it rather than in the configuration's own list.
     * A second debug element replaces the first.
     */
    private class EDebugHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
        }

        public String getName()
        {
            return N_DEBUG;
        }

        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            Debug debug = new DebugImpl();
            if (m_current instanceof LoggingConfiguration)
            {
                ((LoggingConfiguration) m_current).setDebug(debug);
                m_current = debug;
            } else
            {
                throw getWrongElementOrderException(m_current, rawName);
            }
        }

        private EDebugHandler()
        {
        }

    }

    private class EPropertyHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
        }

        public String getName()
        {
            return N_PROPERTY;
        }

        /**
         * A missing key or value attribute gives null, which the device's Properties table rejects
         * with a NullPointerException.
         */
        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            String key = attr.getValue("key");
            String value = attr.getValue("value");
            if (m_current instanceof Device)
            {
                ((Device) m_current).addProperty(key, value);
                // A plain Object as parent makes any element nested inside a property fail the
                // order check.
                m_current = new Object();
            } else
            {
                throw getWrongElementOrderException(m_current, rawName);
            }
        }

        private EPropertyHandler()
        {
        }

    }

    private class ELog4JConfigHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
            // By now endElement has popped the stack, so this checks the parent: the resource is
            // set only when the element sits directly under logging, and otherwise it throws. For
            // example, text "  /log4j.xml \n" is stored as "/log4j.xml"; null is stored only when
            // no text at all arrived since the last end tag.
            if (m_current instanceof LoggingConfiguration)
                ((LoggingConfiguration) m_current)
                        .setExternalConfigurationResource(m_currentData != null ? m_currentData.trim() : null);
            else
                throw getWrongElementOrderException(m_current, rawName);
        }

        public String getName()
        {
            return N_LOG4J_CONFIGURATION;
        }

        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            // No position check is made at the start; m_current becomes a plain Object so that
            // child elements are refused, and the placement is checked at the end.
            m_current = new Object();
        }

        private ELog4JConfigHandler()
        {
        }

    }

    private class EDeviceHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
        }

        public String getName()
        {
            return N_DEVICE;
        }

        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            // The type attribute keys the device in the configuration, so a later device with the
            // same type replaces this one; a missing type gives a null key.
            Device device = new DeviceImpl(attr.getValue(N_TYPE));
            if (m_current instanceof LoggingConfiguration)
            {
                ((LoggingConfiguration) m_current).addDevice(device);
                // Becoming m_current lets nested property elements go to this device.
                m_current = device;
            } else
            {
                throw getWrongElementOrderException(m_current, rawName);
            }
        }

        private EDeviceHandler()
        {
        }

    }

    private class EDomainHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
        }

        public String getName()
        {
            return N_DOMAIN;
        }

        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            // Name and root come from attributes, and either may be null when absent. Under
            // logging the domain joins the configuration's list, under debug it joins the Debug's
            // list; in both, a repeated name replaces the earlier domain.
            Domain domain = new DomainImpl(attr.getValue(N_NAME));
            domain.setRoot(attr.getValue(N_ROOT));
            if (m_current instanceof LoggingConfiguration)
                ((LoggingConfiguration) m_current).addDomain(domain);
            else if (m_current instanceof Debug)
                ((Debug) m_current).addDomain(domain);
            else
                throw getWrongElementOrderException(m_current, rawName);
            // Domains take no children, so a plain Object becomes the parent.
            m_current = new Object();
        }

        private EDomainHandler()
        {
        }

    }

    private class ELoggingHandler implements ElementHandler
    {
        public void endElement(String rawName, Object rawObject, String data)
                throws SAXException
        {
        }

        public String getName()
        {
            return N_LOGGING;
        }

        public void startElement(String rawName, Attributes attr)
                throws SAXException
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so enabled="yes"
            // gives false; a missing or empty attribute leaves the current value, which is false
            // by default.
            String enabled = attr.getValue("enabled");
            if (enabled != null && enabled.length() > 0)
                m_cfg.setEnabled(Boolean.valueOf(enabled).booleanValue());
            // Sets m_current to the configuration whatever came before, which is how debug,
            // device, domain and log4j-configuration get their parent.
            m_current = m_cfg;
        }

        private ELoggingHandler()
        {
        }

    }

}
