/*
 * Edits an optimistic-lock setting made of a table name, a field name and a provider, each kept in
 * its own "ssibo" extension, with any other "ssibo" values carried as extended properties by the
 * base class. The three names are excluded from those properties. writeTo runs the base write
 * before setting or removing them.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

public class EditableOptimisticLock extends EditablePropertyExtendable {

    private String tableName;
    private String fieldName;
    private String provider;

    public EditableOptimisticLock() {
        this((JDOExtendable) null);
    }

    public EditableOptimisticLock(JDOExtendable dst) {
        super(dst);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            // The values are taken as getExtensionValue returns them; no default is applied here.
            tableName = src.getExtensionValue("ssibo", "table-name");
            fieldName = src.getExtensionValue("ssibo", "field-name");
            provider = src.getExtensionValue("ssibo", "provider");
        }
    }

    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);

        // Each value is written only when non-empty; null or "" removes the extension, so an empty
        // string does not survive a write.
        if (tableName != null && tableName.length() > 0) {
            dst.setExtensionValue("ssibo", "table-name", tableName);
        } else {
            dst.removeExtensions("ssibo", "table-name");
        }

        if (fieldName != null && fieldName.length() > 0) {
            dst.setExtensionValue("ssibo", "field-name", fieldName);
        } else {
            dst.removeExtensions("ssibo", "field-name");
        }

        if (provider != null && provider.length() > 0) {
            dst.setExtensionValue("ssibo", "provider", provider);
        } else {
            dst.removeExtensions("ssibo", "provider");
        }
    }

    public void setTableName(String value) {
        tableName = value;
    }

    public String getTableName() {
        return tableName;
    }

    public void setFieldName(String value) {
        fieldName = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setProvider(String value) {
        provider = value;
    }

    public String getProvider() {
        return provider;
    }
    
    private String[] excludeKeys;
    
    /**
     * Lists the three keys this class handles itself, for the base class to exclude from the
     * extended properties; the array is built once and cached.
     */
    protected String[] getExcludeKeys() {
		if (excludeKeys == null) {
			excludeKeys = new String[]{"table-name", "field-name", "provider"};
		}
		return excludeKeys;
	}
}
