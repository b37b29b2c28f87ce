/*
 * Holds, with no setters, a change notice for a persistent object: its class name, its id, the
 * affected field names and whether the change is visible to the receiving transaction.
 */
package com.norsanor.ibo.core.services.tx.event;

public class ACIDEvent {
    private String pcClass;
    private Object id;
    /**
     * The constructor stores the caller's array itself, and the getter returns that same array.
     */
    private String fieldNames[];
    private boolean isVisibleToOurTransaction;

    public ACIDEvent(String pcClass, Object id, String fieldNames[], boolean isVisibleToOurTransaction)
    {
        this.pcClass = pcClass;
        this.id = id;
        this.fieldNames = fieldNames;
        this.isVisibleToOurTransaction = isVisibleToOurTransaction;
    }

    public String getPersistenceCapableClass() {return this.pcClass;}
    public String[] getFieldNames() {return this.fieldNames;}
    public boolean isVisibleToOurTransaction() {return this.isVisibleToOurTransaction;}
    public Object getId() {return this.id;}
}
