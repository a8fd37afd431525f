package org.selralio.azahar.core.audio;

/**
 * An {@link AudioPlayer} implementation that does nothing
 *
 *
 */
public class StubAudioPlayer extends AudioPlayer {

    /**
     * Starts disposed until init() is called, like a player that was never initialized.
     */
    private boolean disposed = true;

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#init()
     */
    protected boolean init() {

        // Initialization never fails for this player.
        disposed = false;

        return true;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#dispose()
     */
    public void dispose() {

        disposed = true;

    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#isDisposed()
     */
    public boolean isDisposed() {

        return disposed;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#asyncPlay(java.lang.String, org.selralio.azahar.core.audio.IAudioListener)
     */
    public boolean asyncPlay(String fileName, IAudioListener l) {

        System.out.println("AsyncPlay " + fileName);

        if (l != null) {
            // The listener is told immediately, before returning, as if playback ended at once.
            l.onStop(true);
        }

        return true;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#syncPlay(java.lang.String)
     */
    public boolean syncPlay(String fileName) throws InterruptedException {

        System.out.println("SyncPlay " + fileName);
        // Returns at once, so a PlayerList driving this player moves through files separated only
        // by its 100 ms pause.
        return true;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#isPaused()
     */
    public boolean isPaused() {

        return false;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#isPlaying()
     */
    public boolean isPlaying() {

        return false;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#isStopped()
     */
    public boolean isStopped() {

        return true;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#pause()
     */
    public boolean pause() {

        // Reporting failure means PlayerList never enters the paused state with this player.
        return false;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#resume()
     */
    public boolean resume() {

        // Always fails, matching that nothing is ever paused.
        return false;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#setVolume(int)
     */
    public int setVolume(int volumen) {

        return 0;
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioPlayer#stop()
     */
    public boolean stop() {

        // Nothing is playing, so stop reports false.
        return false;
    }

}
