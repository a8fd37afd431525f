/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package org.selralio.azahar.services.mediaplayer;

public class MediaPlayerException extends Exception {

	private static final long serialVersionUID = 7390324851943515827L;

	public MediaPlayerException(String message) {
		super(message);
	}
}
