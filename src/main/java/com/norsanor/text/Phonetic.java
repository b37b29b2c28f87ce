package com.norsanor.text;

/***
 * A phonetic conversion method abstraction.
 */
public interface Phonetic {

    /**
     * Converts the given string to its phonetic representation.
     * @param s The string to convert.
     * @return The phonetic representation.
     */
    public String convert (String s);
    
    /**
     * Compares two objects for equality.
     */
    public boolean equals (Object o);

    /**
     * Compares two Strings for equality.
     */
    public boolean equals (String s1, String s2);

    /**
     * Implementations overriding equals must return equal hash codes for equal instances.
     */
    public int hashCode ();


}
