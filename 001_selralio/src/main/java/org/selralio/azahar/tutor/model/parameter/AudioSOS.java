package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIO_SOS</code> condition checks if the given string references
 * to an existent file.
 */
class AudioSOS extends Requisite {

	/**
	 * Creates a new instance of <code>AudioSOS</code> parameter requisite.
	 */
	AudioSOS() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * SOS sound directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO_SOS);
			// The name is looked up under Utils.DIR_AUDIO_SOS, so a relative name with separators
			// can reach a subfolder.
			File file = new File(dir, string);
			// A directory, a missing path or an unreadable file all leave the result false.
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
		return "AUDIO_SOS";
	}
}
