package com.norsanor.ibo.classgen.utils;

/**
 * Matches text against a pattern in which '%' stands for any run of characters, including none.
 * All other characters must match literally.
 */
public class RegExpUtil {
	private static final String ALL_MATCH_STRING = "%";

	public final static boolean matches(String pattern, String expression) {
		return matches(pattern, 0, pattern.length(), expression, 0, expression
				.length());
	}

	/**
	 * Compares the pattern slice starting at pStartPos with the expression slice starting at
	 * eStartPos. Bounds outside either string throw StringIndexOutOfBoundsException.
	 */
	public final static boolean matches(	String pattern, int pStartPos,
											int pLength, String expression,
											int eStartPos, int eLength) {
		String subPattern = pattern.substring(pStartPos, pStartPos + pLength);
		String subExp = expression.substring(eStartPos, eStartPos + eLength);

		// Equale Strings ?
		if (subPattern.equals(subExp)) {
			return true;
		}

		// All Matches ?
		if (subPattern.equals(ALL_MATCH_STRING)) {
			return true;
		}

		// gleiche Länge und gleicher String ?
		if (pLength == eLength && subPattern.equals(subExp)) {
			return true;
		}

		// anything first ?
		int pLengthN = subPattern.indexOf(ALL_MATCH_STRING);

		// The pattern starts with a literal part. For "ab%c" against "abxc", pLengthN is 2, so
		// "ab" is compared with "ab", then "%c" with "xc".
		if (pLengthN > 0) {
			// Ausdruck kürzer als der feste vordere Teil ?
			if (eLength < pLengthN) {
				return false;
			}
			// Erst einmal den vorderen Teil auf Gleichheit prüfen
			return matches(subPattern, 0, pLengthN, subExp, 0, pLengthN)
					&& matches(	subPattern, pLengthN, pLength - pLengthN, subExp,
								pLengthN, eLength - pLengthN);
		} else if (pLengthN == 0) {
			// String next
			String subSubPattern = subPattern.substring(1, pLength);

			// The pattern starts with '%', and subSubPattern is what follows it.
			int pNextPlaceHolderPos = subSubPattern.indexOf(ALL_MATCH_STRING);

			if (pNextPlaceHolderPos >= 0) {

				String searchPattern = subSubPattern.substring(0,
						pNextPlaceHolderPos);

				// Each occurrence of the literal before the next '%' is tried as an anchor. For
				// "%b%" against "abc", "b" is found at 1 and the remaining "%" matches "c".
				int nextOcc = subExp.indexOf(searchPattern);
				while (nextOcc >= 0) {
					if (matches(subSubPattern, pNextPlaceHolderPos,
							subSubPattern.length() - pNextPlaceHolderPos, subExp,
							nextOcc + searchPattern.length(), subExp.length() - nextOcc
									- searchPattern.length())) {
						return true;
					}
					nextOcc = nextOcc < subExp.length() ? subExp.indexOf(
							searchPattern, nextOcc + 1) : -1;
				}
			} else {

				// Endet der Ausdruck mit dem restlichen Muster ?
				int endPos = subExp.lastIndexOf(subSubPattern);
				// No further wildcard, so the expression must end with the rest. For "%c" against
				// "abc", endPos is 2 and 3 - 2 equals 1.
				if (endPos >= 0 && eLength - endPos == subSubPattern.length()) {
					return true;
				} else {
					return false;
				}

			}
		} else {
			return false;
		}

		// No occurrence of the search literal led to a match.
		return false;
	}
}
