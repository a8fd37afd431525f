/*
 * Implements each IAudioListener callback as a no-op, so subclasses override only the events they
 * need.
 */
package org.selralio.azahar.core.audio;

public class AudioAdapter implements IAudioListener {

	public AudioAdapter() {
		super();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop(boolean finished) {
	}

}
