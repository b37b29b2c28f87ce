/*
 * Wraps a collection element under a field, exposing its element type and its embedded-element
 * flag.
 */
package com.norsanor.ibo.metadata.jdo;

import org.w3c.dom.Element;

public class JDOCollection extends JDOExtendable {

	public static final String ELEMENT_NAME = "collection";

	private static final String ATTR_ELEMENT_TYPE = "element-type";

	private static final String ATTR_EMBEDDED_ELEMENT = "embedded-element";
	
	public JDOCollection( JDOField jdoField, Element collectionElement ) {
		super( jdoField, collectionElement );
	}

	/**
	 * Stores the element type as plain text; no class lookup or check is done here.
	 */
	public void setElementType( String elementType ) {
		setAttributeValue( ATTR_ELEMENT_TYPE, elementType );
	}

	public String getElementType() {
		return getAttributeValue( ATTR_ELEMENT_TYPE );
	}

	public void setEmbeddedElement( Boolean embeddedElement ) {
		setBooleanObjectAttribute( ATTR_EMBEDDED_ELEMENT, embeddedElement );
	}

	/**
	 * Tri-state like getEmbeddedElement, whose result it returns: null means the attribute is
	 * absent.
	 */
	public Boolean isEmbeddedElement() {
		return getEmbeddedElement();
	}

	public Boolean getEmbeddedElement() {
		return getBooleanObjectAttribute( ATTR_EMBEDDED_ELEMENT, null );
	}
}
