package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIO</code> condition checks if the given string references
 * to an existent file.
 */
class Audio extends Requisite {

	/**
	 * Creates a new instance of <code>Audio</code> parameter requisite.
	 */
	Audio() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * audio directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO);
			// The name is resolved under Utils.DIR_AUDIO, so a relative name containing separators
			// can point into a subfolder.
			File file = new File(dir, string);
			// isFile() rejects directories and missing paths, and the file must also be readable,
			// or the result stays false.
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
		return "AUDIO";
	}
}
