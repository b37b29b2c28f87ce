/*
 * A property editor for an EditableNamingRule, offered as a choice between a NONE entry, which
 * stands for no rule (null), and the rule names that NamingRuleUtilities reports other than
 * "default". A chosen name is written into the current rule, or into a new one, and the custom
 * editor is a NamingRulePropertyPane.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableNamingRule;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.NamingRuleUtilities;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;
import com.norsanor.util.StringUtils;

import java.awt.Component;
import java.util.Arrays;

public class NamingRulePropertyEditor extends CustomPropertyEditorSupport {

	/**
	 * The "text.notset" resource text followed by " (prefix)". Both getAsText and setAsText
	 * compare against it to mean "no rule".
	 */
	public static final String NONE = GlobalStrings.getString("text.notset") + " ("
			+ "prefix" + ")";

	/**
	 * Static, so every constructor rebuilds it and all instances share the most recent array.
	 */
	private static String[] tags;

	/**
	 * Sorts the names, removes "default", and puts NONE first. With names {"b", "default", "a"},
	 * tags becomes {NONE, "a", "b"}.
	 */
	public NamingRulePropertyEditor() {
		String[] ruleNames = NamingRuleUtilities.getRuleNames();
		Arrays.sort(ruleNames);
		String[] ruleNamesTmp = StringUtils.removeValueFromArray(ruleNames, "default");
		tags = new String[ruleNamesTmp.length + 1];
		System.arraycopy(ruleNamesTmp, 0, tags, 1, ruleNamesTmp.length);
		tags[0] = NONE;
	}

	public String[] getTags() {
		return tags;
	}

	public String getAsText() {
		EditableNamingRule value = (EditableNamingRule) getValue();
		if (value != null) {
            // The "default" rule is shown with the short name of its class appended. Other names
            // are shown as they are, and a null value shows as NONE.
            if (value.getName().equals("default")) {
                return value.getName() + " (" + DevUtils.extractClassName(NamingRuleUtilities.getRuleClassName("default")) + ")";
            } else {
    		    return value.getName();
            }
		}
		return NONE;
	}

	/**
	 * Null or NONE clears the value. Any other text renames the current rule in place, or a new
	 * rule when there is none, and then sets it again.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if ((text != null) && (!text.equals(NONE))) {
			EditableNamingRule rule = (EditableNamingRule) getValue();
			if (rule == null) {
				rule = new EditableNamingRule();
			}

			rule.setName(text);
			setValue(rule);
		} else {
			setValue(null);
		}
	}

	protected Component createCustomEditor() {
		return new NamingRulePropertyPane(this);
	}

	protected void updateCustomEditor() {
		NamingRulePropertyPane pane = (NamingRulePropertyPane) getCustomEditor();
		pane.setValue((EditableNamingRule) getValue());
	}
}
