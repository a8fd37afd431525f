package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIOTICTACFINISH</code> condition checks if the given string references
 * to an existent file.
 */
class AudioTictacFinish extends Requisite {

	/**
	 * Creates a new instance of <code>AudioTictacFinish</code> parameter requisite.
	 */
	AudioTictacFinish() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * tic tac finish directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO_TICTAC_FINISH);
			// The name is taken relative to Utils.DIR_AUDIO_TICTAC_FINISH, so a relative name with
			// separators can reach a nested folder.
			File file = new File(dir, string);
			// Directories and missing paths fail isFile(), and a file that exists but cannot be
			// read also fails.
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
		return "AUDIOTICTACFINISH";
	}
}
