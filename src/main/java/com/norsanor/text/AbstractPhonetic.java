package com.norsanor.text;

/**
 * Base of the phonetic converters: two strings are equal when their phonetic representations are.
 */
public abstract class AbstractPhonetic implements Phonetic {

    public abstract String convert (String s);

    /**
     * Compares the phonetic representations of both strings.
     */
    public boolean equals (String s1, String s2) {
        return convert (s1).equals (convert (s2));
    }
}
