package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * Utilizada para requerir que un parámetro tenga un video asociado: un
 * fichero legible en el directorio de videos.
 */
class Video extends Requisite {

    @Override
    public boolean check(String value) {

        // A null value fails here, since new File(dir, null) would throw.
        if (value == null) {
            return false;
        }

        File dir = new File(Utils.DIR_VIDEO);
        // The value is resolved relative to Utils.DIR_VIDEO, and a directory or an unreadable file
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
        return "VIDEO";
    }
}
