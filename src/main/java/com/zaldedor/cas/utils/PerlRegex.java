package com.zaldedor.cas.utils;

import java.util.regex.Pattern;

/**
 * Perl-style matching: the pattern may be written between slashes with trailing flags
 * ("/^6\d{8}$/i"), and, as with Perl's =~, it matches when it is found in the value.
 * An empty pattern matches everything.
 */
public class PerlRegex {

	public static boolean matches(String pattern, String value) {
		if (pattern == null || pattern.length() == 0) {
			return true;
		}
		String regex = pattern;
		int flags = 0;
		int end = pattern.lastIndexOf('/');
		if (pattern.startsWith("/") && end > 0) {
			regex = pattern.substring(1, end);
			String modifiers = pattern.substring(end + 1);
			if (modifiers.contains("i")) {
				flags |= Pattern.CASE_INSENSITIVE;
			}
			if (modifiers.contains("m")) {
				flags |= Pattern.MULTILINE;
			}
			if (modifiers.contains("s")) {
				flags |= Pattern.DOTALL;
			}
			if (modifiers.contains("x")) {
				flags |= Pattern.COMMENTS;
			}
		}
		return Pattern.compile(regex, flags).matcher(value).find();
	}
}
