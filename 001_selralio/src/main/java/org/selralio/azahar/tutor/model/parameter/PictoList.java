/*
 * Accepts a list of picto names when it has no more entries than ref and every name is in use in
 * the PictoBase. The referent is parsed once in the constructor, so a non-numeric referent throws
 * NumberFormatException there.
 */
package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.util.Strings;

/**
 * Utilizada para requerir que un parámetro tenga Pictos existentes, como mucho
 * tantos como indica la referencia.
 */
class PictoList extends Bound {

    private final int ref;

    public PictoList(String referent) {
        super(referent);
        ref = java.lang.Integer.parseInt(referent);
    }

    @Override
    public String getReferent() {
        return String.valueOf(ref);
    }

    @Override
    public boolean check(String value) {

        String[] pictos = Strings.parseStringList(value);
        // The count is checked before any lookup: with ref 3, a list of four names fails without
        // querying the PictoBase.
        if (pictos.length > ref) {
            return false;
        }

        for (int i = 0; i < pictos.length; i++) {
            // A single unknown name rejects the whole list.
            if (!(PictoBase.getInstance().isNameUsed(pictos[i]))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return "PICTOLIST";
    }
}
