/*
 * Accepts a class name only if it lies outside every excluded package prefix, extends one of the
 * given superclasses and implements one of the given interfaces; a null array skips that test.
 * Classes are loaded through the search-path class loader to check the type relations.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.dev.DevUtils;

import java.io.File;

public class DefaultClassChooserFilter extends AbstractClassChooserFilter {
    
    private String[] superClassNames;
    private String[] interfaceNames;
    /**
     * Package prefixes to hide; left null by the three-argument constructor, which turns that test
     * off.
     */
    private String[] packageNames;
    
    public DefaultClassChooserFilter(File[] searchPath, 
            String[] superClassNames, String[] interfaceNames) {
        super(searchPath);
        this.superClassNames = superClassNames;
        this.interfaceNames = interfaceNames;
    }
    
    public DefaultClassChooserFilter(File[] searchPath, 
            String[] superClassNames, String[] interfaceNames, String[] invisiblePackageNames) {
        super(searchPath);
        this.superClassNames = superClassNames;
        this.interfaceNames = interfaceNames;
        this.packageNames = invisiblePackageNames;
    }
    
    public boolean accept(String fullClassName) {
        // The prefix test runs first, so excluded classes are rejected before any class loading.
        if ((packageNames != null) && isInPackage(fullClassName))
            return false;
        if ((superClassNames != null) && !extendsSuperClass(fullClassName))
            return false;
        if ((interfaceNames != null) && !implementsInterface(fullClassName))
            return false;
        return true;
    }

    private boolean isInPackage(String fullClassName) {
        for (int i = 0; i < packageNames.length; i++) {
            // Plain prefix match: the entry java also hides javax.swing.JButton.
            if (fullClassName.startsWith(packageNames[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean extendsSuperClass(String fullClassName) {
        for (int i = 0; i < superClassNames.length; i++) {
            // A listed superclass name itself is accepted without loading it.
            if (fullClassName.equals(superClassNames[i])){
                return true;
            }
            try {
                if (DevUtils.extendsClass(loadClass(fullClassName), superClassNames[i])) {
                    return true;
                }
            } catch (Throwable ex) {
                return false;
            }
        }
        return false;
    }
    
    private boolean implementsInterface(String fullClassName) {
        for (int i = 0; i < interfaceNames.length; i++) {
            try {
                if (DevUtils.implementsInterface(loadClass(fullClassName), interfaceNames[i])) {
                    return true;
                }
            } catch (Throwable ex) {
                return false;
            }
        }
        return false;
    }

}
