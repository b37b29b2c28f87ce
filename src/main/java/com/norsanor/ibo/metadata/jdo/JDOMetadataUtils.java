package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This class provides set of utility methods that are relative to the
 * XML based JDO descriptor format.
 */
public class JDOMetadataUtils
{
    /**
     * Reads an array of vendor extension objects for a vendor.
     *
     * @param extendable A <code>JDOExtendable</code> instance.
     * @param vendorName   The name of vendor to read extensions
     * for.
     *
     * @return An array of <code>VendorExtension</code> objects.
     */
    public static VendorExtension[] readVendorExtensions(
        JDOExtendable   extendable,
        String          vendorName)
    {
        // Every entry becomes a VendorExtension copy, including its nested extensions, so the
        // result does not follow later edits to the document.
        JDOExtension[]  extList   = extendable.getExtensionList(vendorName);
        VendorExtension[]   vendorExt;

        // An empty list gets a fresh zero-length array, and the loop is skipped.
        if (extList.length == 0)
        {
            return(new VendorExtension[0]);
        }

        vendorExt = new VendorExtension[extList.length];
        for (int i = 0; i < extList.length; i++)
        {
            vendorExt[i] = new VendorExtension(extList[i]);
        }
        return(vendorExt);
    }

    /**
     * Reads a set of properties presented as a set of vendor
     * extensions.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     *
     * @return  A new instance of <code>Properties</code> object
     * with properties read from an 'extendable' object.
     */
    public static Properties readProperties(JDOExtension ext, String vendorName)
    {
        return(readProperties(ext, vendorName, null));
    }

    /**
     * Reads a set of properties presented as a set of vendor
     * extensions.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     * @param exclude     An array of property keys to exclude
     * from a result set.
     *
     * @return  A new instance of <code>Properties</code> object
     * with properties read from an 'extendable' object.
     */
    public static Properties readProperties(
        JDOExtension    ext,
        String          vendorName,
        String[]        exclude)
    {
        List            excludeList = null;
        Properties      properties;

        // An empty exclude array is treated like null, and no list is built.
        if (exclude != null && exclude.length != 0)
        {
            excludeList = Arrays.asList(exclude);
        }

        properties = new Properties();
        // A null item gives an empty Properties object, never null.
        if (ext == null)
        {
           return(properties);
        }

        JDOExtension[]  propExts = ext.getExtensionList(vendorName);

        for (int i = 0; i < propExts.length; i++)
        {
            String  key   = propExts[i].getKey();
            String  value = propExts[i].getValue();

            // Properties is a Hashtable and rejects null keys and values, so such extensions are
            // skipped. If two extensions share a key, the later one wins.
            if (key != null && value != null &&
                (excludeList == null || !excludeList.contains(key)))
            {
                properties.setProperty(key, value);
            }
        }

        return(properties);
    }

    /**
     * Writes a set of properties to an 'extendable' metadata item
     * using the predefined set of vendor extensions. The content
     * of previously saved extensions is simply reused. Only values
     * are changed. If the new set of properties defines less
     * number of items comparing to previously saved properties the
     * vendor extension set will be synchronized with this new set.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     * @param props     The set of properties to save
     *
     * @throws MetadataException if method fails
     */
    public static void writeProperties(
        JDOExtension    ext,
        String          vendorName,
        Properties      props)
        throws MetadataException
    {
        // With a null item nothing happens, and props is not even read. With a non-null item, a
        // null props makes putAll throw NullPointerException.
        if (ext != null)
        {
            // This is a working copy. Matched keys are removed from it without touching the
            // caller's props. Whatever is left at the end is the set of keys still to be added.
            Properties      properties = new Properties();

            // putAll copies only the entries held directly in props. Values that come only from
            // its defaults are not written.
            properties.putAll(props);

            JDOExtension[]  propExts = ext.getExtensionList(vendorName);

            // The extension array is taken before the loop, so removing extensions inside it does
            // not shift the elements still to be visited.
            for (int i = 0; i < propExts.length; i++)
            {
                String  key = propExts[i].getKey();

                // A matched extension keeps its element and position, and only its value changes.
                // Once its key is removed from the copy, a second extension with the same key no
                // longer matches and is removed.
                if (key != null && properties.containsKey(key))
                {
                    propExts[i].setValue(properties.getProperty(key));
                    properties.remove(key);
                }
                else
                {
                    // Extensions with a null key, or with a key absent from props, are deleted.
                    // This is what shrinks the stored set to the new one.
                    ext.removeExtension(propExts[i]);
                }
            }

            // The keys left over have no extension yet. They are added in Hashtable order, not the
            // caller's order. All keys must be Strings, or toArray throws ArrayStoreException.
            Set     keySet  = properties.keySet();
            String[] keys   = (String[]) keySet.toArray(
                    new String[keySet.size()]);
            for (int i = 0; i < keys.length; i++)
            {
                ext.setExtensionValue(
                    vendorName,
                    keys[i],
                    properties.getProperty(keys[i]));
            }
        }
    }

