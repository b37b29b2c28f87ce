package com.norsanor.ibo.core.services.impl.server.query.memory;

/**
 * Matches a text against a wildcard pattern: '*' stands for any run of characters, including
 * none, and '?' for exactly one character. There is no escape. The whole text must match, e.g.
 * "Smith" matches "S*h" and "Sm?th" but not "S*t". Holds no state, so one instance may be shared
 * between threads.
 */
public class SimpleRegexMatcher {

	public SimpleRegexMatcher() {
	}

	/**
	 * A null text or pattern never matches.
	 */
	public boolean match(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		int t = 0;
		int p = 0;
		// position after the last '*' in the pattern, and the text position it was tried from
		int starP = -1;
		int starT = 0;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))
					&& pattern.charAt(p) != '*') {
				t++;
				p++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = ++p;
				starT = t;
			} else if (starP != -1) {
				// let the last '*' take one more character and retry from there
				p = starP;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
