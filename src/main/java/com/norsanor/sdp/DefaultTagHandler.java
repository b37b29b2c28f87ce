/*
 * Turns parser callbacks into a flat list of top-level items: a String for text outside any tag
 * and a TagEntry for each outermost tag. Inside a tag, text and the raw source of nested tags are
 * joined into that tag's body instead of being parsed further. Example:
 * "a<sdp:x>b<sdp:y/>c</sdp:x>d" yields "a", then x with body "b<sdp:y/>c", then "d".
 */
package com.norsanor.sdp;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DefaultTagHandler implements SDPTagHandler {

	public static class TagEntry {

		private String prefix;

		private String name;

		private Properties properties;

		private String bodyContent;

		public TagEntry(String prefix, String name, Properties properties) {
			this.prefix = prefix;
			this.name = name;
			this.properties = properties;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getName() {
			return name;
		}

		public Properties getProperties() {
			return properties;
		}

		public boolean hasBodyContent() {
			return bodyContent != null;
		}

		public void setBodyContent(String bodyContent) {
			this.bodyContent = bodyContent;
		}

		public String getBodyContent() {
			return bodyContent;
		}
	}

	private List results = new ArrayList();

	private TagEntry currentTag;

	/**
	 * The number of currently open tags; 0 means text and tags go straight to results.
	 */
	private int tagDepth = 0;

	private StringBuffer currentBodyContent;

	public DefaultTagHandler () {
		currentTag = null;
		currentBodyContent = new StringBuffer();
	}

	public void plainText(String text) throws SDPParserException {
		if (tagDepth == 0) {
			results.add(text);
		} else {
			currentBodyContent.append(text);
		}
	}

	public void beginTag(String prefix, String name, Properties properties, String text) throws SDPParserException {
		if (tagDepth == 0) {
			currentTag = new TagEntry(prefix, name, properties);
			results.add(currentTag);
		} else {
			currentBodyContent.append(text);
		}
		tagDepth++;
	}

	public void endTag(String prefix, String name, String text) throws SDPParserException {
		tagDepth--;
		// Only the outermost closing tag is checked against its opening tag. Nested closing tags
		// are just appended to the body.
		if (tagDepth < 0) {
			throw new SDPParserException("Closing tag without an opening tag: " + prefix + ':' + name);
		} else if (tagDepth == 0) {
			if (!(currentTag.getPrefix().equals(prefix) && currentTag.getName().equals(name))) {
				throw new SDPParserException("Expected closing tag for " + currentTag.getPrefix() + ':' + currentTag.getName());
			}
			// An empty body leaves bodyContent null, so hasBodyContent is false and the engine
			// builds a plain Tag. The buffer is renewed for the next top-level tag.
			if (currentBodyContent.length() > 0) {
				currentTag.setBodyContent(currentBodyContent.toString());
				currentBodyContent = new StringBuffer();
			}			
		} else {
			currentBodyContent.append(text);
		}
	}

	public List getResults() {
		return results;
	}
}
