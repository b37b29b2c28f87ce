/*
 * Property editor for an EditableInheritance that lets the user pick a provider name from a sorted
 * list or the NONE entry, and supplies an InheritancePropertyPane as a custom editor for the full
 * value. Choosing NONE clears the value, while choosing a name keeps the existing value's other
 * settings and replaces only its provider.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableInheritance;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceUtilities;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.util.Arrays;

public class InheritancePropertyEditor extends CustomPropertyEditorSupport {
    public final static String NONE = "(" + GlobalStrings.getString("text.none") + ")";
    /**
     * Static, so every construction replaces the list that all instances return from getTags.
     */
    private static String[] tags;
    
    public InheritancePropertyEditor() {
        super();
        String[] providerNames = InheritanceUtilities.getProviderNames();
        Arrays.sort(providerNames);
        // Example: provider names {"b", "a"} become tags {NONE, "a", "b"}; NONE is always first.
        tags = new String[providerNames.length + 1];
        tags[0] = NONE;
        System.arraycopy(providerNames, 0, tags, 1, providerNames.length);
    }
    
    public String[] getTags() {
        return tags;
    }

    public String getAsText() {
        EditableInheritance value = (EditableInheritance)getValue();
        if(value != null) {
            String providerName = value.getProvider();
            // A value with a blank or null provider shows the parenthesised unknown text. This
            // keeps it distinct from NONE, shown for no value.
            if(providerName == null || providerName.trim().length() == 0) {
                return "(" + GlobalStrings.getString("text.unknown") + ")";
            } else {
                return providerName;
            }
        } else {
            return NONE;
        }
    }

    public void setAsText(String text) throws IllegalArgumentException {
        if(text == null || text.equals(NONE)) {
            setValue(null);
        } else {
            // An existing value is reused so only its provider changes; a new one is made only
            // when there was none.
            EditableInheritance inheritance = (EditableInheritance)getValue();
            if(inheritance == null) {
                inheritance = new EditableInheritance();
            }
            inheritance.setProvider(text);
            setValue(inheritance);
        }
    }

    protected Component createCustomEditor() {
        return new InheritancePropertyPane(this);
    }

    protected void updateCustomEditor() {
        // Pushes the editor's current value, possibly null, into the pane, which then enables or
        // disables its fields to match.
        InheritancePropertyPane pane = (InheritancePropertyPane)getCustomEditor();
        pane.setValue((EditableInheritance)getValue());
    }

}
