package org.selralio.azahar.tutor.model.parameter;

import java.io.File;

import org.selralio.azahar.core.utilities.Utils;

/**
 * The <code>AUDIOALARMSVOICE</code> condition checks if the given string references
 * to an existent file.
 */
public class AudioAlarmsVoice extends Requisite {

	/**
	 * Creates a new instance of <code>AudioAlarmsVoice</code> parameter requisite.
	 */
	AudioAlarmsVoice() {
		super();
	}

	/**
	 * Checks if the given string references to an existent file.
	 * <p>
	 * A valid file is a file that is located in the
	 * voice alarms directory, or a subfolder of it, and is readable.
	 * <p>
     * If a <code>null</code> value is passed as argument, the condition does not match.
     * 
	 * @see org.selralio.azahar.tutor.model.parameter.Condition#check(java.lang.String)
	 */
	public boolean check(String string) {
		boolean res = false;
		if (string != null) {

			File dir = new File(Utils.DIR_AUDIO_ALARMS_VOICE);
			// Resolved against Utils.DIR_AUDIO_ALARMS_VOICE, so a relative name with separators
			// may address a nested folder.
			File file = new File(dir, string);
			// Both checks must pass: a directory or missing path fails isFile(), and an unreadable
			// file fails canRead().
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
		return "AUDIOALARMSVOICE";
	}
}
