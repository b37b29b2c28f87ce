/*
 * Adapts an optional optimistic lock to a property sheet. A null value shows as the NONE tag and a
 * lock shows as its provider name, and text or a chosen tag converts back into a lock.
 * OptimisticLockPropertyPane is offered as the custom editor.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOptimisticLock;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockUtilities;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.util.Arrays;

public class OptimisticLockPropertyEditor extends CustomPropertyEditorSupport {
	public static final String NONE = "(" + GlobalStrings.getString("text.none") + ")";

	private static String[] tags;

	/**
	 * The tags are NONE followed by the provider names in sorted order, so providers c and a give
	 * NONE, a, c. Every constructor call rebuilds the shared static array.
	 */
	public OptimisticLockPropertyEditor() {
		String[] providerNames = OptimisticLockUtilities.getProviderNames();
		Arrays.sort(providerNames);
		tags = new String[providerNames.length + 1];
		tags[0] = NONE;
		System.arraycopy(providerNames, 0, tags, 1, providerNames.length);
	}

	@Override
	public String[] getTags() {
		return tags;
	}

	@Override
	public String getAsText() {
		EditableOptimisticLock value = (EditableOptimisticLock) getValue();
		if (value != null) {
			String providerName = value.getProvider();
			// A lock with a blank provider is shown as the unknown text. A missing lock is shown
			// as the NONE tag.
			if (providerName == null || providerName.trim().length() == 0) {
				providerName = GlobalStrings.getString("text.unknown");
			}
			return providerName;
		}
		return NONE;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || text.equals(NONE)) {
			setValue(null);
		}
		else {
			// An existing lock is changed in place, so its table, field and properties stay and
			// only its provider changes.
			EditableOptimisticLock lock = (EditableOptimisticLock) getValue();
			if (lock == null) {
				lock = new EditableOptimisticLock();
			}
			lock.setProvider(text);
			setValue(lock);
		}
	}

	@Override
	protected Component createCustomEditor() {
		return new OptimisticLockPropertyPane(this);
	}

	@Override
	protected void updateCustomEditor() {
		OptimisticLockPropertyPane pane = (OptimisticLockPropertyPane) getCustomEditor();
		pane.setValue((EditableOptimisticLock) getValue());
	}

}
