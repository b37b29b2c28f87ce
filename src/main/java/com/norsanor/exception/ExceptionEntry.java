package com.norsanor.exception;

/**
 * One entry of the exception list: the id, the exception class to throw for it and its texts.
 * Filled by exception.xml.SAXExceptionListHandler, read by ExceptionManager.
 */
public class ExceptionEntry
{
    private String id;
    private String className;
    private String actionToTake;
    private String description;
    private String generalMessage;

    public ExceptionEntry()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getActionToTake()
    {
        return actionToTake;
    }

    public void setActionToTake(String actionToTake)
    {
        this.actionToTake = actionToTake;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getGeneralMessage()
    {
        return generalMessage;
    }

    public void setGeneralMessage(String generalMessage)
    {
        this.generalMessage = generalMessage;
    }
}
