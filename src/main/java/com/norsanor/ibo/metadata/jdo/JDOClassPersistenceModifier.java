/*
 * Fixed set of three class persistence modifiers, compared by identity, with conversion to and
 * from their XML attribute text.
 */
package com.norsanor.ibo.metadata.jdo;

public final class JDOClassPersistenceModifier {

	public static final JDOClassPersistenceModifier PERSISTENCE_CAPABLE
		= new JDOClassPersistenceModifier();
	
	public static final JDOClassPersistenceModifier PERSISTENCE_AWARE
		= new JDOClassPersistenceModifier();
	
	public static final JDOClassPersistenceModifier NON_PERSISTENT
		= new JDOClassPersistenceModifier();
	
	/**
	 * Trims the input, so '  persistence-aware' gives PERSISTENCE_AWARE; null or unknown text
	 * throws IllegalArgumentException.
	 */
	public static JDOClassPersistenceModifier parse( String value ) {
		if ( value != null ) {
			value = value.trim();
			if ( value.equals( "persistence-capable" ) )
				return PERSISTENCE_CAPABLE;
			if ( value.equals( "persistence-aware" ) )
				return PERSISTENCE_AWARE;
			if ( value.equals( "non-persistent" ) )
				return NON_PERSISTENT;
		}
		throw new IllegalArgumentException(
			"Invalid value for persistence-modifier: " + value );
	}
	
	/**
	 * Throws IllegalArgumentException for null. The private constructor limits instances to the
	 * three constants, so the instance toString finds a match for every instance.
	 */
	public static String toString( JDOClassPersistenceModifier type ) {
		if ( type == PERSISTENCE_CAPABLE )
			return "persistence-capable";
		else if ( type == PERSISTENCE_AWARE )
			return "persistence-aware";
		else if ( type == NON_PERSISTENT )
			return "non-persistent";
		throw new IllegalArgumentException( "Unknown persistence modifier." );
	}
	
	public String toString() {
		return JDOClassPersistenceModifier.toString( this );
	}
	
	private JDOClassPersistenceModifier() {
	}

}
