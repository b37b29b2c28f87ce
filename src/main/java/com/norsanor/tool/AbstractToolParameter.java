/*
 * Stores the name and required flag shared by every tool parameter; subclasses supply the type and
 * the value handling.
 */
package com.norsanor.tool;

public abstract class AbstractToolParameter implements ToolParameter {
    
    /**
     * The parameter name.
     */
    private String parameterName;
    
    /**
     * Indicates if this parameter is required.
     */
    private boolean isRequiered = false;
    
    
    /**
     * Constructor.
     */
    public AbstractToolParameter () {
        super();
    }
    
    public String getParameterName() {
        return parameterName;
    }
    
    /**
     * Should return TYPE_INT, TYPE_BOOLEAN or TYPE_STRING, which decides the object type setValue
     * expects.
     */
    public abstract int getParameterType();
    
    /**
     * False unless setIsRequired(true) was called.
     */
    public boolean isRequired() {
        return isRequiered;
    }
    
    public void setParameterName(String newParameterName) {
        parameterName = newParameterName;
    }
    
    public void setIsRequired(boolean newIsRequired) {
        isRequiered = newIsRequired;
    }
}
