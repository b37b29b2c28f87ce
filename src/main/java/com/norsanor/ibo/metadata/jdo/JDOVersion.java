package com.norsanor.ibo.metadata.jdo;

import com.norsanor.xml.ElementWrapper;
import com.norsanor.xml.XMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides interface to a 'version' element of JDO metadata
 * descriptor.
 */
public class JDOVersion extends JDOExtendable implements JDOColumnContainer
{
    /** Element name */
    public static final String  ELEMENT_NAME = "version";

    private static final String ATTR_STRATEGY = "strategy";
    private static final String ATTR_COLUMN = "column";
    private static final String ATTR_INDEXED = "indexed";

    /**
     * Creates an instance of <code>JDOVersion</code> with the
     * parameters passed in.
     *
     * @param jdoClass    A <code>JDOClass</code> wrapper that
     * encloses this element.
     * @param versionElement The corresponding 'version' element.
     */
    public JDOVersion(JDOClass jdoClass, Element versionElement)
    {
        // The enclosing JDOClass becomes the parent wrapper of this element.
        super(jdoClass, versionElement);
    }

    /**
     * Sets `strategy' attribute representing the strategy of instance
     * versioning. If <code>strategy</code> is <code>null</code> then
     * the corresponding attribute will be removed from the element.
     *
     * @param strategy The new value of the `strategy' attribute.
     */
    public void setStrategy(JDOVersionStrategy strategy)
    {
        // Null removes the attribute, so hasStrategy then reports false and getStrategy returns
        // null.
        if (strategy == null)
            removeAttribute(ATTR_STRATEGY);
        else
            setAttributeValue(ATTR_STRATEGY,
                JDOVersionStrategy.toString(strategy));
    }

    /**
     * Checks if `strategy' attribute is explicitely set.
     *
     * @return boolean indicator that `strategy' attribute is not
     * removed from the element (attribute was really set).
     */
    public boolean hasStrategy()
    {
        return(isAttributeSpecified(ATTR_STRATEGY));
    }

    /**
     * Returns `strategy' attribute representing the strategy of
     * instance versioning. If attribute is not set returns
     * null. For this method
     * to return non-null value one should check for `strategy'
     * attribute first.
     *
     * @return  The value of the `strategy' attribute.
     */
    public JDOVersionStrategy getStrategy()
    {
        // A missing attribute gives null, not NONE, even though JDOVersionStrategy.parse(null)
        // would give NONE. Text outside the four known values makes parse throw
        // IllegalArgumentException.
        String  strategyText = getAttributeValue(ATTR_STRATEGY);

        if (strategyText != null)
            return(JDOVersionStrategy.parse(strategyText));

        return(null);
    }

    /**
     * Sets the name of the column to use for the version.
     *
     * @param value The new column name.
     */
    public void setColumn(String value)
    {
        setAttributeValue(ATTR_COLUMN, value);
    }

    /**
     * Returns the name of the column to use for the version.
     *
     * @return The name of the column to use for the version.
     */
    public String getColumn()
    {
        return(getAttributeValue(ATTR_COLUMN));
    }

    /**
     * Sets `indexed' attribute representing whether the column
     * is indexed. If `value' is <code>null</code> then
     * the corresponding JDO index attribute will be removed
     * from the element.
     *
     * @param value The new value of the `indexed' attribute.
     */
    public void setIndexed(JDOIndexType value)
    {
        // Null removes the attribute rather than writing an empty value, so hasIndexed then
        // reports false.
        if (value == null)
            removeAttribute(ATTR_INDEXED);
        else
            setAttributeValue(ATTR_INDEXED, JDOIndexType.toString(value));
    }

    /**
     * Checks if `indexed' attribute is explicitely set.
     *
     * @return boolean indicator that `indexed' attribute is not
     * removed from the element (attribute was really set).
     */
    public boolean hasIndexed()
    {
        return(isAttributeSpecified(ATTR_INDEXED));
    }

