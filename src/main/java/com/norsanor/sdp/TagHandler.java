/*
 * Declares callbacks for text spans and prefixed tag spans given as character ranges.
 */
package com.norsanor.sdp;

public interface TagHandler {

	public void text(char[] content, int startPos, int endPos);

	public void tag(String prefix, char[] content, int startPos, int endPos);
}
