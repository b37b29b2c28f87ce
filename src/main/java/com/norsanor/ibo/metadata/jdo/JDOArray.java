/*
 * Wraps an array element under a field and exposes its embedded-element flag.
 */
package com.norsanor.ibo.metadata.jdo;

import org.w3c.dom.Element;

public class JDOArray extends JDOExtendable {

	public static final String ELEMENT_NAME = "array";

	private static final String ATTR_EMBEDDED_ELEMENT
		= "embedded-element";

	public JDOArray( JDOField jdoField, Element collectionElement ) {
		super( jdoField, collectionElement );
	}

	/**
	 * Tri-state: returns null when the attribute is absent, otherwise its Boolean value;
	 * isEmbeddedElement returns the same result.
	 */
	public Boolean getEmbeddedElement() {
		return getBooleanObjectAttribute( ATTR_EMBEDDED_ELEMENT, null );
	}

	public Boolean isEmbeddedElement() {
		return getEmbeddedElement();
	}

	public void setEmbeddedElement( Boolean embeddedElement ) {
		setBooleanObjectAttribute( ATTR_EMBEDDED_ELEMENT, embeddedElement );
	}
}
