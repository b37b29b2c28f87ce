package com.norsanor.storage;

import com.norsanor.xml.ElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Wraps a DOM element named "node", with its name in the "name" attribute. Child "node" elements
 * become child nodes, and child "entry" elements hold one key/value pair each in the "key" and
 * "value" attributes.
 */
public class PluginXMLNode extends ElementWrapper implements Node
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

    private static class XMLEntry extends ElementWrapper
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
            // Entries have no wrapped children, so any element nested inside an entry is ignored.
            return null;
        }

        /**
         * Initialize this instance.
         *
         * @param parentWrapper
         * @param element
         */
        XMLEntry(PluginXMLNode parentWrapper, Element element)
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
    PluginXMLNode(PluginXMLNode parentWrapper, Element element)
    {
        super(parentWrapper, element);
    }

    //#endregion Init

    //#region Groupname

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

    //#endregion Groupname

    //#region Tree

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public Node getParentNode()
    {
        // The constructor only accepts a PluginXMLNode parent, so this cast holds. A root built
        // with a null parent returns null here.
        return (PluginXMLNode) getParentWrapper();
    }

    /**
     * {@inheritDoc}
     *
     * @return
     */
    public boolean hasChildNodes()
    {
        // Counts only "node" children. A node that holds only entries has no child nodes.
        final PluginXMLNode[] nodes = (PluginXMLNode[]) getChildWrappersByClass(PluginXMLNode.class);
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
        final PluginXMLNode[] nodes = (PluginXMLNode[]) getChildWrappersByClass(PluginXMLNode.class);
        // Returns the first match in document order. A null name throws NullPointerException, and
        // children without a name never match.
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
        final PluginXMLNode[] nodes = (PluginXMLNode[]) getChildWrappersByClass(PluginXMLNode.class);
        // Keeps document order. If nothing matches, the result is a zero-length array, never null.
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
        return (PluginXMLNode[]) getChildWrappersByClass(PluginXMLNode.class);
    }

    /**
     * {@inheritDoc}
     *
     * @param name
     * @return
     */
    public Node addNode(final String name)
    {
        // The cast relies on createChildElementWrapper mapping "node" elements to PluginXMLNode.
        final PluginXMLNode node = (PluginXMLNode) addChildWrapper(NODE_ELEMENT);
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
        // Copies the name, then all entries, then the children by recursing through addNodes. Only
        // Node methods are used on the source, so it may be any Node implementation.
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
        // Throws ClassCastException for any Node that is not a PluginXMLNode.
        final PluginXMLNode treeNode = (PluginXMLNode) node;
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
        // Keys come in document order. An entry without a key attribute gives a null element in
        // the array.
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
        // An entry can exist without a value attribute. In that case this returns false.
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
        // Takes a snapshot of the keys first, so removing entries does not disturb the loop.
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
        // A missing entry returns the default directly. An existing entry passes the default to
        // the attribute lookup.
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
        // Only "true" in any case reads as true. A stored "yes" or "1" gives false even when the
        // default is true; the default applies only when no value is stored.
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
            // The default is formatted and parsed back, so a missing key yields it unchanged.
            // Unparsable text such as "1.5x" also falls back to the default.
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
            // Out-of-range text such as "2147483648", or text with a fraction such as "1.0",
            // throws NumberFormatException and yields the default.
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
            // Values outside the long range, or text with a fraction, also yield the default.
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
        // Reuses the first entry with this key, so repeated puts for one key keep a single entry.
        XMLEntry entry = getEntry(key);
        if (entry == null)
        {
            // The cast relies on createChildElementWrapper mapping "entry" elements to XMLEntry.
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
        // parseDouble reads Double.toString output back to the same value, for example 0.1 becomes
        // "0.1" and back.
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
        // A source key with no value is copied with an empty value. Keys that already exist here
        // are overwritten.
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
            return new PluginXMLNode(this, element);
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
        // A linear scan that returns the first match. An entry without a key attribute compares as
        // "", so getEntry("") finds it.
        final XMLEntry[] wrappers = (XMLEntry[]) getChildWrappersByClass(XMLEntry.class);
        for(int i = 0; i < wrappers.length; i++)
            if (wrappers[i].getAttributeValue(KEY_ATTRIBUTE, "").equals(key))
                return wrappers[i];
        return null;
    }

    //#endregion Internals
}
