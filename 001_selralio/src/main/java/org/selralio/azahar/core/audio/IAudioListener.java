/*
 * Receives playback events; onStop's flag separates finishing from cancellation.
 */
package org.selralio.azahar.core.audio;

public interface IAudioListener {

    void onStop(boolean finished);

    void onStart();

    void onPause();

    void onResume();

}
