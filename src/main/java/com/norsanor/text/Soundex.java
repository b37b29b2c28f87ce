package com.norsanor.text;

import java.util.Locale;

/**
 * A phonetic convertion helper for the german language.
 * The char conversion table is the following:
 * <table>
 * <tr><td>A,E,H,I,O,U,Y,&Auml;,&Ouml;,&Uuml;</td><td>0</td></tr>
 * <tr><td>B,F,P,V,W</td><td>1</td></tr>
 * <tr><td>C,G,J,K,Q,S,X,&szlig;</td><td>2</td></tr>
 * <tr><td>D,T</td><td>3</td></tr>
 * <tr><td>L</td><td>4</td></tr>
 * <tr><td>M,N</td><td>5</td></tr>
 * <tr><td>R</td><td>6</td></tr>
 * </table>
 * All other characters are ignored.
 */
public class Soundex extends AbstractPhonetic {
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
	 * @see Soundex#Soundex(Locale,int)
	 */
	public Soundex() throws UnsupportedOperationException {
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
	public Soundex (Locale locale, int maxLength) throws UnsupportedOperationException {
		this.maxLength = maxLength;
		// Fixed to German; the locale argument only decides whether construction succeeds.
		this.locale = Locale.GERMAN;
		
		if (locale.getLanguage().equals ("de")) {
			// OK, German is supported.
		} else {
			throw new UnsupportedOperationException("Unsupported language: " + locale.getLanguage());
		}
		
	}

	/**
	 * Converts the given string to a phonetic repesentation version. The returned String does not
	 * contain characters but numbers, therefore the two similarly sounding names "Maier" and "Meier"
	 * return the same value.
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
	 * The returned String does not contain characters but numbers.
	 * @param stringValue The string to convert.
	 * @return The phonetic representation in german language.
	 */
	private String convertGerman(String stringValue) {
		
		// make everything uppercase
		stringValue = stringValue.toUpperCase(locale);
		
		char[] stringArray = stringValue.toCharArray();
		
		// return empty string for an empty input
		if(stringArray.length == 0) {
			// A null input has already thrown NullPointerException at toUpperCase above.
			return "";
		}

		// Each character yields at most one code, so the input length is enough.
		char[] phoneticBuffer = new char[stringArray.length];
		int currentIndex = 0;
		
		// transform each char in string into a number or removing it
		for(int i=0; i < stringArray.length; i++) {

			switch (stringArray[i]) {
			case 'A':
			case 'E':
			case 'H':
			case 'I':
			case 'O':
			case 'U':
			case 'Y':
			case 'Ä':
			case 'Ö':
			case 'Ü':
				phoneticBuffer[currentIndex++] = '0';
				break;
			case 'B':
			case 'F':
			case 'P':
			case 'V':
			case 'W':
				phoneticBuffer[currentIndex++] = '1';
				break;
			case 'C':
			case 'G':
			case 'J':
			case 'K':
			case 'Q':
			case 'S':
			case 'X':
			case 'ß':
				phoneticBuffer[currentIndex++] = '2';
				break;
			case 'D':
			case 'T':
				phoneticBuffer[currentIndex++] = '3';
				break;
			case 'L':
				phoneticBuffer[currentIndex++] = '4';
				break;
			case 'M':
			case 'N':
				phoneticBuffer[currentIndex++] = '5';
				break;
			case 'R':
				phoneticBuffer[currentIndex++] = '6';
				break;
			default:
				// this char is ignored
				break;
			}
		}
		
		// drop zeros and repeated codes
		char lastChar = 0;
        char[] phonetic = new char[phoneticBuffer.length + 1];
        int j = 0;
        for (int i = 0; i < currentIndex; i++) {
            // lastChar always equals the previous code here, so a code is kept when it is not 0
            // and differs from the code just before it. A vowel between two equal codes lets the
            // second one through; ignored characters such as spaces do not.
            if ((phoneticBuffer[i] != '0') && ((i == 0) || (phoneticBuffer[i] != phoneticBuffer[i-1] && (phoneticBuffer[i] != lastChar)))) {
                phonetic [j++] = phoneticBuffer[i];
            }
            lastChar = phoneticBuffer[i];
            
        }
        
        // construct return string
        String result = (new String(phonetic, 0, j));
        // Example: MÜLLER gives 5 0 4 4 0 6, which is kept as "546"; MAIER and MEIER both give
        // "56".
        if(result.length() > maxLength) {
        	result = result.substring(0, maxLength);
        }

        return result;		
	}

}
