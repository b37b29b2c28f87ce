package com.norsanor.storage;

import com.norsanor.xml.ElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Wraps a DOM element named "node", with its name in "name". Child "node" elements are child
 * nodes, and child "entry" elements carry "key" and "value" attributes.
 */
public class XMLNode extends ElementWrapper implements Node
{
    //#region Constants

    /** Element for a node. */
    public static final String NODE_ELEMENT = "node";

    /** Attribute for the name of the node. */
    public static final String NAME_ATTRIBUTE = "name";

    /** Element for an entry. */
    public static final String ENTRY_ELEMENT = "entry";

    /** Attribute for an entries key. */
    public static final String KEY_ATTRIBUTE = "key";

    /** Attribute for an entries value. */
    public static final String VALUE_ATTRIBUTE = "value";

    //#endregion Constants

    //#region Internal Classes

    public static class XMLEntry extends ElementWrapper
    {

        /**
         * {@inheritDoc}
         *
         * @param childElement
         * @return
         */
        @Override
        protected ElementWrapper createChildElementWrapper(Element childElement)
        {
            // Children of an entry element are never wrapped.
            return null;
        }

        /**
         * Initialize this instance.
         *
         * @param parentWrapper
         * @param element
         */
        XMLEntry(XMLNode parentWrapper, Element element)
        {
            super(parentWrapper, element);
        }
    }

    //#endregion Internal Classes

    //#region Init

    /**
     * Initialize this instance..
     *
     * @param parentWrapper
     * @param element
     */
    XMLNode(XMLNode parentWrapper, Element element)
    {
        super(parentWrapper, element);
    }

    //#endregion Init

    //#region Node

    /**
     * {@inheritDoc}
     *
     * @param name
     */
    public void setName(final String name)
    {
        setAttributeValue(NAME_ATTRIBUTE, name);
    }

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public String getName()
    {
        return getAttributeValue(NAME_ATTRIBUTE);
    }

    //#endregion Node

    //#region Tree

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public Node getParentNode()
    {
        // The constructor only takes an XMLNode parent, so the cast holds. A root has a null
        // parent and returns null.
        return (XMLNode) getParentWrapper();
    }

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public boolean hasChildNodes()
    {
        // Only "node" children count; entries do not.
        final XMLNode[] nodes = (XMLNode[]) getChildWrappersByClass(XMLNode.class);
        return (nodes.length != 0);
    }

