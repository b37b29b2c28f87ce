/*
 * Base for mappings that refer to other objects, such as EditableOneToOneMapping and
 * EditableOneToManyMapping. It keeps the order-by, allow-null, cascade-delete, inverse and
 * reverse-relation settings in "ssibo" extensions, plus a reference list that subclasses fill and
 * write. readFrom and writeTo handle only these settings, after chaining to EditableMapping;
 * subclasses call them before handling their own extensions.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

import java.util.ArrayList;
import java.util.List;

public abstract class EditableReferenceMapping extends EditableMapping {
    private boolean allowNull;
    private boolean cascadeDelete;
    /**
     * Filled and written by subclasses; this class only creates and clears it.
     */
    private List references;
    private String m_inverse;
    private boolean m_reverseRelation;
    private String orderBy;

    public EditableReferenceMapping() {
        this((JDOExtendable) null);
    }

    public EditableReferenceMapping(JDOExtendable src) {
        super(src);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            orderBy = readStringValue(src, "ssibo", "order-by", null);
            // The false passed here is the default for each boolean setting, as null is for the
            // strings.
            allowNull = readBooleanValue(src, "ssibo", "allow-null", false);
            cascadeDelete = readBooleanValue(src, "ssibo", "cascade-delete", false);
            m_inverse = readStringValue(src, "ssibo", "inverse", null);
            m_reverseRelation = readBooleanValue(src, "ssibo", "reverse-relation", false);
        }
    }

    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);

        writeStringValue(dst, "ssibo", "order-by", this.orderBy);
        // Each boolean is written with false as its default, matching readFrom.
        writeBooleanValue(dst, "ssibo", "allow-null", allowNull, false);
        writeBooleanValue(dst, "ssibo", "cascade-delete", cascadeDelete, false);
        writeStringValue(dst, "ssibo", "inverse", m_inverse);
        writeBooleanValue(dst, "ssibo", "reverse-relation", m_reverseRelation, false);
    }

    /**
     * Resets every setting to the default readFrom uses and empties the reference list in place,
     * so callers already holding the list see it empty.
     */
    public void clear() {
        orderBy = null;
        allowNull = false;
        cascadeDelete = false;
        m_inverse = null;
        m_reverseRelation = false;
        getReferences().clear();
    }

    /**
     * Returns the live list, created on first use; subclasses append to it in readFrom and cast
     * its entries in writeTo.
     */
    public List getReferences() {
        if (references == null) {
            references = new ArrayList();
        }
        return references;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    public void setReverseRelation(boolean reverseRelation) {
        this.m_reverseRelation = reverseRelation;
    }

    public boolean isReverseRelation() {
        return m_reverseRelation;
    }

    public void setInverse(String inverse) {
        this.m_inverse = inverse;
    }

    /**
     * Returns the string stored under "inverse", or null if none was read or set.
     */
    public String isInverse() {
        return m_inverse;
    }

    /**
     * @param orderBy
     *            the orderBy to set
     */
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * @return the orderBy
     */
    public String getOrderBy() {
        return orderBy;
    }

}
