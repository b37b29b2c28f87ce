/*
 * Keeps an ordered list of key fields and maps each one to a "key-field" child extension, reading
 * them in extension order and writing them back in list order.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

/** List of key fields
 */
public class EditableKeyFieldList extends EditableExtendable {
    /**
     * Raw list holding EditableKeyField objects; getKeys creates it on first access, so callers
     * never see null.
     */
    private List keys;

    public EditableKeyFieldList() {
        this(null);
    }

    public EditableKeyFieldList(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }

    @Override
    public void readFrom(JDOExtendable jdoExtendable) {
        super.readFrom(jdoExtendable);
        
        if (jdoExtendable != null) {
            JDOExtension[] keyExts = jdoExtendable.getExtensionList(
                    "ssibo", "key-field");
            // Each key-field child is appended, so entries read here follow any already in the
            // list.
            for (int i = 0; i < keyExts.length; ++i) {
                this.getKeys().add(new EditableKeyField(keyExts[i]));
            }
        }
    }

    @Override
    public void writeTo(JDOExtendable jdoExtendable) {
        // All old key-field children are removed before writing, so the extension ends with one
        // child per list entry: a list of two keys yields two key-field children, and an empty
        // list yields none.
        jdoExtendable.removeExtensions(
                "ssibo", "key-field");

        List list = getKeys();
        for (int i = 0; i < list.size(); ++i) {
            // The cast requires every list element to be an EditableKeyField.
            EditableKeyField key = (EditableKeyField) list.get(i);

            JDOExtension keyExt = jdoExtendable.addExtension(
                    "ssibo", "key-field");
            
            key.writeTo(keyExt);
        }
    }
    
    @Override
    public void clear() {
        this.getKeys().clear();
    }

    public List getKeys() {
        if (keys == null) {
            keys = new ArrayList();
        }

        return keys;
    }
}
