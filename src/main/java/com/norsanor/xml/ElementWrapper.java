package com.norsanor.xml;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Typed wrapper over a DOM element. Subclasses decide in createChildElementWrapper which child
 * elements get which wrapper class; the child wrappers are made fresh on every call, in document
 * order, so a wrapper is matched to its element and not by identity.
 */
public class ElementWrapper
{
    /** The wrapper of the parent element, null for a root. */
    private ElementWrapper parentWrapper;

    /** The wrapped element. */
    private Element element;

    /**
     * Wraps the element. An element that has no parent node yet is put into the parent
     * wrapper's element (see insertNewChild), so a wrapper made for a freshly created element puts it in the tree.
     *
     * @param parentWrapper wrapper of the parent element, null for a root
     * @param element the element to wrap
     */
    public ElementWrapper(ElementWrapper parentWrapper, Element element)
    {
        this.parentWrapper = parentWrapper;
        this.element = element;
        if (parentWrapper != null && element.getParentNode() == null)
            parentWrapper.insertNewChild(element);
    }

    /**
     * Puts a new child element, of which no sibling has the same name, into this element. The
     * default appends it; a subclass whose document type orders the children places it.
     *
     * @param child the new element
     */
    protected void insertNewChild(Element child)
    {
        element.appendChild(child);
    }

    public Element getElement()
    {
        return element;
    }

    public ElementWrapper getParentWrapper()
    {
        return parentWrapper;
    }

    /**
     * Makes the wrapper for a child element. The default wraps nothing.
     *
     * @param childElement the child element
     * @return the wrapper, or <code>null</code> if the element is not wrapped
     */
    protected ElementWrapper createChildElementWrapper(Element childElement)
    {
        return null;
    }

    /**
     * Returns the wrappers of all wrapped child elements in document order.
     */
    public ElementWrapper[] getChildWrappers()
    {
        final List result = new ArrayList();
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                final ElementWrapper wrapper = createChildElementWrapper((Element) child);
                if (wrapper != null)
                    result.add(wrapper);
            }
        }
        return (ElementWrapper[]) result.toArray(new ElementWrapper[result.size()]);
    }

    /**
     * Returns the child wrappers that are instances of the given class, in document order. The
     * array's component type is that class, so it can be cast to an array of it.
     *
     * @param wrapperClass the wrapper class
     * @return the wrappers, a zero length array if none
     */
    public ElementWrapper[] getChildWrappersByClass(Class wrapperClass)
    {
        final ElementWrapper[] children = getChildWrappers();
        final List result = new ArrayList(children.length);
        for (int i = 0; i < children.length; i++)
            if (wrapperClass.isInstance(children[i]))
                result.add(children[i]);
        return (ElementWrapper[]) result.toArray((Object[]) Array.newInstance(wrapperClass, result.size()));
    }

    /**
     * Returns the one child wrapper of the given class.
     *
     * @param wrapperClass the wrapper class
     * @return the wrapper, or <code>null</code> if there is none
     * @throws XMLException if there is more than one
     */
    public ElementWrapper getChildWrapperByClass(Class wrapperClass) throws XMLException
    {
        final ElementWrapper[] children = getChildWrappersByClass(wrapperClass);
        if (children.length > 1)
            throw new XMLException("Element " + element.getNodeName() + " has " + children.length
                + " children of " + wrapperClass.getName() + ", expected one");
        return (children.length == 0) ? null : children[0];
    }

    /**
     * Appends a new child element with the given name and returns its wrapper.
     *
     * @param elementName name of the new element
     * @return the wrapper from createChildElementWrapper
     */
    public ElementWrapper addChildWrapper(String elementName)
    {
        final Element child = element.getOwnerDocument().createElement(elementName);
        element.appendChild(child);
        return createChildElementWrapper(child);
    }

    /**
     * Inserts a new child element with the given name and returns its wrapper. With
     * <code>afterSameNamed</code> the element goes after the last child of the same name, so
     * elements of a kind stay together; with no such child, or without the flag, insertNewChild
     * places it.
     *
     * @param elementName name of the new element
     * @param afterSameNamed whether to place it after existing children of that name
     * @return the wrapper from createChildElementWrapper
     */
    public ElementWrapper insertChildWrapper(String elementName, boolean afterSameNamed)
    {
        final Element child = element.getOwnerDocument().createElement(elementName);
        Node sameNamed = null;
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            final Node node = children.item(i);
            if (afterSameNamed && node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(elementName))
                sameNamed = node;
        }
        if (sameNamed != null)
            element.insertBefore(child, sameNamed.getNextSibling());
        else
            insertNewChild(child);
        return createChildElementWrapper(child);
    }

    /**
     * Removes the element of the given wrapper from this element.
     *
     * @param childWrapper the child's wrapper
     * @return <code>true</code> if it was a child of this element
     */
    public boolean removeChildWrapper(ElementWrapper childWrapper)
    {
        final Element child = childWrapper.getElement();
        if (child.getParentNode() != element)
            return false;
        element.removeChild(child);
        return true;
    }

    //#region Attributes

    /**
     * @return the value, or <code>null</code> if the attribute is absent
     */
    public String getAttributeValue(String name)
    {
        return getAttributeValue(name, null);
    }

    /**
     * @return the value, or <code>defaultValue</code> if the attribute is absent
     */
    public String getAttributeValue(String name, String defaultValue)
    {
        final Attr attr = element.getAttributeNode(name);
        return (attr == null) ? defaultValue : attr.getValue();
    }

    /**
     * Sets the attribute; <code>null</code> removes it.
     */
    public void setAttributeValue(String name, String value)
    {
        if (value == null)
            removeAttribute(name);
        else
            element.setAttribute(name, value);
    }

    /**
     * @return whether the attribute is present, whether set or given as a DTD default
     */
    public boolean hasAttribute(String name)
    {
        return element.getAttributeNode(name) != null;
    }

    /**
     * @return whether the attribute is set in the document, not only given as a DTD default
     */
    public boolean isAttributeSpecified(String name)
    {
        final Attr attr = element.getAttributeNode(name);
        return attr != null && attr.getSpecified();
    }

    public void removeAttribute(String name)
    {
        if (element.getAttributeNode(name) != null)
            element.removeAttribute(name);
    }

    /**
     * @return the value "true" or "false" (any case), else <code>defaultValue</code>
     */
    public boolean getBooleanAttribute(String name, boolean defaultValue)
    {
        final Boolean value = getBooleanObjectAttribute(name, null);
        return (value == null) ? defaultValue : value.booleanValue();
    }

    /**
     * @return the value "true" or "false" (any case), else <code>defaultValue</code>
     */
    public Boolean getBooleanObjectAttribute(String name, Boolean defaultValue)
    {
        final String value = getAttributeValue(name);
        if ("true".equalsIgnoreCase(value))
            return Boolean.TRUE;
        if ("false".equalsIgnoreCase(value))
            return Boolean.FALSE;
        return defaultValue;
    }

    /**
     * Sets "true" or "false"; <code>null</code> removes the attribute.
     */
    public void setBooleanObjectAttribute(String name, Boolean value)
    {
        setAttributeValue(name, (value == null) ? null : value.toString());
    }

    /**
     * @return the decimal value, or <code>defaultValue</code> if absent or not a number
     */
    public int getIntAttribute(String name, int defaultValue)
    {
        final String value = getAttributeValue(name);
        if (value == null)
            return defaultValue;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    public void setIntAttribute(String name, int value)
    {
        setAttributeValue(name, Integer.toString(value));
    }

    //#endregion Attributes
}
