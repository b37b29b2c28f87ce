package com.norsanor.ibo.anttypes;

import org.apache.tools.ant.types.DataType;

/**
 * Ant data type naming a project property and the value it is given from. The
 * <code>xml-property</code> task reads the value as the XPath expression whose result the property
 * receives.
 *
 * <pre>
 *  <property name="{prop name}" value="{absolute XPath expression}" />
 * </pre>
 */
public class Property extends DataType {

    private String name = null;
    private String value = null;

    public Property() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
