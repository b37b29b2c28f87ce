/*
 * Edits a live JDOVersion: strategy, column, index type, an optional index and its columns. Each
 * setter writes through and fires a property-change event. The strategy and index-type getters
 * return null when the version reports the value unset. writeTo copies the whole configuration,
 * including the index, into another JDOVersion.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOIndex;
import com.norsanor.ibo.metadata.jdo.JDOIndexType;
import com.norsanor.ibo.metadata.jdo.JDOVersion;
import com.norsanor.ibo.metadata.jdo.JDOVersionStrategy;

public class EditableJDOVersion extends EditableObject {
    
    
    private JDOVersion jdoVersion;


    public EditableJDOVersion(JDOVersion jdoVersion) {
        this.jdoVersion = jdoVersion;
    }


    /**
     * Delegates to setStrategy, so it changes the same value and fires the same "strategy" event.
     */
    public void setStategy(JDOVersionStrategy value) {
        setStrategy(value);
    }


    public void setStrategy(JDOVersionStrategy value) {
        JDOVersionStrategy oldValue = getStrategy();
        jdoVersion.setStrategy(value);
        firePropertyChange("strategy", oldValue, value);
    }


    public JDOVersionStrategy getStrategy() {
        // Returns null when hasStrategy() is false, so setting a strategy on an unset version
        // fires the event with a null old value.
        if (jdoVersion.hasStrategy()) {
            return jdoVersion.getStrategy();
        }
        
        return null;
    }


    public void setColumn(String value) {
        String oldValue = getColumn();
        jdoVersion.setColumn(value);
        firePropertyChange("column", oldValue, value);
    }


    public String getColumn() {
        return jdoVersion.getColumn();
    }


    protected JDOVersion getJDOVersion() {
        return jdoVersion;
    }
    
    
    public void setIndexed(JDOIndexType value) {
        JDOIndexType oldValue = getIndexed();
        jdoVersion.setIndexed(value);
        firePropertyChange("indexed", oldValue, value);
    }


    public JDOIndexType getIndexed() {
        if (jdoVersion.hasIndexed()) {
            return jdoVersion.getIndexed();
        }
        
        return null;
    }


    /**
     * A non-null index is copied into whatever createIndex() returns on the wrapped version; a
     * null index removes it. Both branches fire "index" with null old and new values.
     */
    public void setIndex(EditableJDOIndex value) {
        if (value != null) {
            value.writeTo(jdoVersion.createIndex());        
            firePropertyChange("index", null, null);
            
        } else {
            jdoVersion.removeIndex();
            firePropertyChange("index", null, null);
        }
    }


    /**
     * Each call builds a new EditableJDOIndex around the current JDOIndex, or returns null if the
     * version has none.
     */
    public EditableJDOIndex getIndex() {
        JDOIndex jdoIndex = jdoVersion.getIndex();
        if (jdoIndex != null) {
            return new EditableJDOIndex(jdoIndex);
        }
        
        return null;
    }


    /**
     * Strategy and index type are read from the wrapped version directly, without the has-guards
     * the getters use. The index is copied when present; otherwise it is removed from the
     * destination, so the destination ends up matching.
     */
    public void writeTo(JDOVersion value) {
        if (value != null) {
            value.setStrategy(jdoVersion.getStrategy());
            value.setColumn(jdoVersion.getColumn());
            value.setIndexed(jdoVersion.getIndexed());
            if (getIndex() != null) {
                JDOIndex newIndex = value.createIndex();
                getIndex().writeTo(newIndex);
            } else {
                value.removeIndex();
            }
        }
    }


    /**
     * Follows the same rules as setColumns in EditableJDOIndex: non-null writes the list in, and
     * null removes the columns.
     */
    public void setColumns(EditableColumnList value) {
        if (value != null) {
            value.writeTo(jdoVersion);
            firePropertyChange("columns", null, null);
            
        } else if (jdoVersion != null) {
            jdoVersion.removeColumns();
            firePropertyChange("columns", null, null);
        }
    }


    public EditableColumnList getColumns() {
        if (jdoVersion != null) {
            return new EditableColumnList(jdoVersion);
        }
        return new EditableColumnList();
    }
}
