package com.norsanor.util;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Various functions working with Strings.
 */
public class StringUtils {	
	/**
	 * Test for empty <code>String</code> objects.
	 * @return true if s is null or contains only white space
	 */
	public static boolean isEmpty(String s) {
		// trim removes every character up to and including the space, so control characters also
		// count as blank.
		return s == null || s.trim().length() == 0;
	}
	/**
	 * Remove all occurances of the character <code>c</code> from 
	 * the String <code>str</code>. If other methods of 
	 * <code>StringBuffer</code> offer more performance in a 
	 * specific environment, try it with those.
	 * 
	 * @param c the character to strip for
	 * @param str the String to strip from
	 * @return the stripped String
	 */ 
	public static String stripChar(char c, String str) {
		// The first pass counts matches so the result array can be allocated at its exact size:
		// stripChar('-', "a-b-") gives "ab".
		char [] s = str.toCharArray();
		int padds = 0;
		for ( int i = 0; i < s.length; i++ ) 
			if ( s[i] == c )
				padds++;
			char [] n = new char[s.length-padds];
			int j = 0;
			for ( int i = 0; i < s.length; i++ ) 
				if ( s[i] != c )
					n[j++] = s[i];
			return new String(n);
	} 
	
	
	/**
	 * Find the number of occurances of the character <code>c</code>
	 * in the String <code>str</code> up to the index value 
	 * <code>loc</code>. If other methods of <code>StringBuffer</code>
	 * offer better performance in a specific environment, try those. 
	 *
	 * @param c the character to find
	 * @param str the String to search
	 * @param loc the index inside the String up to which to search
	 * 
	 * @return the number of times the character appeared in the Input string str
	 * before the input string index {@code loc}
	 */
	public static int numBeforeLocation(char c, String str, int loc) {
		char [] s = str.toCharArray();
		int ix = 0;
		// loc is exclusive and clamped to the length. A loc of zero or less gives 0.
		// numBeforeLocation('a', "banana", 3) scans "ban" and gives 1.
		for ( int i = 0; i < Math.min(loc,s.length); i++ )
			if ( s[i] == c )
				ix++;
		return ix;
	}
		

	/**
	 * Find the indecies of the string <code>str</code> where the
	 * character <code>c</code> can be found. If other methods from
	 * <code>StringBuffer</code> offer more performance in your
	 * environment, try it with those.
	 * 
	 * @param c the character to find
	 * @param str the String to search
	 * 
	 * @return an array of integer indecies at which <code>c</code> was found
	 */	
	public static int [] positions(char c, String str) {
		// The matches are counted first to size the array: positions('a', "banana") gives {1, 3,
		// 5}.
		char [] s = str.toCharArray();
		int ix = 0;
		for ( int i = 0; i < s.length; i++ ) 
			if ( s[i] == c )
				ix++;
		int [] res = new int [ix];
		ix = 0;
		for ( int i = 0; i < s.length; i++ ) 
			if ( s[i] == c )
				res[ix++] = i;
		return res;
	 }


	/** Remove the white-spaces and non-printable characters from String. 
	 * @return the stripped String
	 */
	public static String removeWhites(String str) {
		StringBuffer buf = new StringBuffer();
		char[] c = str.toCharArray();
		
		// Every character at or below the space is dropped, including control characters.
		// Non-ASCII whitespace such as the no-break space is above the space and is kept.
		for ( int i = 0; i < c.length; i++ ) 
			if ( c[i] > ' ' )
				buf.append(c[i]);
		
		return new String(buf);
	}
		 
	/**
	 * Replace all occurrences of a substring within a string with 
	 * another string. An empty <code>from</code> leaves the string unchanged.
	 * 
	 * @param str source string
	 * @param from String to replace
	 * @param to String to use as a replacement
	 * 
	 * @return String with the replaced substrings
	 */
	public static String replace(String str, String from, String to) {
		// An empty from would match at the same index forever, so it returns early.
		if (from.equals("")) //$NON-NLS-1$
			return str;
			
		StringBuffer buf = new StringBuffer(2 * str.length());
		int previndex= 0, index = 0, flen= from.length();
		while (true) {
			// Matches are replaced left to right without overlap, and inserted text is not
			// rescanned: replace("aaa", "aa", "b") gives "ba".
			index = str.indexOf(from, previndex);
			if (index == -1) {
				buf.append(str.substring(previndex));
				return buf.toString();
			} else {
				buf.append(str.substring(previndex, index) + to);
				previndex= index + flen;
			}
		}
	}
	
	/** 
	 * Remove all occurances of the <code>String</code> delete 
	 * from within the String <code>str</code>.
	 * 
	 * @param str the String to strip
	 * @param delete the String to strip out
	 * 
	 * @return the stripped String
	 */
	public static String delete(String str, String delete)
	{
		return replace(str, delete, ""); //$NON-NLS-1$
	}

