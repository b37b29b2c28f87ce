/*
 * Edits a naming rule stored as a JDOExtension whose own value is the rule name, plus the extended
 * properties handled by the base class.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class EditableNamingRule extends EditablePropertyExtendable {

    private String name;

    public EditableNamingRule() {
        this((JDOExtendable) null);
    }

    public EditableNamingRule(JDOExtendable dst) {
        super(dst);
    }

    public void clear() {
        super.clear();
        name = null;
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            // The source must be a JDOExtension; the name is taken as stored, without trimming.
            name = ((JDOExtension) src).getValue();
        }
    }

    /**
     * The target must be a JDOExtension too, and it receives getName, not the raw field.
     */
    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);
        ((JDOExtension) dst).setValue(getName());
    }

    /**
     * Input is trimmed, so "  " becomes an empty name and getName then answers "prefix".
     */
    public void setName(String value) {
        if (value != null) {
            this.name = value.trim();
        } else {
            this.name = null;
        }
    }

    /**
     * A null or empty name falls back to "prefix", which is also what writeTo stores in that case.
     */
    public String getName() {
        if (name != null && name.length() > 0) {
            return name;
        }
        return "prefix";
    }
}
