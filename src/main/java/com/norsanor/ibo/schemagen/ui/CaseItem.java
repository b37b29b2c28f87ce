package com.norsanor.ibo.schemagen.ui;

import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.util.Strings;

/**
 * One entry of the case combo box: a case level (Parameters.CASE_*) shown by its label. Items are
 * equal when their levels are, so a new item selects the matching list entry.
 */
public class CaseItem {
	private int value;

	public CaseItem(int level) {
		value = level;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		switch (value) {
			case Parameters.CASE_LOWER :
				return Strings.getString(getClass(), "item.lower");
			case Parameters.CASE_UPPER :
				return Strings.getString(getClass(), "item.upper");
			default :
				return Strings.getString(getClass(), "item.default");
		}
	}

	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return value == ((CaseItem) o).value;
	}

	public int hashCode() {
		return value;
	}
}
