/*
 * Wraps a class element of JDO metadata, reading and writing its attributes and managing its
 * field, version and fetch-group children. Attribute values go through the inherited attribute
 * helpers. Enum-like attributes are converted with their parse and toString methods, and a null
 * argument to their setters removes the attribute. createChildElementWrapper decides which wrapper
 * type each child element gets, and the typed lookups and casts in the field and version methods
 * depend on that mapping.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.xml.ElementWrapper;
import com.norsanor.xml.XMLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDOClass extends JDOExtendable implements JDOFetchGroupContainer {

	public static final String ELEMENT_NAME = "class";

	private static final String ATTR_NAME = "name";
	
	private static final String ATTR_PERSISTENCE_MODIFIER
		= "persistence-modifier";

	private static final String ATTR_IDENTITY_TYPE
		= "identity-type";
	
	private static final String ATTR_OBJECTID_CLASS
		= "objectid-class";
	
	private static final String ATTR_REQUIRES_EXTENT
		= "requires-extent";
	
	private static final String ATTR_DETACHABLE
		= "detachable";
	
	private static final String ATTR_PERSISTENCE_CAPABLE_SUPERCLASS
		= "persistence-capable-superclass";
	
	public JDOClass( JDOPackage jdoPackage, Element classElement ) {
		super( jdoPackage, classElement );
	}
	
	public void setName( String name ) {
		setAttributeValue( ATTR_NAME, name );
	}
	
	public String getName() {
		return getAttributeValue( ATTR_NAME );
	}

	public void setPersistenceModifier( JDOClassPersistenceModifier modifier ) {
		if ( modifier == null )
			removeAttribute( ATTR_PERSISTENCE_MODIFIER );
		else
			setAttributeValue( ATTR_PERSISTENCE_MODIFIER,
				JDOClassPersistenceModifier.toString( modifier ) );
	}
	
	/**
	 * Returns null when the attribute is absent; text that is not one of the three modifier names
	 * throws IllegalArgumentException from parse.
	 */
	public JDOClassPersistenceModifier getPersistenceModifier() {
		String cm = getAttributeValue( ATTR_PERSISTENCE_MODIFIER );
		if ( cm == null )
			return null;
		return JDOClassPersistenceModifier.parse(
			getAttributeValue( ATTR_PERSISTENCE_MODIFIER ) );
	}

	public void setIdentityType( JDOIdentityType type ) {
		if ( type == null )
			removeAttribute( ATTR_IDENTITY_TYPE );
		else
			setAttributeValue( ATTR_IDENTITY_TYPE,
				JDOIdentityType.toString( type ) );
	}
	
	public boolean hasIdentityType() {
		return isAttributeSpecified( ATTR_IDENTITY_TYPE );
	}
	
	public JDOIdentityType getIdentityType() {
		String identityType = getAttributeValue( ATTR_IDENTITY_TYPE );
		if ( identityType != null )
			return JDOIdentityType.parse( identityType );
		return null;
	}

	public void setObjectIdClass( String objectIdClass ) {
		setAttributeValue( ATTR_OBJECTID_CLASS, objectIdClass );
	}
	
	public String getObjectIdClass() {
		return getAttributeValue( ATTR_OBJECTID_CLASS );
	}

	public void setRequiresExtent( Boolean requiresExtent ) {
		setBooleanObjectAttribute( ATTR_REQUIRES_EXTENT, requiresExtent );
	}

	public void setRequiresExtent( boolean requiresExtent ) {
		setBooleanObjectAttribute( ATTR_REQUIRES_EXTENT,
			new Boolean( requiresExtent ) );
	}

	public boolean hasRequiresExtent() {
		return isAttributeSpecified( ATTR_REQUIRES_EXTENT );
	}

	/**
	 * Defaults to true when requires-extent is absent; use hasRequiresExtent to tell an explicit
	 * value from the default.
	 */
	public boolean isRequiresExtent() {
		return getBooleanAttribute( ATTR_REQUIRES_EXTENT, true );
	}

	public void setDetachable( Boolean detachable ) {
		setBooleanObjectAttribute( ATTR_DETACHABLE, detachable );
	}

	public void setDetachable( boolean detachable ) {
		setBooleanObjectAttribute( ATTR_DETACHABLE, new Boolean( detachable ) );
	}
	
	public boolean hasDetachable() {
		return isAttributeSpecified( ATTR_DETACHABLE );
	}

	/**
	 * Defaults to false when detachable is absent.
	 */
	public boolean isDetachable() {
		return getBooleanAttribute( ATTR_DETACHABLE, false );
	}

	public void setPersistenceCapableSuperclass(
		String persistenceCapableSuperclass ) {
		setAttributeValue( ATTR_PERSISTENCE_CAPABLE_SUPERCLASS,
			persistenceCapableSuperclass );
	}

	public String getPersistenceCapableSuperclass() {
		return getAttributeValue( ATTR_PERSISTENCE_CAPABLE_SUPERCLASS );
	}

	public JDOField[] getFieldList() {
		return ( JDOField[] ) getChildWrappersByClass(
			JDOField.class );
 	}

 	/**
 	 * Scans the fields linearly in document order and returns the first one whose name matches
 	 * exactly, or null when none does.
 	 */
 	public JDOField getFieldEntry( String name ) {
 		JDOField[] field = getFieldList();
 		for ( int i = 0; i < field.length; i++ ) {
 			if ( field[ i ].getName().equals( name ) )
 				return field[ i ];
 		}
 		return null;
	}

	/**
	 * Field names must be unique within the class: an existing name raises MetadataException
	 * [MDEX#11042] with the class and field names. For example, adding 'id' twice fails on the
	 * second call and leaves the first entry unchanged.
	 */
	public JDOField addFieldEntry( String name ) throws MetadataException {
		JDOField jdoField = getFieldEntry( name );
		if ( jdoField != null )
			throw MetadataException.create( "[MDEX#11042]",
				new Object[] { getName(), name } );
		// The cast expects a JDOField, which createChildElementWrapper produces for field
		// elements.
		jdoField = ( JDOField ) insertChildWrapper( "field", true );
		jdoField.setName( name );
		return jdoField;
	}

	public boolean removeFieldEntry( String name ) {
		JDOField jdoField = getFieldEntry( name );
		if ( jdoField != null ) {
			removeChildWrapper( jdoField );
			return true;
		}
		return false;
	}

	/**
	 * Maps field, version and fetch-group elements to their wrappers; any other element name is
	 * passed to the superclass.
	 */
	protected ElementWrapper createChildElementWrapper(
		Element childElement ) {
		if ( childElement.getNodeName().equals( "field" ) )
			return new JDOField( this, childElement );
		if ( childElement.getNodeName().equals( "version" ) )
			return new JDOVersion( this, childElement );
		if ( childElement.getNodeName().equals( "fetch-group" ) )
			return new JDOFetchGroup( this, childElement );
		return super.createChildElementWrapper( childElement );
	}

	/**
	 * Returns null when the lookup throws XMLException, instead of passing the exception on.
	 */
	public JDOVersion getVersion() {
		try {
			return ( JDOVersion ) getChildWrapperByClass( JDOVersion.class );
		} catch ( XMLException ex ) {
			return null;
		}
	}

	/**
	 * Removes any existing version first, so this path keeps at most one version child per class.
	 */
	public JDOVersion createVersion() {
		removeVersion();
		return ( JDOVersion ) insertChildWrapper( "version", true );
	}

	public boolean removeVersion() {
		JDOVersion version = getVersion( );
		if ( version != null )
			return removeChildWrapper( version );
		return false;
	}

	public JDOFetchGroup[] getFetchGroupList() {
		return ( JDOFetchGroup[] ) getChildWrappersByClass(
			JDOFetchGroup.class );
	}
	
	public boolean removeFetchGroup( JDOFetchGroup jdoFetchGroup ) {
		return removeChildWrapper( jdoFetchGroup );
	}

	/**
	 * Takes the list before removing anything, so the loop walks a fixed snapshot rather than
	 * children that change as it runs.
	 */
	public void removeFetchGroups() {
		removeFetchGroups( getFetchGroupList() );
	}

	public void removeFetchGroups( JDOFetchGroup[] jdoFetchGroups ) {
		for ( int i = 0; i < jdoFetchGroups.length; i++ )
			removeFetchGroup( jdoFetchGroups[ i ] );
	}
	
	/**
	 * The element is created through the owning Document because a DOM element can only be created
	 * by a Document.
	 */
	public JDOFetchGroup addFetchGroup() {
		Element thisElem = getElement();
		Document doc = thisElem.getOwnerDocument();
		Element newElem = doc.createElement( "fetch-group" );
		return new JDOFetchGroup( this, newElem );
	}
}