	/**
	 * Correct break lines to common format.
	 *
	 * @param str the String to strip
	 * @param newLineBreak the line break representation to replace <code>\r\n</code>
	 * 
	 * @return the stripped String
	 */
	public static String correctLineBreaks(String str, String newLineBreak) {
	    final String BR_R = "\r"; //$NON-NLS-1$
	    final  String BR_N = "\n"; //$NON-NLS-1$

	    StringBuffer buffer = new StringBuffer(str.length());
	    String last = ""; //$NON-NLS-1$
	    // The final true returns the delimiters as tokens. A break character that directly follows
	    // an unpaired one of the other kind is dropped, so "\r\n" and "\n\r" each become one break, while "\r\r"
	    // becomes two.
	    StringTokenizer st = new StringTokenizer(str, BR_R + BR_N, true);
	    while (st.hasMoreTokens()) {
	        String current = st.nextToken();
	        if (current.equals(BR_R) && !last.equals(BR_N)) {
	            buffer.append(newLineBreak);
	        }
	        else
	        if (current.equals(BR_N) && !last.equals(BR_R)) {
	            buffer.append(newLineBreak);
	        }
	        else
	        if (!current.equals(BR_N) && !current.equals(BR_R)) {
	            buffer.append(current);
	        }
	        else {
	            current = ""; //$NON-NLS-1$
	        }
	        last = current;
	    }
	    return buffer.toString();
	}    

	/**
	 * Separates a text in all substrings divided by the specified 
	 * separator char into an array.
	 *
	 * @param text
	 * @param separator
	 * 
	 * @return  an array of the separated substrings
	 */
	public static String[] separate(String text, char separator) {
		if (text == null) 
			return new String[0];
			
		// Consecutive, leading and trailing separators produce no empty strings: "a,,b" with ','
		// gives {"a", "b"}.
		StringTokenizer tok = new StringTokenizer(text, new String(new char [] { separator }));
		String[] result = new String[tok.countTokens()];
		int idx = 0;
		
		while (tok.hasMoreTokens()) {
			result[idx] = tok.nextToken();
			idx++;
		}
		
		return result;
	}

	/**
	 * Concatenates an array of strings into one string, with an only the 
	 * specified separator in between. Results in no heading or trailing separator
	 *
	 * @param tokens the array of strings to concatenate
	 * @param separator
	 * 
	 * @return the concatenated String
	 */
	public static String concat(String[] tokens, char separator) {
		StringBuffer result = new StringBuffer();
		
		for (int i = 0; i < tokens.length; i++) {
			// Null and blank tokens are skipped, and other tokens are appended untrimmed: {"a", "
			// ", "b"} with ',' gives "a,b".
			if ( !isEmpty(tokens[i]) ) {
				if (result.length() > 0) 
					result.append(separator);
				
				result.append(tokens[i]);
			}
		}
		
		return result.toString();
	}

	/**
	 * Format an int right aligned into a String of the given length,
	 * padded on the left with the fill character.
	 *
	 * @param value the value to format
	 * @param length the length of the result
	 * @param fillChar the character used for padding
	 * 
	 * @return the formatted String
	 */
	public static String formatValue (int value, int length, char fillChar) {
		char [] c = new char[length];
		Arrays.fill(c, fillChar);
		char [] n = Integer.toString(value).toCharArray();
		// A minus sign counts toward the length and padding goes before it. formatValue(42, 5,
		// '0') gives "00042", and formatValue(-5, 3, '0') gives "0-5".
		if ( n.length > c.length )
		    throw new IllegalArgumentException("Integer value to large.");
		System.arraycopy(n,0,c,c.length-n.length,n.length);
		return new  String(c);
	}
	
    /**
     * Remove the value of a string from a string array.
     */
    public static String [] removeValueFromArray(String [] arrayToBeExamined, String stringValueToRemove) {
        // Only the first match is removed: {"a", "b", "a"} without "a" gives {"b", "a"}. If
        // nothing matches, the result is {""}, not the input. Null elements in the array throw
        // NullPointerException.
        boolean defaultIsHandled = false;
        String [] tags = {""};
        
        for (int i =0;  i < arrayToBeExamined.length && !defaultIsHandled; i++) {
            String tag = arrayToBeExamined[i];

            if (tag.equals(stringValueToRemove)) {
                defaultIsHandled = true;
                
                if (i > 0) {
                    String[] correctedRuleNames = new String[i];
                    System.arraycopy(arrayToBeExamined, 0, correctedRuleNames, 0, correctedRuleNames.length);
                    String[] correctedRuleNames2 = new String[arrayToBeExamined.length - correctedRuleNames.length - 1];
                    System.arraycopy(arrayToBeExamined, i + 1, correctedRuleNames2, 0, correctedRuleNames2.length);
                    tags = new String[correctedRuleNames.length + correctedRuleNames2.length];
                    System.arraycopy(correctedRuleNames, 0, tags, 0, correctedRuleNames.length);
                    System.arraycopy(correctedRuleNames2, 0, tags, correctedRuleNames.length, correctedRuleNames2.length);
                    
                } else {
                    String[] correctedRuleNames = new String[arrayToBeExamined.length - 1];
                    System.arraycopy(arrayToBeExamined, 1, correctedRuleNames, 0, arrayToBeExamined.length-1);
                    tags = correctedRuleNames;
                }
            }
        }
        
        return tags;
    }
}
