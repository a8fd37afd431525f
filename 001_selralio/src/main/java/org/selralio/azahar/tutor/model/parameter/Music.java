package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * Utilizada para requerir que un parámetro tenga una música asociada: un
 * fichero legible en el directorio de música.
 */
class Music extends Requisite {

    @Override
    public boolean check(String value) {

        // A null value fails here, since new File(dir, null) would throw.
        if (value == null) {
            return false;
        }

        File dir = new File(Utils.DIR_MUSIC);
        // The value is resolved relative to Utils.DIR_MUSIC, and a directory or an unreadable file
        // fails.
        File file = new File(dir, value);

        if (file.isFile() && file.canRead()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return "MUSIC";
    }
}
