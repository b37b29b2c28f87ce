package com.norsanor.exception;

/**
 * One entry of the exception list: the id, the exception class to throw for it and its general
 * message. Filled by exception.xml.SAXExceptionListHandler, read by ExceptionManager. The handler
 * also calls setDescription and setActionToTake; the list carries no such text.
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

    public void setActionToTake(String actionToTake)
    {
        this.actionToTake = actionToTake;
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
