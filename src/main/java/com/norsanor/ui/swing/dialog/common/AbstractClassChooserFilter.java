/*
 * Gives class-name filters one class loader, built at construction from the given search path,
 * which subclasses use to load each candidate class by full name before judging it.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.util.ClassLoaderFactory;

import java.io.File;

public abstract class AbstractClassChooserFilter implements ClassChooserFilter {
    
    private ClassLoader classLoader;
    
    public AbstractClassChooserFilter(File[] searchPath) {
        this.classLoader = ClassLoaderFactory.createURLClassLoader(searchPath);
    }
    
    protected ClassLoader getClassLoader() {
        return classLoader;
    }
    
    protected Class loadClass(String fullClassName) throws ClassNotFoundException {
        return classLoader.loadClass(fullClassName);
    }
    
}
