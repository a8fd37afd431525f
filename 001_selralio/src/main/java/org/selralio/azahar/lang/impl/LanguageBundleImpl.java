/*
 * Resolves keys against a ResourceBundle and falls back to an optional parent LanguageBundle.
 * getString normalises the key, tries the bundle and then the parent, and records any key that
 * ends up without a translation. getStringWithParameters takes the translated text and replaces
 * numbered placeholders such as <1> one by one, left to right. Placeholders whose marker is
 * preceded by a backslash are skipped.
 */
package org.selralio.azahar.lang.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;

public class LanguageBundleImpl implements LanguageBundle {
	public static final char ESCAPE_CHAR = '\\';
	public static final String PARAMETER_PREFIX = "<";
	public static final String PARAMETER_POSTFIX = ">";
    /**
     * Static, so it collects untranslated keys from every bundle instance in the class loader, not
     * just from this one.
     */
    private static final Set untranslatedKeys = new HashSet();
	
	private final ResourceBundle bundle;

	private final String bundleName;
	
	private final LanguageBundle parent;
	
	LanguageBundleImpl(ResourceBundle bundle, LanguageBundle parent, String bundleName) {
		if (bundle == null) {
			throw new IllegalArgumentException();
		}
		this.bundleName = bundleName;
		this.bundle = bundle;
		this.parent = parent;
	}

	LanguageBundleImpl(ResourceBundle bundle, String bundleName) {
	    this(bundle, null, bundleName);
	}
	
	public String getString(String key) {
		String oldKey = key;
	    // "Main Menu " becomes "main_menu"; a null key throws NullPointerException here.
	    key = key.toLowerCase().trim().replace(' ', '_');
	    // Holds the normalised key as a marker, so the check below can tell whether any lookup
	    // replaced it.
	    String res = key;
	    
	    try {
	        res = bundle.getString(key);
        } catch (MissingResourceException e) {
            if (parent != null) {
                res = parent.getString(key);
            }
        }
        // Compares references, not contents: it is true only while res is still the same key
        // object set above, as after a miss with no parent to ask.
        if (res == key) {
            Log.logError(new StringBuffer("bundle:").append(bundleName)
                    .append(", warning: key '").append(oldKey).append("' not translated.").toString());
            // Records the caller's original spelling, not the normalised form.
            untranslatedKeys.add(oldKey);
        }
        return res;
	}

	public String getStringWithParameters(String key, String [] params) {
	    key = key.toLowerCase().trim().replace(' ', '_');
		StringBuffer msg = new StringBuffer(getString(key));
		int offset = 0;
		// Each pass replaces one placeholder and continues after the inserted text, so a value
		// that itself contains "<" is never parsed. Example: "Hi <1>" with {"Ann"} becomes "Hi
		// Ann", and the next pass returns -1.
		do {
			offset = parseParam(msg, offset, params);
		} while (offset >= 0);
		return msg.toString();
	}

	public String getStringWithParam(String key, String param1) {
		return getStringWithParameters(key, new String [] {param1});
	}
	
	/**
	 * Sorted copy of the shared set; it is empty until some lookup fails.
	 */
	public Object[] getUntranslatedKeys() {
	    Object[] keys = untranslatedKeys.toArray();
        Arrays.sort(keys);
        return keys;
	}

	/**
	 * Returns the first match at or after offset that is not directly preceded by ESCAPE_CHAR, or
	 * -1. The backslash itself stays in the text.
	 */
	private int indexOfNonEscapedString(StringBuffer buf, String stringToSearch, int offset) {
		offset = buf.indexOf(stringToSearch, offset);
		// skip occurrences preceded by the escape character
		while (offset > 0 && buf.charAt(offset - 1) == ESCAPE_CHAR) {
			offset = buf.indexOf(stringToSearch, offset + 1);
		}
		return offset;
	}
	
	/**
	 * Returns the offset from which to search next, or -1 when there is no further placeholder or
	 * one is never closed.
	 */
	private int parseParam(StringBuffer buf, int offset, String [] params) {
		int paramBegin = indexOfNonEscapedString(buf, PARAMETER_PREFIX, offset);
		int newOffset = -1;
		if (paramBegin != -1) {
			int paramEnd = indexOfNonEscapedString(buf, PARAMETER_POSTFIX, paramBegin + 1);
			// The search started after paramBegin, so this is false only when no unescaped ">" was
			// found.
			if (paramEnd > paramBegin) {
				String paramNumber = buf.substring(paramBegin + 1, paramEnd);
				String paramValue = "";
				try {
					// Placeholders are 1-based: <1> maps to params[0].
					int paramIndex = Integer.parseInt(paramNumber) - 1;
					// Out-of-range numbers such as <0> or <5> with two params fall through to an
					// empty value.
					if (paramIndex >= 0 && paramIndex < params.length) {
						paramValue = params[paramIndex];
					}
				} catch (NumberFormatException e) {
                    System.err.println(new StringBuffer("Invalid language parameter string: ").append(paramNumber).append(" in ").append(buf).toString());
				}
				// Removes the whole "<n>" including both markers; non-numeric contents are also
				// replaced, by an empty string.
				buf.replace(paramBegin, paramEnd + 1, paramValue);
				newOffset = paramBegin + paramValue.length();
			} else {
                System.err.println(new StringBuffer("Parameter never ends at language string: ").append(buf.substring(paramBegin)).toString());
				newOffset = -1;
			}
		}
		
		return newOffset;
	}
	
}
