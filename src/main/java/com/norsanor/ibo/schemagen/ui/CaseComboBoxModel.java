package com.norsanor.ibo.schemagen.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model over a fixed list of case levels; the selection is held apart and need not be one of
 * the list entries.
 */
public class CaseComboBoxModel extends AbstractListModel implements ComboBoxModel {
	// ~ Static fields/initializers ==============================================
	private static final long serialVersionUID = 337401724703135122L;

	// ~ Instance fields =========================================================

	/**
	 * Available case options.
	 */
	private List<CaseItem> cases;

	/**
	 * Selected case option.
	 */
	private CaseItem selectedFilter;

	// ~ Constructors ============================================================

	/**
	 * Creates the availble case options, which must be contained in the combo box.
	 */
	public CaseComboBoxModel() {
		cases = new ArrayList<CaseItem>();
		// Insertion order is display order: level 2 first, 0 last.
		cases.add(new CaseItem(2));
		cases.add(new CaseItem(1));
		cases.add(new CaseItem(0));
	}

	// ~ Methods =================================================================

	/**
	 * Returns the number of available case options.
	 * 
	 * @return Number of available case options.
	 */
	public int getSize() {
		return cases.size();
	}

	/**
	 * Returns the case option at the specified position.
	 * 
	 * @param index The index, which must be between 0 inclusive and {@code getSize() - 1} inclusive.
	 * @return {@link CaseItem} at the specified position.
	 */
	public Object getElementAt(int index) {
		return cases.get(index);
	}

	/**
	 * Sets the selected case option.
	 * 
	 * @param item Case option.
	 */
	public void setSelectedItem(Object item) {
		// Anything other than a CaseItem or null throws ClassCastException; the -1 indices tell
		// Swing listeners the selection changed, not the entries.
		selectedFilter = (CaseItem) item;

		// Inform all registered list data listeners
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Returns the selected case option.
	 * 
	 * @return The selected case option.
	 */
	public Object getSelectedItem() {
		return selectedFilter;
	}
}
