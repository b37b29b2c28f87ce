/*
 * Supplies a fixed three-entry combo box list: the SYSTEM marker, meaning no explicit language,
 * followed by the English and German locales. The selection is kept in one field.
 * setSelectedLanguage and getSelectedLanguage convert between that selection and a bare language
 * code, with SYSTEM mapping to null.
 */
package com.norsanor.ibo.ide.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class LanguageComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = -8734865101581523549L;
	/**
	 * Identity marker for the system-default entry; LanguageListCellRenderer compares against it
	 * with ==.
	 */
	public static final Object SYSTEM = new Object();
	
	private List<Object> items = new ArrayList<Object>();
	private Object selected;
	
	public LanguageComboBoxModel() {
		items.add(SYSTEM);
		items.add(Locale.ENGLISH);
		items.add(Locale.GERMAN);
		
	}
	
	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selected = anItem;
		// The indexes -1, -1 tell listening combo boxes that the selection changed rather than the
		// list contents.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem() {
		return selected;
	}
	
	/**
	 * Matches on the language code only. A null or unknown code selects SYSTEM.
	 */
	public void setSelectedLanguage(String lang) {
		for(int i=0;i<items.size();++i) {
			Object item = items.get(i);
			if(item instanceof Locale) {
				Locale li = (Locale)item;
				if(li.getLanguage().equals(lang)) {
					setSelectedItem(item);
					return;
				}
			}
		}
		setSelectedItem(SYSTEM);
	}
	
	public String getSelectedLanguage() {
		if(selected instanceof Locale)
		{
			return ((Locale)selected).getLanguage();
		}
		
		return null;
	}
	

}
