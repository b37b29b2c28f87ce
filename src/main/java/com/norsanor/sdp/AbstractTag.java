/*
 * Base class for tags that stores what the engine injects, namely page context, parent and
 * attributes. It also opens a PrintWriter on the page's output stream for subclasses to write
 * through.
 */
package com.norsanor.sdp;

import java.io.PrintWriter;
import java.util.Properties;

public abstract class AbstractTag implements Tag {

	private PageContext pageContext;

	private Tag parent;

	private Properties properties;
	
	protected PrintWriter out;
	
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
		// The engine calls this before execute, so out exists when a subclass writes. It is a
		// separate writer from PageContext.getWriter on the same stream, so anything printed to it
		// appears only after it is flushed.
		this.out = new PrintWriter(this.pageContext.getOutputStream());
	}

	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	protected PageContext getPageContext() {
		return pageContext;
	}

	protected Tag getParent() {
		return parent;
	}

	protected Properties getProperties() {
		return properties;
	}

	/**
	 * Needs setProperties to have been called first; the engine always does this before execute.
	 */
	protected String getProperty(String name, String defaultValue) {
		return getProperties().getProperty(name, defaultValue);
	}
}
