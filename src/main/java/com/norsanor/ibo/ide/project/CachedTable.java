/*
 * Holds a table name and an ordered list of field metadata in memory, for storing as project
 * metadata. The field list is replaced as a whole and read back as an array copy.
 */
package com.norsanor.ibo.ide.project;

import com.norsanor.provider.project.FieldMetadata;
import com.norsanor.provider.project.TableMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CachedTable implements TableMetadata {
    private String name;
    private List fields;
    
    public CachedTable(String name) {
	this.name = name;
	fields = new ArrayList();
    }
    
    public String getName() {
	return name;
    }
    
    /**
     * The copy goes into a CachedField array, so every stored element must be a CachedField; any
     * other FieldMetadata makes toArray throw ArrayStoreException.
     */
    public FieldMetadata[] getFields() {
	return (FieldMetadata[])fields.toArray(new CachedField[fields.size()]);
    }
    
    /**
     * A null argument leaves the table with no fields.
     */
    public void setFields(FieldMetadata[] newFields) {
	fields.clear();
	if(newFields != null)
	    fields.addAll(Arrays.asList(newFields));
    }
    
    /**
     * A table named "orders" with fields id and total prints as "orders[id, total]". With no
     * fields it prints just the name, and with a null name it falls back to Object's default.
     */
    public String toString() {
	if(name != null) {
	    if(fields.size() != 0) {
		StringBuffer sb = new StringBuffer(name);
		sb.append("[");
		for(Iterator iter = fields.iterator(); iter.hasNext(); ) {
		    FieldMetadata element = (FieldMetadata)iter.next();
		    sb.append(element.getName());
		    if(iter.hasNext())
			sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	    }
	    return name;
	}
	return super.toString();
    }
}
