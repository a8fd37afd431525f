package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIOTICTAC</code> condition checks if the given string references
 * to an existent file.
 */
class AudioTictac extends Requisite {

	/**
	 * Creates a new instance of <code>AudioTictac</code> parameter requisite.
	 */
	AudioTictac() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * tic tac directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO_TICTAC);
			// Resolved against Utils.DIR_AUDIO_TICTAC, so a relative name containing separators
			// may point into a subfolder.
			File file = new File(dir, string);
			// Existence is not enough: the path must be a regular file, not a directory, and it
			// must be readable.
			if (file.isFile()) {
				if (file.canRead()) {
					res = true;
				}
			}
		}

		return res;
	}

	/**
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#getName()
	 */
	public String getName() {
		return "AUDIOTICTAC";
	}
}
