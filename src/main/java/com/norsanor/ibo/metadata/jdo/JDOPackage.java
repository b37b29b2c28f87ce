package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.xml.ElementWrapper;

import org.w3c.dom.Element;

/**
 * This class provides interface to a 'package' element of JDO metadata
 * descriptor.
 */
public class JDOPackage extends JDOExtendable
{
    /** Element name */
    public static final String  ELEMENT_NAME = "package";

    /**
     * This is the attribute holding the package name that getPackageEntry matches on.
     */
    private static final String ATTR_NAME = "name";

    /**
     * Creates an instance of <code>JDOPackage</code> with the
     * parameters passed in.
     *
     * @param jdoRoot The root element of JDO metadata descriptor.
     * @param packageElement The corresponding 'package' element.
     */
    public JDOPackage(JDORoot jdoRoot, Element packageElement)
    {
        super(jdoRoot, packageElement);
    }

    /**
     * Sets the name of this package.
     *
     * @param value Package name.
     */
    public void setName(String value)
    {
        setAttributeValue(ATTR_NAME, value);
    }

    /**
     * Returns the name of this package.
     *
     * @return Package name.
     */
    public String getName()
    {
        return(getAttributeValue(ATTR_NAME));
    }

    /**
     * Returns a list of all JDO classes belonging to this package.
     *
     * @return An array of <code>JDOClass</code> objects.
     */
    public JDOClass[] getClassList()
    {
        return (JDOClass[]) getChildWrappersByClass(JDOClass.class);
    }

    /**
     * Returns <code>JDOClass</code> class by its name.
     *
     * @param className Name of the class we are looking for.
     *
     * @return An instance of a <code>JDOClass</code> object. If
     * class with given name can't be found this method returns
     * <code>null</code>.
     */
    public JDOClass getClassEntry(String className)
    {
        JDOClass[]  classes = (JDOClass[]) getChildWrappersByClass(
            JDOClass.class);
        for (int i = 0; i < classes.length; i++)
        {
            // The match is exact and case-sensitive, and the first match wins. A null className
            // never matches.
            if (classes[i].getName().equals(className))
            {
                return(classes[i]);
            }
        }
        return(null);
    }

    /**
     * Adds class to the list of member classes in this package.
     *
     * @param className Name of class to add to this package.
     *
     * @return An instance of a <code>JDOClass</code> metadata
     * item.
     * @throws MetadataException if class with such name already
     * exists in this package.
     */
    public JDOClass addClassEntry(String className)
        throws MetadataException
    {
        // A duplicate is refused before anything is added. The package name and class name go into
        // the exception.
        JDOClass    jdoClass = getClassEntry(className);

        if (jdoClass != null)
        {
            throw MetadataException.create("[MDEX#11041]",
                new Object[] {getName(), className});
        }
        // This uses the same "class" tag that createChildElementWrapper maps to JDOClass.
        jdoClass = (JDOClass) addChildWrapper("class");
        jdoClass.setName(className);
        return(jdoClass);
    }

    /**
     * Removes class entry from this package. Method does nothing if class
     * with <code>className</code> is not found.
     *
     * @param className Name of class to remove from this package.
     *
     * @return True if class was found and removed, false otherwise.
     */
    public boolean removeClassEntry(String className)
    {
        JDOClass    jdoClass = getClassEntry(className);

        if (jdoClass != null)
        {
            removeChildWrapper(jdoClass);
            return(true);
        }
        return(false);
    }

    /**
     * Only "class" children get a JDOClass wrapper. Every other tag is left to the superclass.
     */
    protected ElementWrapper createChildElementWrapper(Element childElement)
    {
        if (childElement.getNodeName().equals("class"))
        {
            return(new JDOClass(this, childElement));
        }
        return(super.createChildElementWrapper(childElement));
    }
}