    /**
     * Reads a set of properties presented as a set of vendor
     * extensions.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     *
     * @return  A new instance of <code>ExtendedProperties</code> object
     * with properties read from an 'extendable' object.
     */
    public static ExtendedProperties readExtendedProperties(
        JDOExtendable   ext,
        String          vendorName)
    {
        return(readExtendedProperties(ext, vendorName, null));
    }


    /**
     * Reads a set of properties presented as a set of vendor
     * extensions.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     * @param excludeKeys An array of keys to exclude.
     *
     * @return  A new instance of <code>ExtendedProperties</code> object
     * with properties read from an 'extendable' object.
     */
    public static ExtendedProperties readExtendedProperties(
        JDOExtendable   ext,
        String          vendorName,
        String[]        excludeKeys)
    {
        // The list always exists, so a null excludeKeys simply means nothing is excluded.
        List                    excludes = new ArrayList();
        ExtendedProperties      properties;

        if (excludeKeys != null)
        {
            excludes.addAll(Arrays.asList(excludeKeys));
        }

        properties = new ExtendedProperties();
        if (ext != null)
        {
            JDOExtension[]  propExts = ext.getExtensionList(vendorName);

            for (int i = 0; i < propExts.length; i++)
            {
                String  key   = propExts[i].getKey();

                // Unlike readProperties, only null and excluded keys are skipped here. A null
                // value is handed to setProperty as is.
                if (key != null && !excludes.contains(key))
                {
                    properties.setProperty(key, propExts[i].getValue());
                }
            }
        }

        return(properties);
    }

    /**
     * Writes a set of properties to an 'extendable' metadata item
     * using the predefined set of vendor extensions. The content
     * of previously saved extensions is simply reused. Only values
     * are changed. If the new set of properties defines less
     * number of items comparing to previously saved properties the
     * vendor extension set will be synchronized with this new set.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     * @param props       The set of properties to save
     */
    public static void writeExtendedProperties(
        JDOExtendable       ext,
        String              vendorName,
        ExtendedProperties  props)
    {
        writeExtendedProperties(ext, vendorName, props, null);
    }

