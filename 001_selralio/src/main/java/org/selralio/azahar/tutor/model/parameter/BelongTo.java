package org.selralio.azahar.tutor.model.parameter;

import java.util.StringTokenizer;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * The value of a <code>BelongTo</code> parameter has to match
 * one of the specified referents. The referents are put as
 * a string with comma-separated elements.
 */
class BelongTo extends Bound {

    /** Stores the referent objects of the condition. */
    private final String[] ref;

    /**
     * Creates a new instance of a <code>BelongTo</code> parameter requisite.
     * 
     * @param referent Referent of the parameter, separated
     * by comma character.
     */
    BelongTo(String referent) {
        super(referent);
        // StringTokenizer drops empty tokens and keeps surrounding spaces. For example, "a,,b"
        // gives two referents, and "a, b" gives "a" and " b", which never matches "b".
        ref = split(referent, ","); //$NON-NLS-1$
    }

    /**
     * Returns whether the specified string matches one of the referents.
     * 
     * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
     */
    public boolean check(String string) {

        for (int i = 0; i < ref.length; i++) {
            // Matching ignores case, so "RED" matches a referent "red". A null string never
            // matches.
            if (ref[i].equalsIgnoreCase(string)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a string representation of this parameter.
     * 
     * @see org.selralio.azahar.tutor.model.parameter.Condition#toString(org.selralio.azahar.lang.LanguageBundle)
     */
    public String toString(LanguageBundle lang) {
        // Overrides Bound so that each referent is localized, not only the condition name.
        return getLocalizedName(lang) + refToString(lang);
    }

    /**
     * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
     */
    public String getName() {
        return "BELONGTO"; //$NON-NLS-1$
    }

    /**
     * Returns a string representation of the referent.
     * 
     * @see org.selralio.azahar.tutor.model.parameter.Bound#getReferent()
     */
    public String getReferent() {
        // Rebuilt from the tokens, so empty elements are lost: "a,,b" comes back as "a,b".
        return refToString(null);
    }

    /**
     * Splits a string into tokens, using the given delimiter.
     * 
     * @param string String to be tokenized.
     * @param delimiter Token separator.
     * @return A list of tokens (delimiters are not included).
     * @throws java.lang.IllegalArgumentException If <code>string</code>
     * or <code>delimiter</code> are <code>null</code>.
     */
    private static String[] split(String string, String delimiter) {
        if (string != null && delimiter != null) {

            StringTokenizer st = new StringTokenizer(string, delimiter);
            // countTokens() is read before any token is consumed, so the array size equals the
            // number of loop iterations.
            String[] res = new String[st.countTokens()];

            for (int i = 0; st.hasMoreTokens(); i++) {
                res[i] = st.nextToken();
            }

            return res;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns a string representation of the referents, using
     * the given language bundle.
     * 
     * @param lang Language bundle to get localized referents. If it is
     * <code>null</code>, referents will be shown with generic names,
     * instead of getting them from the bundle.
     * @return A string representation of the referents, using
     * the given language bundle (if it is not <code>null</code>).
     */
    private String refToString(LanguageBundle lang) {
        StringBuffer sb = new StringBuffer();

        sb.append(getLocalizedReferent(lang, ref[0]));
        for (int i = 1; i < ref.length; i++) {
            sb.append(',');
            sb.append(getLocalizedReferent(lang, ref[i]));
        }

        return sb.toString();
    }

    /**
     * Returns a localized string for representing a specific referent,
     * from the given language bundle.
     * 
     * @param lang Language bundle to get localized referents. If it is
     * <code>null</code>, <code>referent</code> is returned, instead
     * of getting the localized name from the bundle.
     * @param referent Referent to get a localized string.
     * @return The localized name of the referent (if <code>lang</code>
     * is not <code>null</code>), or the referent itself (if <code>lang</code>
     * is <code>null</code>).
     */
    public static String getLocalizedReferent(LanguageBundle lang, String referent) {
        if (lang != null) {
            // The key is "option_" plus the lowercased referent, so "Red" looks up "option_red".
            return lang.getString(new StringBuffer("option_") //$NON-NLS-1$
                    .append(referent.toLowerCase()).toString());
        } else {
            return referent;
        }
    }
}
