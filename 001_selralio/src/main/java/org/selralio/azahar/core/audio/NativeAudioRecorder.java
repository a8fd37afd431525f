package org.selralio.azahar.core.audio;

import java.io.File;

import org.selralio.azahar.core.utilities.NativeInitializationException;

/**
 * An {@link AudioRecorder} implementation using native code
 *
 *
 */
public class NativeAudioRecorder implements AudioRecorder {

    /**
     * A pointer reference to the in native memory
     * instance of the NativeAudioRecorder
     */
    private long nativePeer;

    /**
     * Recorder state
     */
    private boolean isRecording;

    /**
     * Creates the native peer eagerly; a handle of 0 means failure here and "disposed" later, so a
     * live instance always holds a nonzero handle.
     */
    public NativeAudioRecorder() {

        super();

        nativePeer = createNativePeer();

        // This should never happen actually unless native memory is low....
        if (nativePeer == 0) {

            throw new NativeInitializationException
                    ("an error occurred during native initialization.");
        }
    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioRecorder
     *      #startRecording(java.io.File)
     */
    public synchronized boolean startRecording(final File file) {

        // Checked before the file argument, so a disposed recorder fails with
        // IllegalStateException whatever file is passed.
        this.checkDisposed();

        if (file.isDirectory()) {
            throw new IllegalArgumentException("file is a directory.");
        }

        boolean result = false;
        // Already recording returns false without calling native code; the flag only flips on
        // native success, so a failed start leaves the recorder idle.
        if (!isRecording) {

            result = this.startRecording(nativePeer, file.getAbsolutePath());

            // call native function only if isn't already recording
            if (result) {
                isRecording = true;
            }
        }

        return result;

    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioRecorder#stopRecording()
     */
    public synchronized boolean stopRecording() {

        this.checkDisposed();

        // Starts at true so stopping a recorder that is not recording counts as success.
        boolean result = true;
        if (isRecording) {

            result = this.stopRecording(this.nativePeer);

            // call native function only if is recording
            if (result) {
                // If the native stop fails the flag stays set, so a later stopRecording() tries
                // again.
                isRecording = false;
            }
        }

        return result;

    }

    /* (non-Javadoc)
     * @see org.selralio.azahar.core.audio.AudioRecorder#dispose()
     */
    public synchronized void dispose() {

        // A second dispose() after a successful one does nothing because the handle is already 0.
        if (!isDisposed()) {

            // Stop recording before disposing.
            if (isRecording) {
                // Safe to call under this monitor because synchronized is reentrant for the same
                // thread.
                this.stopRecording();
            }

            // Only reset nativePeer to 0 if the native memory is released.
            if (this.destroyNativePeer(nativePeer)) {

                // If native destruction fails the handle is kept, the recorder still counts as
                // live, and dispose() can be retried.
                nativePeer = 0L;
            }
        }
    }

    /**
     * <p>Determine whether this {@link NativeAudioRecorder} has been
     * {@link #dispose() disposed} or not.</p>
     *
     * @return {@code true} if the {@link NativeAudioRecorder} has been disposed.
     * {@code false} otherwise.
     */
    private boolean isDisposed() {

        boolean disposed = false;
        // A zero handle is the only disposed marker; there is no separate flag.
        if (nativePeer == 0) {
            disposed = true;
        }

        return disposed;
    }

    /**
     * <p>Issue an {@link IllegalStateException} if this {@link NativeAudioRecorder}
     * has been {@link #dispose() disposed}.</p>
     */
    private void checkDisposed() {
        if (isDisposed()) {
            throw new IllegalStateException("audio recorder disposed.");
        }
    }

    /**
     * <p>Create a native peer for recording audio.</p>
     *
     * @return an id to the native object instance.
     */
    private native long createNativePeer();

    /**
     * Starts the recording in native code
     *
     * @param audioPlayer a reference to the native instance.
     * @param fileName a {@link String} representing the destination of the recording file.
     * @return {@code true} if the native lib could start the recording. {@code false} otherwise.
     */
    private native boolean startRecording(final long audioPlayer, final String fileName);

    /**
     * Stops a recording in native code
     *
     * @param audioPlayer a reference to the native instance.
     * @return {@code true} if the native lib could stop the recording. {@code false} otherwise.
     */
    private native boolean stopRecording(final long audioPlayer);

    /**
     * Destroys a recording in native code
     *
     * @param audioPlayer a reference to the native instance.
     * @return {@code true} if the native lib could destroy the recording. {@code false} otherwise.
     */
    private native boolean destroyNativePeer(final long audioPlayer);

}
