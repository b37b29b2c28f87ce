package com.norsanor.tool;

/**
 * Creates and fills tool configurations. checkParameterType lets callers test an object before
 * treating it as this factory's parameter type.
 */
public interface ParameterFactory {
    
    /**
     * Creates a ToolConfiguration object and initializes its parameters.
     * @param toolContext The context which will be handed over to the created tool.
     * @return The instance of the ToolConfiguration object.
     */
    public ToolConfiguration fromUserRepository(ToolContext toolContext);

    /**
     * Returns <b>true</b> if the given object is a parameter of the type
     * for this parameter factory.
     * @param parameter The parameter object to check.
     * @return <b>true</b> if the checked object was of the correct type,
     * <b>false</b> otherwise.
     */
    public boolean checkParameterType(Object parameter);
}
