/*
 * Renders SDP markup to the page context's writer. Each evaluate call first parses the whole range
 * into a DefaultTagHandler and then replays the results: text is printed, and each top-level tag
 * is built from its name and executed. Tag classes are resolved by name from a cache, then from
 * registered resource bundles. setPageContext must be called before evaluate.
 */
package com.norsanor.sdp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class SDPEngine {

	private Map tagClasses;
	
	private List tagClassNameResources;
	
	private PageContext pageContext;
	
	public SDPEngine () {
		tagClasses = new HashMap();
		
		tagClassNameResources = new ArrayList();		
		// ResourceBundle.getBundle throws MissingResourceException if this bundle cannot be found,
		// so construction fails without it.
		registerTagClassNameResource("com/norsanor/sdp/tags/default-tags");
	}
	
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}
	
	public PageContext getPageContext() {
		return this.pageContext;
	}
	
	public void evaluate(char[] content, int startPos, int endPos) throws SDPException {
		evaluate(content, startPos, endPos, null);
	}

	public void evaluate(char[] content, int startPos, int endPos, Tag parent) throws SDPException {
		try {
			DefaultTagHandler tagHandler = new DefaultTagHandler();
			SDPParser parser = new SDPParser(tagHandler);
			// Parsing finishes before anything is written, so a syntax error in this range
			// produces no output from it.
			parser.parse(content, startPos, endPos);

			List results = tagHandler.getResults();
			for (int i=0; i<results.size(); i++) {
				Object entry = results.get(i);
				if (entry instanceof String) {
					PrintWriter out = pageContext.getWriter();
					out.print(entry);
					// Flushing after each piece of text keeps it ahead of output that tags write
					// through their own writers on the same stream.
					out.flush();
				} else if (entry instanceof DefaultTagHandler.TagEntry) {
					Tag tag = null;
					DefaultTagHandler.TagEntry tagEntry = (DefaultTagHandler.TagEntry)entry;
					// Only the tag name selects the class; the prefix is ignored. A tag with a
					// non-empty body must resolve to a BodyTag or an SDPException is thrown.
					if (tagEntry.hasBodyContent()) {
						tag = createBodyTag(tagEntry.getName(), parent, tagEntry.getProperties(), tagEntry.getBodyContent());
					} else {
						tag = createTag(tagEntry.getName(), parent, tagEntry.getProperties());
					}
					
					tag.execute();
				}
				
			}
			
		} catch (SDPParserException ex) {
			// Parser errors are printed and the call returns normally. Failures in creating or
			// executing tags propagate to the caller.
			ex.printStackTrace();
		}
	}

	public void registerTagClass(String name, Class tagClass) {
		tagClasses.put(name, tagClass);
	}
	
	public void registerTagClassNameResource(String resourceName) {
		ResourceBundle bundle = ResourceBundle.getBundle(resourceName);
		tagClassNameResources.add(bundle);
	}
	
	private Tag createTag(String name, Tag parent, Properties properties) throws SDPException {
		Tag tag = null;
		Object tagObject = getTagObject(name);
		try {
			tag = (Tag) tagObject;
		} catch (ClassCastException ex) {
			throw new SDPException("Not a valid tag implementation: " + tagObject.getClass().getName(), ex);
		}

		tag.setPageContext(pageContext);
		tag.setParent(parent);
		tag.setProperties(properties);
		
		return tag;
	}

	private BodyTag createBodyTag(String name, Tag parent, Properties properties, String body)
			throws SDPException {
		BodyTag tag = null;
		Object tagObject = getTagObject(name);

		try {
			tag = (BodyTag) tagObject;
		} catch (ClassCastException ex) {
			throw new SDPException("Not a valid body tag implementation: " + tagObject.getClass().getName(), ex);
		}

		tag.setPageContext(pageContext);
		tag.setParent(parent);
		tag.setProperties(properties);
		tag.setBodyContent(body);

		return tag;
	}
	
	/**
	 * Looks in the cache first. On a miss it reads the key name + ".classname" from each bundle in
	 * registration order and ignores any failure. There is no break, so the last bundle whose
	 * class loads wins and is cached. Example: for "out" the key is "out.classname".
	 */
	private Object getTagObject(String name) throws SDPException {
		Class tagClass = (Class)tagClasses.get(name);
		
		if (tagClass == null) {
			ResourceBundle bundle = null;
			for (int i=0; i<tagClassNameResources.size(); i++) {
				bundle = (ResourceBundle)tagClassNameResources.get(i);
				try {
					String className = bundle.getString(name + ".classname");
					tagClass = Class.forName(className);
					tagClasses.put(name, tagClass);
				} catch (Throwable ex) {
					// this resource does not define the tag; try the next one
				}
			}
		}
		
		if (tagClass == null) {
			throw new SDPException("Class for tag name not found: " + name);
		}
		
		try {
			// A new instance is created on every use, so tag classes need an accessible
			// no-argument constructor and keep no state between uses.
			return tagClass.newInstance();
		} catch (Exception ex) {
			throw new SDPException("Could not create tag object for class " + tagClass.getName(), ex);
		}
	}
}
