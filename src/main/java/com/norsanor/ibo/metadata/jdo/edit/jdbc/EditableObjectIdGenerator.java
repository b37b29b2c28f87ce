/*
 * Edits an object-id generator definition: a class name kept in the "ssibo" "class-name"
 * extension, with any other "ssibo" values carried as extended properties by the base class.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

public class EditableObjectIdGenerator extends EditablePropertyExtendable {

    private String className;

    public EditableObjectIdGenerator() {
        this((JDOExtendable) null);
    }

    public EditableObjectIdGenerator(JDOExtendable dst) {
        super(dst);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            className = src.getExtensionValue("ssibo",
                    "class-name");
        }
    }

    public void writeTo(JDOExtendable dst) {
        // The base class writes the extended properties first; class-name is then set or removed
        // here.
        super.writeTo(dst);

        // A null or empty name removes the extension instead of writing an empty value.
        if (className != null && className.length() > 0) {
            dst.setExtensionValue("ssibo", "class-name", className);
        } else {
            dst.removeExtensions("ssibo", "class-name");
        }
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public String getClassName() {
        return className;
    }
    
    private String[] excludeKeys;
    
    /**
     * Given to the base class as the exclude keys when it reads and writes extended properties,
     * since this class handles class-name itself. The array is built on the first call and reused.
     */
    protected String[] getExcludeKeys() {
		if (excludeKeys == null) {
			excludeKeys = new String[]{"class-name"};
		}
		return excludeKeys;
	}
}
