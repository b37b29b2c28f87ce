/*
 * Tool parameter carrying a String value, reported as TYPE_STRING. setValue rejects anything but a
 * String, null included, with IllegalArgumentException, while the constructors assign their value
 * without that check.
 */
package com.norsanor.tool.impl.ibo;

public class StringToolParameterImpl extends AbstractToolParameterImpl {

    String val;

    public int getParameterType() {
      return TYPE_STRING;
    }

    public Object getValue() {
        return val;
    }

    public void setValue(Object value) {
        if (value instanceof String) {
          val = (String)value;
        } else {
          throw new IllegalArgumentException("Wrong type of value. "+
              "String required.");
        }
    }

    public StringToolParameterImpl(String name, String value, boolean
                               isRequired) {
        super();
        val = value;
        setIsRequired(isRequired);
        setParameterName(name);
    }

    /**
     * Leaves the value null and the parameter optional.
     */
    public StringToolParameterImpl(String name) {
        setParameterName(name);
    }

}
