/*
 * Holds an action type code, a root directory and a dotted base name, which a list renderer turns
 * into one list item.
 */
package com.norsanor.ibo.ide.editor;

import java.io.File;

public class MetadataAction {

    /**
     * Any type other than these three codes gets the default rendering.
     */
    public static final int SWITCH_TO_ACTION = 0;
    public static final int OPEN_ACTION = 1;
    public static final int CREATE_ACTION = 3;
    
    private int type;
    
    private File rootPath;
    
    private String baseName;
    
    public MetadataAction(int type, File rootPath, String baseName) {
        this.type = type;
        this.rootPath = rootPath;
        this.baseName = baseName;
    }
    
    public int getType() {
        return type;
    }

    public File getRootPath() {
        return rootPath;
    }

    public String getBaseName() {
        return baseName;
    }

}
