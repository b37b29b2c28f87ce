package com.norsanor.ibo.metadata.jdo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a simple container that fully encapsulates
 * its content. It copies the data of a JDO extension and
 * its child extensions without changing the original DOM
 * document.
 */
public class VendorExtension
{
    /**
     * All fields are filled once in the constructor. Later changes to the source extension are not
     * reflected.
     */
    private String  vendorName;
    private String  key;
    private String  value;
    private List    children;

    /**
     * Creates an instance of <code>VendorExtension</code> object.
     * @param extension A JDO extension object to copy from.
     */
    public VendorExtension(JDOExtension extension)
    {
        vendorName = extension.getVendorName();
        key = extension.getKey();
        value = extension.getValue();
        children = new ArrayList();

        // Children are read with this extension's own vendor name, so nested extensions of other
        // vendors are not copied. Recursion follows the nesting depth.
        JDOExtension[]  extList = extension.getExtensionList(vendorName);

        for (int i = 0; i < extList.length; i++)
        {
            children.add(new VendorExtension(extList[i]));
        }
    }

    /**
     * Returns the name of the vendor that defines this extension.
     * @return Vendor name.
     */
    public String getVendorName()
    {
        return(vendorName);
    }

    /**
     * Returns the key of this extension.
     * @return The key.
     */
    public String getKey()
    {
        return(key);
    }

    /**
     * Returns the value of this extension.
     * @return The value.
     */
    public String getValue()
    {
        return(value);
    }

    /**
     * Returns an array of children extensions. The content
     * is represented with <code>VendorExtension</code>
     * containers.
     *
     * @return An array of children extensions.
     */
    public VendorExtension[] getChildren()
    {
        // A new array is built on each call, so changing it does not alter the stored children.
        return((VendorExtension[])
            children.toArray(new VendorExtension[children.size()]));
    }
}
