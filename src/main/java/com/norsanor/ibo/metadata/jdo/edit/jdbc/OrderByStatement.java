package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * OrderByStatement.java
 *
 */

public class OrderByStatement {

	/** A constant for the ascending order mode */
	public static final int MODE_ASCENDING = 0;

	/** A constant for the descending order mode */
	public static final int MODE_DESCENDING = 1;

	/** Allowed order modes */
	public static final String KEY_ASCENDING = "ascending", KEY_DESCENDING = "descending";

	/** The entry separator */
	public static final char SEPARATOR = ',';

	/** The entries */
	private List m_entries;

	/**
	 * Entry.java
	 *
	 */
	public static class Entry {

		/** The field name */
		private String m_fieldName;

		/** The order mode */
		private int m_mode;

		/**
		 * Creates a new instance with given field name and the order mode.
		 *
		 * @param fieldName Field name
		 * @param mode Order mode
		 */
		public Entry(String fieldName, int mode) {
			super();
			// ----------------------------------------------------------------
			setFieldName(fieldName);
			setMode(mode);
		}

		/**
		 * Sets the field name.
		 *
		 * @param value The value to set.
		 */
		public void setFieldName(String value) {
			// Rejects a null or empty name, so every Entry has one.
			if(!StringUtils.isEmpty(value)) {
				this.m_fieldName = value;
			}
			else {
				throw new RuntimeException("Field name required.");
			}
		}

		/**
		 * Returns the field name.
		 *
		 * @return Returns the field name.
		 */
		public String getFieldName() {
			return this.m_fieldName;
		}

		/**
		 * Sets the order mode.
		 *
		 * @param value The value to set.
		 */
		public void setMode(int value) {
			// Only 0 and 1 are accepted, so toString always appends one of the two keywords.
			if(value == OrderByStatement.MODE_ASCENDING || value == OrderByStatement.MODE_DESCENDING) {
				this.m_mode = value;
			}
			else {
				throw new RuntimeException("Unknown order mode: " + value);
			}
		}

		/**
		 * Returns the order mode.
		 *
		 * @return Returns the order mode.
		 */
		public int getMode() {
			return this.m_mode;
		}

		/**
		 * Returns the string representation of the order by entry.
		 *
		 * @return The string.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer(this.m_fieldName + ' ');
			if(this.m_mode == MODE_ASCENDING) {
				buf.append(OrderByStatement.KEY_ASCENDING);
			}
			else if(this.m_mode == MODE_DESCENDING) {
				buf.append(OrderByStatement.KEY_DESCENDING);
			}
			return buf.toString();
		}

	}

	/**
	 * Creates a new instance.
	 *
	 */
	public OrderByStatement() {
		super();
		// --------------------------------------------------------------------
		m_entries = new ArrayList();
	}

	/**
	 * Creates a new instance with entries parsed from a string. Strings must
	 * have the following format:
	 * field name order mode [separator field name order mode].
	 *
	 * @param statement The statement
	 */
	public OrderByStatement(String statement) throws ParseException {
		super();
		// --------------------------------------------------------------------
		m_entries = parse(statement);
	}

	/**
	 * Creates a new instance with a given set of order entries.
	 *
	 * @param entries The entries
	 */
	public OrderByStatement(Entry[] entries) {
		super();
		// --------------------------------------------------------------------
		setEntries(entries);
	}

	/**
	 * Set the order entries.
	 *
	 * @param entries The entries to set.
	 */
	public void setEntries(Entry[] entries) {
		// The array is copied into a new list, so later changes to the array do not alter this
		// statement. A null array throws NullPointerException.
		this.m_entries = new ArrayList(Arrays.asList(entries));
	}

	/**
	 * Returns the order entries.
	 *
	 * @return The entries.
	 */
	public Entry[] getEntries() {
		// Each call returns a new array, so replacing its elements does not change the statement.
		return (Entry[])this.m_entries.toArray(new Entry[this.m_entries.size()]);
	}

	/**
	 * Returns the string representation of the order-by statement. It can be
	 * parsed back by the OrderByStatement(String statement) constructor.
	 *
	 * @return The string representation.
	 */
	public String toString() {
		// The ", " joiner is accepted by parse. For example, "name ascending, id descending" reads
		// back as the same two entries.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < m_entries.size(); i++) {
			if(i > 0) {
				buf.append(", ");
			}
			buf.append(((OrderByStatement.Entry)m_entries.get(i)).toString());
		}
		return buf.toString();
	}

	/**
	 * Parses order entries from a given order statement string.
	 *
	 * @param statement The string to parse
	 * @return The list of entries
	 * @throws ParseException If an entry lacks a field name or has an unknown order mode
	 */
	private List parse(String statement) throws ParseException {
		List list = new ArrayList();
		// A null statement throws NullPointerException. Empty pieces are skipped, so "a
		// ascending,,b descending" gives two entries and an empty statement gives an empty list.
		StringTokenizer st = new StringTokenizer(statement.trim(), new String(new char[] {SEPARATOR}));
		while(st.hasMoreTokens()) {
			String tok = st.nextToken().trim();
			// The name ends at the first space and the rest is the mode, so "a b descending"
			// fails. Keywords are case-sensitive.
			int i = 0, idx = tok.indexOf(' ');
			if(idx > 0) {
				String name = tok.substring(i, idx).trim();
				String modeName = tok.substring(idx).trim();
				int mode = -1;
				if(modeName.equals(KEY_ASCENDING)) {
					mode = MODE_ASCENDING;
				}
				else if(modeName.equals(KEY_DESCENDING)) {
					mode = MODE_DESCENDING;
				}
				else {
					// The error offset is always 0.
					throw new ParseException("Syntax error: unknown order mode: " + modeName, 0);
				}
				list.add(new Entry(name, mode));
			}
			else {
				// Rejects a token with no space, such as a bare "name", or one of blanks only.
				throw new ParseException("Syntax error: field name and order mode required.", 0);
			}
		}
		return list;
	}

}
