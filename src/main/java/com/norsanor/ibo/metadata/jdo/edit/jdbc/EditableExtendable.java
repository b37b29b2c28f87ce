/*
 * Keeps "ssibo" extension values from a JDOExtendable in plain fields so they can be edited, then
 * writes them back. Construction calls readFrom, which clears the state through the subclass's
 * clear and then lets the subclass read its own keys. writeTo later pushes the fields back into
 * any extendable. The protected helpers come in read and write pairs for each type. Each write
 * removes the key when the value is empty or equals its default, and each read falls back to a
 * default when the key is missing or can't be parsed, so a written default reads back unchanged.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.util.StringUtils;

/**
 * Base superclass of all EditableXXX classes used to store extension elements
 * content in proper JDOEXtensionObject class
 *
 */
public abstract class EditableExtendable
{
    // --------------------------------------------------------------------------------------------
    public EditableExtendable()
    {
        // The no-argument form passes null, so readFrom only clears and the object starts empty.
        this(null);
    }

    // --------------------------------------------------------------------------------------------
    public EditableExtendable(JDOExtendable jdoExtendable)
    {
        super();
        // readFrom dispatches to the subclass override before the subclass constructor body and
        // field initializers have run. A subclass field with an initializer would therefore
        // replace whatever readFrom just stored in it.
        readFrom(jdoExtendable);
    }               

    // --------------------------------------------------------------------------------------------
    public void readFrom(JDOExtendable jdoExtendable)
    {
        // Clearing first means keys absent from the new source leave fields at their cleared
        // values, not at values from an earlier read.
        clear();
    }

    // --------------------------------------------------------------------------------------------
    public abstract void clear();

    // --------------------------------------------------------------------------------------------
    public abstract void writeTo(JDOExtendable jdoExtendable);

    // ---------------------------------------------------------------------------------------------------------------
    protected void writeStringValue(JDOExtendable jdoExtendable, String vendorName, String key, String value)
    {
        if (jdoExtendable != null)
        {
            // Values that StringUtils reports as empty remove the key instead of storing an empty
            // entry. Other values are trimmed, so "  abc " is stored as "abc".
            if (StringUtils.isEmpty(value))
                jdoExtendable.removeExtensions(vendorName, key);
            else
                jdoExtendable.setExtensionValue(vendorName, key, value.trim());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected String readStringValue(JDOExtendable jdoExtendable, String vendorName, String key, String defaultValue)
    {
        if (jdoExtendable != null)
        {
            // The stored value is returned untrimmed; a stored empty string counts as missing and
            // yields defaultValue.
            String value = jdoExtendable.getExtensionValue(vendorName, key);
            if (!StringUtils.isEmpty(value))
                return value;
        }
        return defaultValue;
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected void writeIntegerValue(JDOExtendable jdoExtendable, String vendorName, String key, Integer value)
    {

        if (jdoExtendable != null)
        {
            if (value == null)
                jdoExtendable.removeExtensions(vendorName, key);
            else
                jdoExtendable.setExtensionValue(vendorName, key, value.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected Integer readIntegerValue(JDOExtendable jdoExtendable, String vendorName, String key, Integer defaultValue)
    {
        if (jdoExtendable != null)
        {
            try
            {
                // The Integer string constructor throws NumberFormatException for a null, padded
                // or non-numeric string. "12" gives 12, but " 12" or "abc" gives defaultValue
                // through the empty catch.
                return new Integer(jdoExtendable.getExtensionValue(vendorName, key));
            } catch (Exception ex)
            {
            }
        }
        return defaultValue;
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected void writeBooleanObjectValue(JDOExtendable jdoExtendable, String vendorName, String key, Boolean value,
            Boolean defaultValue)
    {

        if (jdoExtendable != null)
        {
            // Only non-default values are stored. With defaultValue TRUE, writing TRUE removes the
            // key and writing FALSE stores "false"; reading the missing key with the same default
            // then gives TRUE again.
            if ((value == null) || value.equals(defaultValue))
                jdoExtendable.removeExtensions(vendorName, key);
            else
                jdoExtendable.setExtensionValue(vendorName, key, value.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected Boolean readBooleanObjectValue(JDOExtendable jdoExtendable, String vendorName, String key,
            Boolean defaultValue)
    {
        if (jdoExtendable != null)
        {
            try
            {
                String value = jdoExtendable.getExtensionValue(vendorName, key);
                // The Boolean string constructor yields true only for "true" in any letter case,
                // so a stored "yes" reads as FALSE, not as defaultValue. Only a missing key gives
                // the default.
                if (value != null)
                    return new Boolean(value);
            } catch (Exception ex)
            {
            }
        }
        return defaultValue;
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected void writeBooleanValue(JDOExtendable jdoExtendable, String vendorName, String key, boolean value,
            boolean defaultValue)
    {

        if (jdoExtendable != null)
        {
            // Same rule as writeBooleanObjectValue for primitives: with defaultValue false,
            // writing false removes the key and writing true stores "true".
            if (value == defaultValue)
                jdoExtendable.removeExtensions(vendorName, key);
            else
                jdoExtendable.setExtensionValue(vendorName, key, new Boolean(value).toString());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    protected boolean readBooleanValue(JDOExtendable jdoExtendable, String vendorName, String key, boolean defaultValue)
    {
        if (jdoExtendable != null)
        {
            try
            {
                String value = jdoExtendable.getExtensionValue(vendorName, key);
                // Any present value other than a case-insensitive "true" gives false, whatever
                // defaultValue is.
                if (value != null)
                    return new Boolean(value).booleanValue();
            } catch (Exception ex)
            {
            }
        }
        return defaultValue;
    }
}
