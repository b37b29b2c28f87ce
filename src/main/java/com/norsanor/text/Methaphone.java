package com.norsanor.text;

import java.util.Locale;

/**
 * A phonetic convertion helper for the german language.
 */
public class Methaphone extends AbstractPhonetic {
    
    /**
     * The language in which the content will be parsed. Always {@link Locale#GERMAN Locale.GERMAN}.
     */
    private Locale locale;
    
    /**
     * The maximal number of characters in the returned phonetic
     * string.
     */
    private int maxLength;

    /**
     * Creates a new converter with a maximum string length of 4 for the actual
     * default locale.
     * If the desired language is not supported, a {@link UnsupportedOperationException}
     * is thrown.
     * @throws UnsupportedOperationException can be thrown if the desired language is
     * not supported by this implementation.
     * @see Methaphone#Methaphone(Locale,int)
     */
    public Methaphone() throws UnsupportedOperationException {
        // Throws unless the default locale's language is German.
        this(Locale.getDefault(), 4);
    }
    
    /**
     * Creates a new converter with the given maximum string length for the given locale.
     * Only the german language is supported; for any other language an
     * {@link UnsupportedOperationException} is thrown.
     * @param locale The language in which the content will be parsed.
     * @param maxLength The maximum number of characters in the returned phonetic
     * string.
     * @throws UnsupportedOperationException can be thrown if the desired language is
     * not supported by this implementation.
     */
    public Methaphone (Locale locale, int maxLength) throws UnsupportedOperationException {
        // Not checked; a negative value makes the final substring throw
        // StringIndexOutOfBoundsException.
        this.maxLength = maxLength;
        // Only German passes the check below, so the field is fixed. The argument only decides
        // whether construction succeeds.
        this.locale = Locale.GERMAN;
        
        // Only the language is compared, so regional variants such as de_AT or de_CH pass.
        if (locale.getLanguage().equals ("de")) {
            // OK, German is supported.
        } else {
            throw new UnsupportedOperationException("Unsupported language: " + locale.getLanguage());
        }
        
    }

    /**
     * Converts the given string to a phonetic repesentation version, so that
     * similarly sounding names such as "Maier" and "Meier" return the same value.
     * @param s The string to convert.
     * @return The phonetic representation.
     */
    public String convert (String s) {
        if (locale.getLanguage().equals ("de")) {
            return convertGerman (s);
        } else {
            return null;
        }
    }

    /**
     * Converts the given string to a phonetic repesentation version for the german language.
     * @param s The string to convert.
     * @return The phonetic representation in german language.
     */
    private String convertGerman (String s) {
        // The buffer below is sized from the uppercased array, so characters added by toUpperCase
        // are already counted. A null input throws NullPointerException.
        char[] stringValue = s.toUpperCase(locale).toCharArray();
        char[] phonetic = new char [stringValue.length * 2]; // X may expand to two characters
        int i;
        int j = 0;

        for (i = 0; i < stringValue.length; i++) {
            switch (stringValue[i]) {
                case 'B':
                    phonetic[j++] = 'P';
                    break;
                case 'D':
                    phonetic[j++] = 'T';
                    break;
                case 'P':
                    // PF and PH become F and the second letter is skipped. The bounds test keeps
                    // i+1 inside the array.
                    if ((i < stringValue.length - 1)
                            && ((stringValue[i+1] == 'F') || (stringValue[i+1] == 'H'))) {
                        phonetic[j++] = 'F';
                        i++;
                    } else {
                        phonetic[j++] = 'P';
                    }
                    break;
                case 'G':
                    phonetic[j++] = 'K';
                    break;
                case 'Q':
                    phonetic[j++] = 'K';
                    break;
                case 'X':
                    phonetic[j++] = 'K';
                    phonetic[j++] = 'S';
                    break;
                case 'Z':
                case 'ß':
                    phonetic[j++] = 'S';
                    break;
                case 'S':
                    // Example: SCHMIDT gives S, M, T, T, so "SMTT" before truncation.
                    if ((i < stringValue.length - 2) && (stringValue[i+1] == 'C') && (stringValue[i+2] == 'H')) {
                        // "SCH" -> "S"
                        phonetic[j++] = 'S';
                        i += 2;
                    } else  if ((i < stringValue.length - 1)
                                && ((stringValue[i+1] == 'S')
                                        || (stringValue[i+1] == 'Z'))) {
                        // SS, SZ -> S
                        phonetic[j++] = 'S';
                        i++;
                    } else {
                        phonetic[j++] = 'S';
                    }
                    break;
                case 'C':
                    if (i < stringValue.length - 1 && stringValue[i + 1] == 'H') {
                        // CH -> S
                        phonetic[j++] = 'S';
                        i++;
                    } else {
                        // ... -> K
                        phonetic[j++] = 'K';
                    }
                    break;
                case 'K':
                    // K -> K, except after C
                    if ((i == 0) || (stringValue[i-1] != 'C')) {
                        phonetic[j++] = 'K';
                    }
                    break;
                case 'V':
                    // Index 0 is the start of the whole string, not of each word.
                    if (i == 0) {
                        // V at start of word = F
                        phonetic[j++] = 'F';
                    } else {
                        // ... V = W
                        phonetic[j++] = 'W';
                    }
                    break;
                case 'Y':
                    // Y elsewhere produces nothing.
                    if (i == 0) {
                        // Y at start of word -> J
                        phonetic[j++] = 'J';
                    }
                    break;
                case 'T':
                    if (i < stringValue.length - 2  && stringValue[i + 1] == 'I' && (stringValue[i + 2] == 'O' || stringValue[i + 2] == 'A')) {
                        // TIO or TIA -> S
                        phonetic[j++] = 'S';
                        i += 2;
                    } else {
                        phonetic[j++] = 'T';
                    }
                    break;
                case 'J':
                case 'L':
                case 'N':
                case 'M':
                case 'R':
                case 'F':
                case 'W':
                    // JLMNRFW are kept as they are
                    phonetic[j++] = stringValue[i];
                    break;
                // Vowels and H produce nothing. So do umlauts, digits and spaces, through the
                // default branch.
                case 'A':
                case 'E':
                case 'I':
                case 'O':
                case 'U':
                case 'H':
                    break;
                default:
                    break;
            }
        }
            
        String result = new String(phonetic, 0, j);
        // Example: MAIER and MEIER both give "MR", below the default length of 4.
        if(result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        
        return result;
    }

}
