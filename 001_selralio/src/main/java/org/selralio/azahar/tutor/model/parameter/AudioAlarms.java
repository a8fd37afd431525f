package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIOALARMS</code> condition checks if the given string references
 * to an existent file.
 */
class AudioAlarms extends Requisite {

	/**
	 * Creates a new instance of <code>AudioAlarms</code> parameter requisite.
	 */
	AudioAlarms() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * audio alarms directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO_ALARMS);
			// The name is taken relative to Utils.DIR_AUDIO_ALARMS, so a relative name with
			// separators may reach a subfolder of it.
			File file = new File(dir, string);
			// Directories and missing paths fail isFile(), and an existing file that cannot be
			// read fails too.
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
		return "AUDIOALARMS";
	}
}
