package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.picto.PictoBase;

/**
 * Utilizada para requerir que un parámetro apunte a un picto existente.
 */
class Picto extends Requisite {

    @Override
    public boolean check(String value) {
        // Passes only when PictoBase returns a picto for the value.
        if (PictoBase.getInstance().getPicto(value) != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return "PICTO";
    }
}
