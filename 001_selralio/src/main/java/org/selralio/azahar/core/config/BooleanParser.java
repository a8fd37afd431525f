/*
 * Turns a configuration string into a boolean by matching it, ignoring case, against a fixed list
 * of true words and then a list of false words, throwing BooleanFormatException when neither list
 * matches.
 */
package org.selralio.azahar.core.config;

class BooleanParser {

	private static final String[] TRUE_STRINGS = {
			"true",
			"1",
			"yes",
			"on",
	};

	private static final String[] FALSE_STRINGS = {
			"false",
			"0",
			"no",
			"off",
	};
	
	/**
	 * <p>No se debe poder instanciar esta clase.</p>
	 */
	private BooleanParser() {}

	/**
	 * For example "YES" returns true, "Off" returns false and "maybe" throws.
	 */
	public static boolean parseBoolean(String string) {
		if(checkValue(string, TRUE_STRINGS)) {
			return true;
		} else if(checkValue(string, FALSE_STRINGS)) {
			return false;
		} else {
			throw new BooleanFormatException();
		}
	}

	private static boolean checkValue(String string, String[] refs) {
		for(int i = 0; i < refs.length; i++) {
			// The table entry is the receiver, so a null input compares false instead of failing
			// and ends in BooleanFormatException.
			if(refs[i].equalsIgnoreCase(string)) {
				return true;
			}
		}
		return false;
	}
}
