package com.norsanor.ibo.anttasks.commons;

/**
 * Utility methods for strings.
 */
public class Strings {

	/**
	 * Checks whether the given searchString contained in the given array of
	 * Strings. The searchString and the others are compared with the equals()
	 * method of String.
	 * 
	 * @param seachString
	 *            the Stringto search.
	 * @param options
	 *            the String-array to search the search string inside.
	 * @return true if the searchString is contained in the options string,
	 *         false otherwise.
	 */
	public static boolean isContainedIn(String seachString, String[] options) {
		// A null options array throws NullPointerException; an empty array returns false without
		// looking at seachString.
		final int max = options.length;
		for (int i = 0; i < max; i++) {
			// A null seachString throws NullPointerException once options has an element; null
			// entries in options never match.
			if (seachString.equals(options[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index at which the given searchString is found in the given
	 * array of Strings. The searchString and the others are compared with the
	 * equals() method of String. If the searchString is not in array of strings
	 * the method returns -1.
	 * 
	 * @param seachString
	 *            the searchString to find.
	 * @param options
	 *            the array of Strings to search in.
	 * @return -1 if not found, the index of the search string (starts with 0)
	 *         otherwise.
	 */
	public static int getIndexOf(String seachString, String[] options) {
		final int max = options.length;
		for (int i = 0; i < max; i++) {
			if (seachString.equals(options[i])) {
				// The first match wins, so with duplicates the lowest index is returned.
				return i;
			}
		}
		return -1;
	}

	/**
	 * Concatenates the given strings. The concatenated strings are separated by
	 * the delimiter string. Usually the string would look like
	 * string1;string2;string3 so the delimiter string is ';'.
	 * 
	 * @param strings
	 *            the strings to concatenate.
	 * @param delimiter
	 *            the delemiter to seperate the strings.
	 * @return the string that contains all strings concatenated and separated
	 *         with the delimiter.
	 */
	public static String concatenate(String[] strings, String delimiter) {
		final StringBuffer buffer = new StringBuffer();
		final int max = strings.length;
		for (int i = 0; i < max; i++) {
			// A null element is appended as the text "null".
			buffer.append(strings[i]);
			// The delimiter goes only between elements, e.g. {"a","b","c"} with ";" gives "a;b;c";
			// a single element gives "a" and an empty array gives "".
			if (i != (max - 1)) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}

	/**
	 * Checks if a given string is not 'empty'. The string is not empty if is
	 * not null and the length of the trimmed string is greater than 0 (zero).
	 * 
	 * @param theString
	 *            the string to check
	 * @return true if the string is not null and the trimmed length > 0, false
	 *         otherwise.
	 */
	public static boolean isNotEmpty(String theString) {
		// Whitespace-only input counts as empty because trim() removes leading and trailing
		// whitespace first.
		return theString != null && theString.trim().length() > 0;
	}

	/**
	 * Checks if a given string is 'empty'. The string is empty if is null or
	 * the length of the trimmed string is equal 0 (zero).
	 * 
	 * @param theString
	 *            the string to check
	 * @return true if the string is null or the trimmed length == 0, false
	 *         otherwise.
	 */
	public static boolean isEmpty(String theString) {
		return theString == null || theString.trim().length() == 0;
	}
}
