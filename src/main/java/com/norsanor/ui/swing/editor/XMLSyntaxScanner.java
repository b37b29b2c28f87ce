/*
 * Classifies every character of an XML text in one left-to-right pass that tracks whether it is
 * inside a comment, a tag or a quoted value. Each call to scan replaces the type array that
 * getTypes returns.
 */
package com.norsanor.ui.swing.editor;

public class XMLSyntaxScanner implements SyntaxScanner {

	public static final byte NORMAL = 0;
	public static final byte COMMENT = 1;
	public static final byte TAG_TEXT = 2;
	public static final byte TAG_START = 3;
	public static final byte TAG_END = 4;
	public static final byte TAG_NAME = 5;
	public static final byte STRING = 6;

	private byte[] types;

	public XMLSyntaxScanner() {
		// Nothing to do	
	}
	
	public void scan(char[] text) {
		int length = text.length;
		types = new byte[length];
		int i = 0;
		boolean inComment = false;
		boolean inString = false;
		boolean inTag = false;
		// Example: for <a b="c">x the types are TAG_START, TAG_NAME, then TAG_TEXT for the space,
		// b and =, then STRING for both quotes and c, then TAG_END, then NORMAL.
		while (i < length) {
			if (inComment) {
				// Check for comment end
				if ((length - i > 3) && (text[i] == '-') && (text[i + 1] == '-')
						&& (text[i + 2] == '>')) {
					types[i] = COMMENT;
					types[i + 1] = COMMENT;
					types[i + 2] = COMMENT;
					i += 3;
					inComment = false;
				} else {
					types[i] = COMMENT;
					i++;
				}
			} else if (inTag) {
				if (inString) {
					// Check for string end
					inString = (text[i] != '\"');
					types[i] = STRING;
					i++;
				} else {
					// Check for tag end
					if (text[i] == '>') {
						inTag = false;
						types[i] = TAG_END;
						i++;
					} else if (text[i] == '\"') {
						inString = true;
						types[i] = STRING;
						i++;
					} else if ((i > 0)
							&& ((types[i - 1] == TAG_START) || (types[i - 1] == TAG_NAME))
							&& (isNameChar(text[i]))) {
						types[i] = TAG_NAME;
						i++;
					} else {
						types[i] = TAG_TEXT;
						i++;
					}
				}
			} else {
				// Check for comment or tag start
				if (text[i] == '<') {
					// <!-- opens a comment: all four characters are typed COMMENT and no tags are
					// recognized until the closing -->.
					if ((length - i > 3) && (text[i + 1] == '!')
							&& (text[i + 2] == '-') && (text[i + 3] == '-')) {
						inComment = true;
						types[i] = COMMENT;
						types[i + 1] = COMMENT;
						types[i + 2] = COMMENT;
						types[i + 3] = COMMENT;
						i += 4;
					} else {
						inTag = true;
						types[i] = TAG_START;
						i++;
					}
				} else {
					types[i] = NORMAL;
					i++;
				}
			}
		}
	}

	public byte[] getTypes() {
		// Before the first scan an empty array is returned instead of null.
		if (types == null) {
			types = new byte[0];
		} 
		return types;
	}
	
	/**
	 * Besides letters and digits, /, ! and ? count, so the / of a closing tag such as </a> is
	 * colored as part of the name.
	 */
	private boolean isNameChar(char c) {
		// WARNING: Internationalization
		// This method is only intended for ASCII and European languages
		return isCapitalChar(c) || isLowerChar(c) || isNumberChar(c)
			|| ((c == '/') || (c == '!') || (c == '?'));
	}

	private boolean isCapitalChar(char c) {
		return ((c >= 'A') && (c <= 'Z')) 
			|| (c == '\u00c4') // German Ä
			|| (c == '\u00d6') // German Ö
			|| (c == '\u00dc'); // German Ü
	}

	private boolean isLowerChar(char c) {
		return ((c >= 'a') && (c <= 'z')) 
			|| (c == '\u00e4') // German ä
			|| (c == '\u00f6') // German ö
			|| (c == '\u00fc'); // German ü
	}

	private boolean isNumberChar(char c) {
		return ((c >= '0') && (c <= '9'));
	}
}
