/*
 * Tool parameter carrying a Boolean value, reported as TYPE_BOOLEAN. setValue accepts only Boolean
 * instances and throws IllegalArgumentException for anything else, null included, while the
 * three-argument constructor stores its value without that check.
 */
package com.norsanor.tool.impl.ibo;

public class BooleanToolParameterImpl extends AbstractToolParameterImpl {
    Boolean val;

    public int getParameterType() {
        return TYPE_BOOLEAN;
    }

    public Object getValue() {
        return val;
    }

    public void setValue(Object value) {
        if (value instanceof Boolean) {
          val = (Boolean)value;
        } else {
          throw new IllegalArgumentException("Wrong type of value. "+
              "Boolean required.");
        }
    }

    public BooleanToolParameterImpl(String parameterName,
                                    Boolean value,
                                    boolean isRequired) {
        super();
        val = value;
        setIsRequired(isRequired);
        setParameterName(parameterName);
    }

    /**
     * Leaves the value null and the parameter optional.
     */
    public BooleanToolParameterImpl(String parameterName) {
        this.setParameterName(parameterName);
    }

}
