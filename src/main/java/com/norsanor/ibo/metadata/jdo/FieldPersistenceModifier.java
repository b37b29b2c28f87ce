/*
 * Fixed set of two field persistence modifiers, compared by identity, with conversion to and from
 * their XML attribute text.
 */
package com.norsanor.ibo.metadata.jdo;

public final class FieldPersistenceModifier {

	public static final FieldPersistenceModifier NOT_PERSISTENT
		= new FieldPersistenceModifier();

	public static final FieldPersistenceModifier PERSISTENT
		= new FieldPersistenceModifier();

	/**
	 * Trims the input before matching, so ' persistent ' gives PERSISTENT; null or any other text
	 * throws IllegalArgumentException.
	 */
	public static FieldPersistenceModifier parse( String value ) {
		if ( value != null ) {
			value = value.trim();
			if ( value.equals( "persistent" ) )
				return PERSISTENT;
			if ( value.equals( "not persistent" ) )
				return NOT_PERSISTENT;
		}
		throw new IllegalArgumentException(
			"Invalid value for persistence-modifier: " + value );
	}
	
	public static String toString( FieldPersistenceModifier type ) {
		if ( type == PERSISTENT )
			return "persistent";
		else if ( type == NOT_PERSISTENT )
			return "not persistent";
		throw new IllegalArgumentException( "Unknown persistence modifier." );
	}

	/**
	 * Private so that the two constants stay the only instances, which makes == comparison valid.
	 */
	private FieldPersistenceModifier() {
	}
	
	public String toString() {
		return FieldPersistenceModifier.toString( this );
	}
	
}
