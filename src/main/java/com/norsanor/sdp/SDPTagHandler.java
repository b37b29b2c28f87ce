/*
 * The callbacks SDPParser makes: plainText for text runs, and beginTag and endTag for tags, each
 * given the tag's raw source text.
 */
package com.norsanor.sdp;

import java.util.Properties;

public interface SDPTagHandler {

	public void plainText(String text) throws SDPParserException;
	
	public void beginTag(String prefix, String name, Properties properties, String text) throws SDPParserException;
	
	public void endTag(String prefix, String name, String text) throws SDPParserException;
}