    /**
     * {@inheritDoc}
     *
     * @param name
     * @return
     */
    public Node getChildNode(final String name)
    {
        final XMLNode[] nodes = (XMLNode[]) getChildWrappersByClass(XMLNode.class);
        // Returns the first match in document order. A null name throws NullPointerException.
        for(int i = 0; i < nodes.length; i++)
            if (name.equals(nodes[i].getName()))
                return nodes[i];
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @param name
     * @return
     */
    public Node[] getChildNodes(final String name)
    {
        final XMLNode[] nodes = (XMLNode[]) getChildWrappersByClass(XMLNode.class);
        // Keeps document order. The result is a zero-length array when nothing matches, never
        // null.
        final List resultList = new ArrayList(nodes.length);
        for(int i = 0; i < nodes.length; i++)
            if (name.equals(nodes[i].getName()))
                resultList.add(nodes[i]);
        return (Node[]) resultList.toArray(new Node[resultList.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public Node[] getChildNodes()
    {
        return (XMLNode[]) getChildWrappersByClass(XMLNode.class);
    }

    /**
     * {@inheritDoc}
     *
     * @param name
     * @return
     */
    public Node addNode(final String name)
    {
        // The cast relies on "node" elements being wrapped as XMLNode.
        final XMLNode node = (XMLNode) addChildWrapper(NODE_ELEMENT);
        node.setName(name);
        return node;
    }

    /**
     * {@inheritDoc}
     *
     * @param node
     * @return
     */
    public Node addNode(final Node node)
    {
        // Copies the name, the entries, then the children recursively. Only Node methods are used
        // on the source.
        final Node newNode = addNode(node.getName());
        newNode.putAll(node);
        if (hasChildNodes())
            newNode.addNodes(node.getChildNodes());
        return newNode;
    }

    /**
     * {@inheritDoc}
     *
     * @param nodes
     */
    public void addNodes(final Node[] nodes)
    {
        for(int i = 0; i < nodes.length; i++)
            addNode(nodes[i]);
    }

    /**
     * {@inheritDoc}
     *
     * @param node
     * @return
     */
    public boolean removeNode(final Node node)
    {
        // Any Node that is not an XMLNode throws ClassCastException.
        final XMLNode treeNode = (XMLNode) node;
        return removeChildWrapper(treeNode);
    }

    //#endregion Tree

    //#region Entries

    /**
     * Return all keys in this group.
     * @return Array with keys in this group. The array may be zero length,
     *         but never <code>null</code>.
     */
    public String[] getKeys()
    {
        // An entry without a key attribute gives a null element in the array.
        final XMLEntry[] wrappers = (XMLEntry[]) getChildWrappersByClass(XMLEntry.class);
        final String[] keys = new String[wrappers.length];
        for(int i = 0; i < wrappers.length; i++)
            keys[i] = wrappers[i].getAttributeValue(KEY_ATTRIBUTE, null);
        return keys;
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @return
     */
    public boolean hasValue(final String key)
    {
        final XMLEntry entry = getEntry(key);
        // False when the entry exists but has no value attribute.
        return (entry != null && entry.hasAttribute(VALUE_ATTRIBUTE));
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @return
     */
    public boolean removeValue(final String key)
    {
        final XMLEntry wrapper = getEntry(key);
        if (wrapper != null)
            return removeChildWrapper(wrapper);
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void clear()
    {
        // The keys are taken first so removal does not disturb the loop.
        final String[] keys = getKeys();
        for(int i = 0; i < keys.length; i++)
            removeValue(keys[i] == null ? "" : keys[i]);
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public String getValue(final String key, final String defaultValue)
    {
        // With no entry the default is returned directly. Otherwise it is passed to the attribute
        // lookup.
        final XMLEntry wrapper = getEntry(key);
        if (wrapper != null)
            return wrapper.getAttributeValue(VALUE_ATTRIBUTE, defaultValue);
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        // Only "true" in any case gives true. Text such as "yes" gives false even when the default
        // is true.
        return new Boolean(getValue(key, new Boolean(defaultValue).toString())).booleanValue();
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public double getDouble(final String key, final double defaultValue)
    {
        try
        {
            // A missing key round-trips the default through its text form. Unparsable text falls
            // back to the default.
            return Double.parseDouble(getValue(key, Double.toString(defaultValue)));
        }
        catch(NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public float getFloat(final String key, final float defaultValue)
    {
        try
        {
            return Float.parseFloat(getValue(key, Float.toString(defaultValue)));
        }
        catch(NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public int getInt(final String key, final int defaultValue)
    {
        try
        {
            // Text such as "2147483648" or "1.0" throws NumberFormatException and yields the
            // default.
            return Integer.parseInt(getValue(key, Integer.toString(defaultValue)));
        }
        catch(NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public long getLong(final String key, final long defaultValue)
    {
        try
        {
            // Values outside the long range, or text with a fraction, yield the default.
            return Long.parseLong(getValue(key, Long.toString(defaultValue)));
        }
        catch(NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putValue(final String key, final String value)
    {
        // Updates the first entry with this key, so there is never more than one entry per key
        // from this method.
        XMLEntry entry = getEntry(key);
        if (entry == null)
        {
            // The cast relies on "entry" elements being wrapped as XMLEntry.
            entry = (XMLEntry) addChildWrapper(ENTRY_ELEMENT);
            entry.setAttributeValue(KEY_ATTRIBUTE, key);
        }
        entry.setAttributeValue(VALUE_ATTRIBUTE, value);
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putBoolean(final String key, final boolean value)
    {
        // Writes "true" or "false", which getBoolean reads back.
        putValue(key, new Boolean(value).toString());
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putDouble(final String key, final double value)
    {
        putValue(key, Double.toString(value));
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putFloat(final String key, final float value)
    {
        putValue(key, Float.toString(value));
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putInt(final String key, final int value)
    {
        putValue(key, Integer.toString(value));
    }

    /**
     * {@inheritDoc}
     *
     * @param key
     * @param value
     */
    public void putLong(final String key, final long value)
    {
        putValue(key, Long.toString(value));
    }

    /**
     * {@inheritDoc}
     *
     * @param node
     */
    public void putAll(final Node node)
    {
        // A key without a value is copied as an empty string. Existing keys are overwritten.
        final String[] keys = node.getKeys();
        for(int i = 0; i < keys.length; i++)
            putValue(keys[i], node.getValue(keys[i], ""));
    }

    //#endregion Entries

    //#region Internals

    /**
     * {@inheritDoc}
     *
     * @param element
     * @return
     */
    protected ElementWrapper createChildElementWrapper(final Element element)
    {
        // Element names must match exactly. Any other element gets no wrapper.
        if (element.getNodeName().equals(NODE_ELEMENT))
            return new XMLNode(this, element);
        else if (element.getNodeName().equals(ENTRY_ELEMENT))
            return new XMLEntry(this, element);
        return null;
    }

    /**
     * Get an entry.
     * @param key Name of the entry.
     * @return Entry found or <code>null</code> if none.
     */
    protected XMLEntry getEntry(final String key)
    {
        // A linear scan that returns the first match. An entry with no key attribute compares as
        // "", so getEntry("") finds it.
        final XMLEntry[] wrappers = (XMLEntry[]) getChildWrappersByClass(XMLEntry.class);
        for(int i = 0; i < wrappers.length; i++)
            if (wrappers[i].getAttributeValue(KEY_ATTRIBUTE, "").equals(key))
                return wrappers[i];
        return null;
    }

    //#endregion Internals
}