    /**
     * Writes a set of properties to an 'extendable' metadata item
     * using the predefined set of vendor extensions. The content
     * of previously saved extensions is simply reused. Only values
     * are changed. If the new set of properties defines less
     * number of items comparing to previously saved properties the
     * vendor extension set will be synchronized with this new set.
     *
     * @param ext         The 'extendable' metadata item. The set
     * of properties is represented with extension children to
     * this item.
     * @param vendorName  The vendor name for extension items.
     * @param props       The set of properties to save.
     * @param excludeKeys An array of keys to exclude.
     */
    public static void writeExtendedProperties(
        JDOExtendable       ext,
        String              vendorName,
        ExtendedProperties  props,
        String[]            excludeKeys)
    {
        // A null excludeKeys leaves this list empty, so every key is synchronized.
        List                    excludes = new ArrayList();

        if (excludeKeys != null)
        {
            excludes.addAll(Arrays.asList(excludeKeys));
        }

        if (ext != null)
        {
            ExtendedProperties  properties = new ExtendedProperties();

            properties.putAll(props);

            JDOExtension[]  propExts = ext.getExtensionList(vendorName);

            for (int i = 0; i < propExts.length; i++)
            {
                String  key   = propExts[i].getKey();

                // Excluded keys are checked first. Their extensions are left exactly as they are,
                // neither updated nor removed, even when props has no such key.
                if (excludes.contains(key))
                {
                    continue;
                }

                // A matched extension is reused and only its value changes. Removing the key means
                // a duplicate extension with the same key falls to the else branch and is deleted.
                if (key != null && properties.containsKey(key))
                {
                    propExts[i].setValue(properties.getProperty(key));
                    properties.remove(key);
                }
                else
                {
                    // A null key or a key not in props removes the extension.
                    ext.removeExtension(propExts[i]);
                }
            }

            Set     keySet  = properties.keySet();
            String[] keys   = (String[]) keySet.toArray(
                new String[keySet.size()]);
            for (int i = 0; i < keys.length; i++)
            {
                // An excluded key is never written as a new extension, even if props holds it.
                if (excludes.contains(keys[i]))
                {
                    continue;
                }
                ext.setExtensionValue(
                    vendorName,
                    keys[i],
                    properties.getProperty(keys[i]));
            }
        }
    }

    /**
     * Reads a boolean value from string passed in.
     *
     * @param value A string representing boolean value.
     * @param defaultValue A default value for this method if
     * <code>value</code> parameter can't be recognized as
     * a correct representation of boolean value.
     *
     * @return True or false depending on the value recognized
     * in a passed string. If string can't be recognized as
     * a boolean value then <code>defaultValue</code> will be
     * returned.
     */
    public static boolean readBooleanValue(String value, boolean defaultValue)
    {
        // The match ignores case but not whitespace. "TRUE" gives true, while " true", an empty
        // string and null all give defaultValue.
        if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString()))
            return true;

        if (value != null && value.equalsIgnoreCase(Boolean.FALSE.toString()))
            return false;

        return defaultValue;
    }

    /**
     * Reads a boolean value from string passed in.
     *
     * @param value A string representing boolean value.
     * @param defaultValue A default value for this method if
     * <code>value</code> parameter can't be recognized as
     * a correct representation of boolean value.
     *
     * @return An instance of <code>Boolean</code> object depending on
     * the value recognized
     * in a passed string. If string can't be recognized as
     * a boolean value then <code>defaultValue</code> will be
     * returned.
     */
    public static Boolean readBooleanObjectValue(
        String  value,
        Boolean defaultValue)
    {
        // defaultValue may be null, so callers can get null back for text that is missing or not
        // recognized.
        if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString()))
            return(Boolean.TRUE);

        if (value != null && value.equalsIgnoreCase(Boolean.FALSE.toString()))
            return(Boolean.FALSE);

        return(defaultValue);
    }

    /**
     * Reads an integer value from string passed in.
     *
     * @param value A string representing integer value.
     * @param defaultValue A default value for this method if
     * <code>value</code> parameter can't be recognized as
     * a correct representation of integer value.
     *
     * @return An instance of <code>Integer</code> object depending
     * on the value recognized
     * in a passed string. If string can't be recognized as
     * an integer value then <code>defaultValue</code> will be
     * returned.
     */
    public static Integer readIntegerValue(
        String  value,
        Integer defaultValue)
    {
        try
        {
            // This parses an optional sign and decimal digits. "42" gives 42. " 42", "0x10", null
            // and "2147483648", which is past the int range, all throw and yield defaultValue.
            return(new Integer(value));
        }
        catch (Exception ex)
        {
            return(defaultValue);
        }
    }
}
