/*
 * Holds the name and the required flag shared by tool parameters, while subclasses add the typed
 * value and the type code. A parameter is optional until setIsRequired(true) is called, and its
 * name is null until set.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.tool.ToolParameter;

public abstract class AbstractToolParameterImpl implements ToolParameter {

    private String paramName;
    private boolean isRequired = false;

    public AbstractToolParameterImpl() {
    }

    public String getParameterName() {
        return paramName;
    }

    public void setParameterName(String parameterName) {
        this.paramName = parameterName;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean isRequired() {
        return this.isRequired;
    }
}
