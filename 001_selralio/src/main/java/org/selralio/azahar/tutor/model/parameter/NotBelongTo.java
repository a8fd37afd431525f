/*
 * Rejects any value found in a fixed set of excluded values. The constructor splits the
 * comma-separated referent once into ref. check compares the value against every entry.
 * getReferent and toString join the entries back with commas, and toString translates each entry
 * through the language bundle when one is given.
 */
package org.selralio.azahar.tutor.model.parameter;

import java.util.StringTokenizer;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * Un parámetro cumple esta condición si su valor no coincide con ninguno de
 * los elementos de ref.
 */
class NotBelongTo extends Bound {

    private final String[] ref;

    /**
     * @param referent Contiene todos los valores excluidos separados por ','
     */
    NotBelongTo(String referent) {
        super(referent);
        // StringTokenizer drops empty tokens, so "a,,b" yields the two entries "a" and "b", and
        // surrounding spaces stay part of each entry.
        ref = split(referent, ",");
    }

    @Override
    public boolean check(String value) {
        for (int i = 0; i < ref.length; i++) {
            // The match ignores case, so "RED" is rejected when ref holds "red"; a null value
            // equals no entry and therefore passes.
            if (ref[i].equalsIgnoreCase(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString(LanguageBundle lang) {
        // The localized condition name is followed directly by the translated list, with no
        // separator added here.
        return new StringBuffer(String.valueOf(getLocalizedName(lang))).append(refToString(lang))
                .toString();
    }

    @Override
    public String getName() {
        return "NOTBELONGTO";
    }

    @Override
    public String getReferent() {
        // Passing null skips translation, so entries "a" and "b" come back as "a,b", the same form
        // the constructor accepts.
        return refToString(null);
    }

    private static String[] split(String string, String delimiter) {
        if ((string == null) || (delimiter == null)) {
            throw new IllegalArgumentException();
        }

        StringTokenizer st = new StringTokenizer(string, delimiter);
        // countTokens is read before any token is consumed, so the array is sized exactly to the
        // number of entries.
        String[] res = new String[st.countTokens()];
        int i = 0;

        while (st.hasMoreTokens()) {
            res[i] = st.nextToken();
            i++;
        }
        return res;
    }

    private String refToString(LanguageBundle lang) {

        StringBuffer sb = new StringBuffer();

        // The first entry is written outside the loop so that commas appear only between entries.
        sb.append(lang != null ? lang.getString(ref[0]) : ref[0]);

        for (int i = 1; i < ref.length; i++) {
            sb.append(',');
            sb.append(lang != null ? lang.getString(ref[i]) : ref[i]);
        }

        return sb.toString();
    }
}
