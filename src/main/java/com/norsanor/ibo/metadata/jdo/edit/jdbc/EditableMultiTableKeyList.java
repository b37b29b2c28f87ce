/*
 * Keeps an ordered list of EditableMultiTableKey objects that maps onto the "multi-table-key"
 * extensions of a JDOExtendable. readFrom wraps each such extension in a key, and writeTo replaces
 * all of them with one extension per key, in list order.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

public class EditableMultiTableKeyList extends EditableExtendable {
    
	private List keys;

    public EditableMultiTableKeyList() {
        this((JDOExtendable) null);
    }

    public EditableMultiTableKeyList(JDOExtendable dst) {
        super(dst);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            // Keys are appended, so reading into a non-empty list keeps the earlier entries.
            JDOExtension[] keyExts = src.getExtensionList("ssibo", "multi-table-key");
            for (int i = 0; i < keyExts.length; i++) {
            	getKeys().add(new EditableMultiTableKey(keyExts[i]));
            }
        }
    }

    public void writeTo(JDOExtendable dst) {
        dst.removeExtensions("ssibo", "multi-table-key");
        List list = getKeys();
        for (int i = 0; i < list.size(); i++) {
            // Every list entry must be an EditableMultiTableKey, or this cast fails.
            EditableMultiTableKey key = (EditableMultiTableKey) list.get(i);
            JDOExtension keyExt = dst.addExtension("ssibo", "multi-table-key");
            key.writeTo(keyExt);
        }
    }
    
    public void clear() {
    	getKeys().clear();
    }

    /**
     * Returns the live list, created on first use; callers add and remove keys through it
     * directly.
     */
    public List getKeys() {
        if (keys == null) {
        	keys = new ArrayList();
        }
        return keys;
    }
    
}
