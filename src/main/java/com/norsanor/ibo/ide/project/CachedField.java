package com.norsanor.ibo.ide.project;

import com.norsanor.provider.project.FieldMetadata;

/**
 * Column name of a cached table (see CachedTable).
 */
public class CachedField implements FieldMetadata {
    private String name;
    
    public CachedField(String name) {
	this.name = name;
    }
    
    public String getName() {
	return name;
    }
}
