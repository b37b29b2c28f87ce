package com.norsanor.tool;

/**
 * These int constants are compile-time values inlined into the code that uses them, so changing
 * one requires recompiling those callers. getParameterType must return one of them, and setValue
 * expects the matching wrapper type. isRequired tells whether the user has to supply a value.
 */
public interface ToolParameter {
    
    /**
     * The parameter type for Integer parameters.
     */
    public static final int TYPE_INT = 0;
    
    /**
     * The parameter flag for boolean parameters.
     */
    public static final int TYPE_BOOLEAN = 1;
    
    /**
     * The parameter flag for String parameters.
     */
    public static final int TYPE_STRING = 2;
    
    /**
     * Returns the name of the parameter.
     * @return The parameter's name.
     */
    public String getParameterName();
    
    /**
     * Sets the name of the parameter.
     * @param name The name of the parameter.
     */
    public void setParameterName(String name);
    
    /**
     * Returns the parameter type.
     * @return The parameter type.
     * @see #TYPE_INT
     * @see #TYPE_BOOLEAN
     * @see #TYPE_STRING
     */
    public int getParameterType();
    
    /**
     * Sets the flag to indicate that this parameter is necessary.
     * @param flag Set true if this parameter is a necessary one.
     */
    public void setIsRequired(boolean flag);
    
    /**
     * Returns true if the parameter has to provided by user, false otherwise.
     * @return true if the parameter is a necessary one.
     */
    public boolean isRequired();
    
    /**
     * Returns the current value of the setting.
     */
    public Object getValue();
    
    /**
     * Sets a new value for the setting. The type of the passed object depends
     * on the value returned by the {@link #getParameterType()} method:
     * <ul>
     * <li>{@link #TYPE_INT} = Integer</li>
     * <li>{@link #TYPE_BOOLEAN} = Boolean</li>
     * <li>{@link #TYPE_STRING} = String</li>
     * </ul>
     * @param value The value to set.
     */
    public void setValue(Object value);
}