    /**
     * Returns `indexed' attribute indicating whether the version
     * column is indexed. If attribute is not set returns null.
     * For this method
     * to return non-null value one should check for `indexed'
     * attribute first.
     *
     * @return  The value of the `indexed' attribute.
     */
    public JDOIndexType getIndexed()
    {
        // A missing attribute gives null. Present text is left to JDOIndexType.parse.
        String      indexedText = getAttributeValue(ATTR_INDEXED);

        if (indexedText != null)
            return(JDOIndexType.parse(indexedText));

        return(null);
    }

    /**
     * Returns JDO `index' specified for this version.
     *
     * @return  A <code>JDOIndex</code> wrapper for JDO `index'
     * element or <code>null</code> if element can't be found.
     */
    public JDOIndex getIndex()
    {
        // An XMLException from the lookup is treated as "no index", so callers see null instead of
        // an exception.
        try
        {
            return (JDOIndex) getChildWrapperByClass(
                JDOIndex.class);

        }
        catch (XMLException ex)
        {
            return(null);
        }
    }

    /**
     * Creates a new `index' element for this version. Any existing
     * index element will be removed before creating a new one.
     *
     * @return  A <code>JDOIndex</code> wrapper for JDO `index'
     * element.
     */
    public JDOIndex createIndex()
    {
        // The old index is removed first, so this version never ends up with more than one index
        // element.
        removeIndex();
        return((JDOIndex) insertChildWrapper("index", true));
    }

    /**
     * Removes the `index' element of this version.
     *
     * @return  True if `index' element was found and removed.
     */
    public boolean removeIndex()
    {
        JDOIndex    jdoIndex = getIndex();

        if (jdoIndex != null)
        {
            // The result reflects whether the removal itself succeeded, not just whether an index
            // was found.
            return(removeChildWrapper(jdoIndex));
        }
        return(false);
    }

    /**
     * Both "index" and "column" children get typed wrappers, which the getIndex and getColumnList
     * lookups rely on.
     */
    protected ElementWrapper createChildElementWrapper(Element childElement)
    {
        if (childElement.getNodeName().equals("index"))
        {
            return(new JDOIndex(this, childElement));
        }
        else if (childElement.getNodeName().equals("column"))
        {
            return(new JDOColumn(this, childElement));
        }
       return(super.createChildElementWrapper(childElement));
    }

    /**
     * Returns JDO column list or empty array if no
     * elements can be found.
     *
     * @return  A <code>JDOColumn[]</code> array.
     */
    public JDOColumn[] getColumnList()
    {
        return (JDOColumn[]) getChildWrappersByClass(JDOColumn.class);
    }

    /**
     * Removes a `column' element from the container.
     *
     * @param jdoColumn    A <code>JDOColumn</code> instance to remove from
     * this container.
     * @return True on success. False otherwise.
     */
    public boolean removeColumn(JDOColumn jdoColumn)
    {
        return(removeChildWrapper(jdoColumn));
    }

    /**
     * Removes all JDO `column' elements from the container.
     */
    public void removeColumns()
    {
        // The column array is taken before any removal, so removing inside the loop skips nothing.
        removeColumns(getColumnList());
    }

    /**
     * Removes `column' elements from the container.
     *
     * @param jdoColumns   An array of <code>JDOColumn</code> instances
     * to remove from this container.
     */
    public void removeColumns(JDOColumn[] jdoColumns)
    {
        // A null array throws NullPointerException. The result of each single removal is ignored.
        for (int i = 0; i < jdoColumns.length; i++)
        {
            removeColumn(jdoColumns[i]);
        }
    }

    /**
     * Creates a new `column' element for this container and returns
     * its wrapper.
     *
     * @return A <code>JDOColumn</code> instance.
     */
    public JDOColumn addColumn()
    {
        Element     thisElem = getElement();
        // DOM nodes must be created by the document they belong to, so the owner document of this
        // element is used.
        Document    doc = thisElem.getOwnerDocument();
        Element     newElem = doc.createElement("column");

        return(new JDOColumn(this, newElem));
    }
}
