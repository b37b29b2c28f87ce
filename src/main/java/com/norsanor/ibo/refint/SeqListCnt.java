/*
 * Holds the four lists that ConfigFileWriter turns into XML. The insert, update and delete
 * sequences hold RefIntTableDescription entries, and the cycle list's elements are themselves
 * lists of such entries. Each list is null until its setter runs and is stored and returned by
 * reference.
 */
package com.norsanor.ibo.refint;

public class SeqListCnt {
    private java.util.List deleteSequenceList;
    private java.util.List insertSequenceList;
    private java.util.List updateSequenceList;
    /**
     * Each element is a List of RefIntTableDescription forming one cycle; the writer emits one
     * CYCLE node for each non-empty element.
     */
    private java.util.List cycleSequenceList;

    /** Creates a new instance of SeqListCnt */
    public SeqListCnt() {
    }

    public java.util.List getCycleSequenceList() {
        return cycleSequenceList;
    }

    public java.util.List getDeleteSequenceList() {
        return deleteSequenceList;
    }

    public java.util.List getInsertSequenceList() {
        return insertSequenceList;
    }

    public java.util.List getUpdateSequenceList() {
        return updateSequenceList;
    }

    public void setCycleSequenceList(java.util.List newCycleSequenceList) {
        cycleSequenceList = newCycleSequenceList;
    }

    public void setDeleteSequenceList(java.util.List newDeleteSequenceList) {
        deleteSequenceList = newDeleteSequenceList;
    }

    public void setInsertSequenceList(java.util.List newInsertSequenceList) {
        insertSequenceList = newInsertSequenceList;
    }

    public void setUpdateSequenceList(java.util.List newUpdateSequenceList) {
        updateSequenceList = newUpdateSequenceList;
    }
}
