package org.selralio.azahar.tutor.model.parameter;

import java.util.HashSet;
import java.util.Set;

import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

/**
 * Un parámetro de este tipo cumple la condición de que los pictos de su valor
 * (separados por ';') existen todos en la PictoBase. Además, los elementos
 * deben ser distintos.
 */
public class PictoSet extends Bound {

    private final String tag;

    PictoSet(String referent) {
        super(referent);
        // The referent is kept as text and never parsed, and check() ignores it.
        this.tag = referent;
    }

    @Override
    public boolean check(String value) {

        Set set = new HashSet();
        String[] pictoNames = Strings.split(value, ";");

        for (int i = 0; i < pictoNames.length; i++) {

            if (!(PictoBase.getInstance().isNameUsed(pictoNames[i]))) {
                return false;
            }

            set.add(pictoNames[i]);
        }

        // Duplicates shrink the set. For example, "a;b;a" gives 2 against 3 and fails. Names are
        // compared with case.
        if (set.size() == pictoNames.length) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return "PICTOSET";
    }

    @Override
    public String getReferent() {
        return tag;
    }
}
