package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * Image condition. Tells the View that the value of a
 * parameter must be an image.
 *
 */
class Image extends Requisite {

    /**
     * Determines if the given value names a readable file
     * in the images directory.
     *
     * @param value The value to check
     * @return True if the value corresponds to a readable file in the
     *         images directory, false otherwise.
     * @see Condition#check(String).
     */
    public boolean check(final String value) {
        // Null is rejected up front because new File(dir, null) would throw NullPointerException.
        if (value == null) {
            return false;
        }
        final File dir = new File(Utils.DIR_IMAGES);
        final File file = new File(dir, value);
        // A directory with that name, or a file that cannot be read, does not count.
        if (file.isFile() && file.canRead()) {
            return true;
        } else {
            return false;
        }
    }

    public String getName() {
        return "IMAGE";
    }
}
