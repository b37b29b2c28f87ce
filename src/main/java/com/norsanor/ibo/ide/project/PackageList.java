/*
 * Groups file items by package name so they can be listed package by package. Callers add items
 * one at a time with addFileItem, can call sortItems to order each package's items by name, and
 * then read package names and item arrays. A null package name is filed under the empty string.
 */
package com.norsanor.ibo.ide.project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageList {
    /**
     * This class is comparable by name only.
     */
    public static class FileItem implements Comparable {
        /**
         * Stored as given; the meaning of the value is left to callers.
         */
        private int type;
        private File rootPath;
        private String name;
	
	public FileItem(int type, File rootPath, String name) {
	    this.type = type;
	    this.rootPath = rootPath;
	    this.name = name;
	}
	
        public int hashCode() {
            return name.hashCode();
        }
        
        public boolean equals(Object other) {
            return name.equals(((FileItem)other).getName());
        }
        
        public int compareTo(Object other) {
            return name.compareTo(((FileItem)other).getName());
        }
        
	public int getType() {
	    return type;
	}
	
        public File getRootPath() {
            return rootPath;
        }
        
	public String getName() {
	    return name;
	}
    }
    
    private Map packages;
    
    public PackageList() {
	packages = new HashMap();
    }
    
    /**
     * Items are appended without a duplicate check, so one name can appear more than once in a
     * package.
     */
    public void addFileItem(String packageName, int type, File rootPath, String name) {
	if(packageName == null)
	    packageName = "";
	List files = (List)packages.get(packageName);
	if(files == null) {
	    files = new ArrayList();
	    packages.put(packageName, files);
	}
	files.add(new FileItem(type, rootPath, name));
    }
    
    /**
     * Order follows the HashMap and is unspecified; it does not follow sortItems.
     */
    public String[] getPackageNames() {
	Set keySet = packages.keySet();
	return (String[])keySet.toArray(new String[keySet.size()]);
    }
    
    /**
     * An unknown package name gives an empty array, not null.
     */
    public FileItem[] getFileItems(String packageName) {
	List files = (List)packages.get(packageName);
	if(files != null)
	    return (FileItem[])files.toArray(new FileItem[files.size()]);
	return new FileItem[0];
    }
    
    /**
     * Sorts each package's list in place by item name; the order of packages is untouched.
     */
    public void sortItems() {
	for(Iterator it = packages.values().iterator(); it.hasNext(); ) {
	    List files = (List)it.next();
	    Collections.sort(files);
	}
    }
}
