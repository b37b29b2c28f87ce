/*
 * Holds the per-page state that the engine and its tags share: the output stream, one PrintWriter
 * over it, and an attribute map. evaluate feeds text, usually a tag body, back into the engine.
 */
package com.norsanor.sdp;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class PageContext {

	private SDPEngine engine;
	
	private OutputStream outputStream;
	
	private PrintWriter writer;
	
	private Map attributes;
	
	public PageContext(SDPEngine engine, OutputStream outputStream) {
		this.engine = engine;
		this.outputStream = outputStream;
		this.writer = new PrintWriter(this.outputStream);
		
		attributes = new HashMap();
	}
	
	public void setAttribute(Object key, Object value) {
		// A null value removes the key, so getAttribute returning null always means the key is
		// absent.
		if (value != null) {
			attributes.put(key, value);
		} else {
			removeAttribute(key);
		}
	}
	
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}
	
	public void removeAttribute(Object key) {
		attributes.remove(key);
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	public PrintWriter getWriter() {
		return writer;
	}
	
	public void evaluate(String content, Tag parent) throws SDPException {
		if (content != null && content.length() > 0) {
			char[] chars = content.toCharArray();
			// The engine takes an inclusive end index, hence length - 1. Empty content would give
			// -1, so it is skipped before this call.
			engine.evaluate(chars, 0, chars.length - 1, parent);
		}
	}
}
