package org.selralio.azahar.tutor.model.parameter;

import java.util.StringTokenizer;

import org.selralio.azahar.core.picto.PictoBase;

/**
 * Un parámetro de este tipo cumple la condición de que cada uno de los tags de
 * su valor existen en la PictoBase. Asimismo, la cantidad de elementos es
 * menor o igual a la referencia.
 */
class Tags extends Bound {

    private final int ref;

    Tags(String referent) {
        super(referent);
        ref = java.lang.Integer.parseInt(referent);
    }

    @Override
    public boolean check(String value) {

        // StringTokenizer drops empty tokens, so "a;;b" counts as two tags. A null value throws
        // IllegalArgumentException instead of failing.
        String[] tags = split(value, ";");

        // The count is checked before any lookup. For example, with ref 2, "a;b;c" fails at once.
        if (tags.length > ref) {
            return false;
        }

        for (int i = 0; i < tags.length; i++) {
            if (!PictoBase.getInstance().existsTag(tags[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return "TAGS";
    }

    @Override
    public String getReferent() {
        return String.valueOf(ref);
    }

    private static String[] split(String string, String delimiter) {
        if ((string == null) || (delimiter == null)) {
            throw new IllegalArgumentException();
        }

        StringTokenizer st = new StringTokenizer(string, delimiter);
        String[] res = new String[st.countTokens()];
        int i = 0;

        while (st.hasMoreTokens()) {
            res[i] = st.nextToken();
            i++;
        }
        return res;
    }
}
