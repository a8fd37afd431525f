package org.selralio.azahar.services.mediaplayer;

/**
 * Receptor de eventos del player
 * 
 * 
 */
public interface PlayerListener {

	/**
	 * Invocado ante la modificación del estado del reproductor
	 * 
	 * @param newState
	 *            El nuevo estado del reproductor.
	 * @see Player#getState()
	 */
	public void onStateChange(int newState, int oldState);
}
