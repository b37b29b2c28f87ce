/*
 * Scans a character range whose endPos is inclusive. It reports text and tags with a known prefix
 * to an SDPTagHandler and drops HTML-style comments. When an opening tag ends in '>', the parser
 * parses the rest of the range recursively, so the body, the closing tag and everything after
 * arrive as one flat stream of calls; pairing open and close tags is left to the handler. Text is
 * buffered and flushed before each tag or comment and at the end.
 */
package com.norsanor.sdp;

import java.util.Properties;

public class SDPParser {

	public static final char TAG_BEGIN = '<';
	public static final char TAG_END = '>';
	public static final char TAG_FINISH = '/';
	public static final char NAME_SEPARATOR = ':'; 
	public static final char ATTRIBUTE_SEPARATOR = '=';
	public static final char VALUE_QUOTATION = '"';
	
	/**
	 * A '<' is treated as a tag only if its prefix matches one of these arrays. For example,
	 * "<p:x>" stays plain text.
	 */
	public static final Object[] KNOWN_TAG_PREFIXES = { "sdp".toCharArray() };
	
	public static final char[] COMMENT_START = "<!--".toCharArray();
	public static final char[] COMMENT_END = "-->".toCharArray();
	
	private SDPTagHandler tagHandler;
	
	public SDPParser(SDPTagHandler tagHandler) {
		this.tagHandler = tagHandler;
	}
	
	/**
	 * Returns a position of at least endPos + 1. evaluateTag passes this value up after a
	 * recursive parse, so the outer loop stops as well.
	 */
	public int parse(char[] content, int startPos, int endPos) throws SDPParserException {
		
		int currentPos = startPos;
		StringBuffer plainText = new StringBuffer();
		
		while (currentPos <= endPos) {
			if (content[currentPos] == TAG_BEGIN) {
				if (isCommentStart(content, currentPos, endPos)) {
					// comment start
					firePlainText(plainText);
					// The returned index is already past "-->", so no + 1 is needed, unlike in the
					// tag branches; comment text never reaches the handler.
					int pos = findCommentEnd(content, currentPos, endPos);
					currentPos = pos;
				} else if (isKnownTag(content, currentPos, endPos)) {
					firePlainText(plainText);
					// evaluateTag returns the index of the last character it consumed.
					int pos = evaluateTag(content, currentPos, endPos);
					// move to the next character after the tag
					currentPos = pos + 1;
				} else if (isKnownClosingTag(content, currentPos, endPos)) {
					firePlainText(plainText);
					int pos = evaluateClosingTag(content, currentPos, endPos);
					// move to the next character after the tag
					currentPos = pos + 1;
				} else {
					// A '<' that starts neither a comment nor a known tag, such as "<b>" or
					// "</b>", is kept as text.
					plainText.append(content[currentPos]);
					currentPos++;
				}
			} else {
				plainText.append(content[currentPos]);
				currentPos++;
			}
		}

		firePlainText(plainText);
		return currentPos;
	}
	
	private void firePlainText(StringBuffer plainText) throws SDPParserException {
		String text = plainText.toString();
		if (text != null && text.length() > 0) {
			// The buffer is cleared before the callback so the same text is never sent twice. An
			// empty buffer sends nothing.
			plainText.delete(0, text.length());
			tagHandler.plainText(text);
		}
	}
	
	private boolean isCommentStart(char[] content, int startPos, int endPos) {
		boolean answer = false;
		// This needs at least five characters from startPos through endPos, so a "<!--" ending
		// exactly at endPos stays plain text.
		if (endPos - startPos >= COMMENT_START.length) {
			answer = content[startPos] == COMMENT_START[0]
				&& content[startPos + 1] == COMMENT_START[1]
				&& content[startPos + 2] == COMMENT_START[2]
				&& content[startPos + 3] == COMMENT_START[3];
		}
		return answer;
	}
	
	/**
	 * Searches from the comment's '<' for "-->" lying entirely within endPos and returns the index
	 * just after it. Example: "<!--x-->" at 0 finds "-->" at 5 and returns 8. With no "-->", it
	 * throws.
	 */
	private int findCommentEnd(char[] content, int startPos, int endPos) throws SDPParserException {
		int currentPos = startPos;		
		while (currentPos + COMMENT_END.length - 1 <= endPos) {
			if (content[currentPos] == COMMENT_END[0]
			 && content[currentPos + 1] == COMMENT_END[1]
			 && content[currentPos + 2] == COMMENT_END[2]) {
				return currentPos + COMMENT_END.length;
			}
			currentPos++;
		}
		throw new SDPParserException("Comment not closed.");
	}
	
	private boolean isKnownTag(char[] content, int startPos, int endPos) {
		if (content[startPos] == TAG_BEGIN) {
			int currentPos = startPos + 1;
			int pos = currentPos;
			while (pos <= endPos && isNameChar(content[pos])) {
				pos++;
			}
			String prefix = new String(content, currentPos, pos - currentPos);
			currentPos = pos;
			// The prefix must be followed directly by ':'. Example: "<sdp:out" qualifies, while
			// "<sdp" alone or "<sdp out" does not.
			if (prefix != null && prefix.length() > 0 && currentPos <= endPos && content[currentPos] == NAME_SEPARATOR) {
				for (int i=0; i<KNOWN_TAG_PREFIXES.length; i++) {
					if (prefix.equals(new String((char[])KNOWN_TAG_PREFIXES[i]))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the last character consumed. For "<sdp:x a=\"1\"/>" the handler gets
	 * beginTag text "<sdp:x a=\"1\"" and endTag text "/>". For a tag ending in '>' it gets the
	 * whole opening tag, after which the rest of the range is parsed.
	 */
	private int evaluateTag(char[] content, int startPos, int endPos) throws SDPParserException {
		
		Properties properties = new Properties();
		
		// read the prefix
		int currentPos = startPos + 1;
		int pos = currentPos;
		// This loop needs no bounds check because isKnownTag already found ':' inside the range.
		while (isNameChar(content[pos])) {
			pos++;
		}
		String prefix = new String(content, currentPos, pos - currentPos);
		currentPos = pos;
		// Steps over the ':'.
		currentPos++;
		
		// read the name
		pos = currentPos;
		while (pos <= endPos && isNameChar(content[pos])) {
			pos++;
		}
		String name = new String(content, currentPos, pos - currentPos);
		currentPos = pos;
		
		if (prefix == null || prefix.length() == 0) {
			throw new SDPParserException("No tag prefix found.");
		} else if (name == null || name.length() == 0) {
			throw new SDPParserException("No tag name found.");
		}
		
		while (currentPos <= endPos) {
			if (content[currentPos] == TAG_FINISH || content[currentPos] == TAG_END) {
				if (content[currentPos] == TAG_END) {
					currentPos++;
					tagHandler.beginTag(prefix, name, properties, new String(content, startPos, currentPos - startPos));
					pos = parse(content, currentPos, endPos);
					return pos;
				} else if (currentPos + 1 <= endPos && content[currentPos + 1] == TAG_END) {
					tagHandler.beginTag(prefix, name, properties, new String(content, startPos, currentPos - startPos));
					currentPos++;
					tagHandler.endTag(prefix, name, new String(content, currentPos - 1, 2));
					return currentPos;
				} else {
					throw new SDPParserException("Tag not closed.");
				}
			} else if (isNameChar(content[currentPos])) {
				pos = evaluateAttribute(content, currentPos, endPos, properties);
				currentPos = pos + 1;
			} else {
				// Whitespace and any other characters between attributes are skipped.
				currentPos++;
			}
		}
		// The range ended before '>' or "/>" was reached.
		throw new SDPParserException("Tag not closed.");
	}
	
	private boolean isKnownClosingTag(char[] content, int startPos, int endPos) {
		if (startPos + 1 <= endPos && content[startPos] == TAG_BEGIN && content[startPos + 1] == TAG_FINISH) {
			int currentPos = startPos + 2;
			int pos = currentPos;
			while (pos <= endPos && isNameChar(content[pos])) {
				pos++;
			}
			String prefix = new String(content, currentPos, pos - currentPos);
			currentPos = pos;
			if (prefix != null && prefix.length() > 0 && currentPos <= endPos && content[currentPos] == NAME_SEPARATOR) {
				for (int i=0; i<KNOWN_TAG_PREFIXES.length; i++) {
					if (prefix.equals(new String((char[])KNOWN_TAG_PREFIXES[i]))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private int evaluateClosingTag(char[] content, int startPos, int endPos) throws SDPParserException {
		// read the prefix
		int currentPos = startPos + 2;
		int pos = currentPos;
		// As in evaluateTag, isKnownClosingTag already found ':' in range.
		while (isNameChar(content[pos])) {
			pos++;
		}
		String prefix = new String(content, currentPos, pos - currentPos);
		currentPos = pos;
		currentPos++;
		
		// read the name
		pos = currentPos;
		while (pos <= endPos && isNameChar(content[pos])) {
			pos++;
		}
		String name = new String(content, currentPos, pos - currentPos);
		currentPos = pos;
		
		// '>' must follow the name directly, so "</sdp:x >" throws.
		if (currentPos > endPos || content[currentPos] != TAG_END) {
			throw new SDPParserException("Tag not closed.");
		} else if (prefix == null || prefix.length() == 0) {
			throw new SDPParserException("No tag prefix found.");
		} else if (name == null || name.length() == 0) {
			throw new SDPParserException("No tag name found.");
		}
				
		// The text passed on is the whole closing tag, for example "</sdp:x>", and the returned
		// index is that of its '>'.
		tagHandler.endTag(prefix, name, new String(content, startPos, currentPos - startPos + 1));
		return currentPos;
	}
	
	/**
	 * Parses name="value" with no spaces around '='. The value runs up to the next '"' and has no
	 * escapes. Returns the index of the closing quote, and a repeated key replaces the earlier
	 * value.
	 */
	private int evaluateAttribute(char[] content, int startPos, int endPos, Properties properties) throws SDPParserException {
		
		// read attribute name
		int currentPos = startPos;
		while(currentPos <= endPos && isNameChar(content[currentPos])) {
			currentPos++;
		}
		String key = new String(content, startPos, currentPos - startPos);
		
		if (key == null || key.length() == 0) {
			throw new SDPParserException("No attribute name specified.");
		} else if (currentPos > endPos || content[currentPos] != ATTRIBUTE_SEPARATOR) {
			throw new SDPParserException("= expected for attribute " + key);
		} else {
			currentPos++;
			if (currentPos > endPos || content[currentPos] != VALUE_QUOTATION) {
				throw new SDPParserException("\" expected");
			} else {
				currentPos++;
				int pos = findNextCharacter(VALUE_QUOTATION, content, currentPos, endPos);
				
				String value = new String(content, currentPos, pos - currentPos);
				properties.setProperty(key, value);
				
				return pos;
			}
		}
	}
	
	/**
	 * Returns the first index in startPos..endPos that holds the character, and throws if there is
	 * none.
	 */
	private int findNextCharacter(char character, char[] content, int startPos, int endPos) throws SDPParserException {
		int currentPos = startPos;
		while (currentPos <= endPos) {
			if (content[currentPos] == character) {
				return currentPos;
			}
			currentPos++;
		}
		throw new SDPParserException("Unexpected end of file.");
	}
	
	/**
	 * Only ASCII letters, '-' and '_' count. Digits do not, so "<sdp:h1>" is read with the name
	 * "h".
	 */
	private boolean isNameChar(char character) {
		return (character >= 'A' && character <= 'Z')
			|| (character >= 'a' && character <= 'z')
			|| character == '-'
			|| character == '_';
	}
	
}
