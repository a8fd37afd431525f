package org.selralio.azahar.core.audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.selralio.azahar.core.utilities.Log;

/**
 * <p>A list of multiple files that can be played in a single queue.</p>
 * <p>The list can be played in Loop at any given moment.</p>
 *
 */
public class PlayerList {

    /**
     * A reference to the {@link AudioPlayer} instance used to
     * play the files.
     */
    private final AudioPlayer audioPlayer;
    /**
     * An array of {@link File} instances representing the
     * audio files
     */
    private final List fileList;
    /**
     * Current file in the queue
     */
    private int currentIndex;
    /**
     * Loop State
     */
    private volatile boolean loop;
    /**
     * Play state
     */
    private volatile boolean playing;
    /**
     * Pause State
     */
    private volatile boolean paused;
    /**
     * Repeat State
     */
    private volatile boolean repeat;
    /**
     * Worker thread currently driving the list
     */
    private volatile Thread playerThread;

    /**
     * <p>A list of multiple files that can be played in a single queue.</p>
     * <p>The list can be played in Loop at any given moment.</p>
     *
     * @param audioPlayer a reference to the {@link AudioPlayer} instance used to
     *                    play the files.
     */
    public PlayerList(final AudioPlayer audioPlayer) {

        // currentIndex is -1 exactly when there is no current file; all reads and writes of it go
        // through the fileList monitor.
        super();

        this.fileList = new ArrayList();
        this.currentIndex = -1;
        this.audioPlayer = audioPlayer;
        this.repeat = false;

    }

    /**
     * <p>Add a new file to the list.
     *
     * @param file the file to add to the player list
     */
    public void addFile(final File file) {
        //Ensure thread safety
        synchronized (fileList) {
            //Add a new file to the list
            fileList.add(file);
            //Set the current index if needed
            if (currentIndex < 0) {
                // The first file added to an empty list becomes current, so play() finds a file
                // ready.
                currentIndex = 0;
            }
        }
    }

    /**
     * <p>Remove the file from the list.
     *
     * @param file the file to remove from the list
     */
    public void removeFile(final File file) {
        //Ensure thread safety
        synchronized (fileList) {

            // indexOf uses equals, so with duplicate entries only the first occurrence is removed.
            int index = fileList.indexOf(file);
            //Remove the selected file
            if (index >= 0) {
                //Remove the current selected file
                if (index == currentIndex) {
                    // Stopping ends the running syncPlay; stepping back means the next nextFile()
                    // lands on the file that slides into the freed slot, e.g. removing current
                    // index 2 sets 1, then nextFile() picks the old index 3 now at 2.
                    audioPlayer.stop();
                    currentIndex--;
                } else if (index < currentIndex) {
                    //Shift index
                    currentIndex--;
                }
                //Remove the file from the list
                fileList.remove(index);
                if (currentIndex < 0 && !playing && !fileList.isEmpty()) {
                    currentIndex = 0;
                }
            }
        }
    }


    /**
     * <p>Start reproducing each file syncronously. Reproduction ends when the
     * {@link PlayerList#stop()} method is called.</p>
     */
    public void play() {

        synchronized (this) {
        //Check the current playing state
        if (playing) {

            //Restart the playing if is paused
            if (paused) {
                // paused stays true if the player refuses to resume.
                paused = !audioPlayer.resume();
            }

        } else {
            //Ensure the audio list has files
            if (isThereAFileReady()) {
                //start reproducing the files
                playing = true;
                Thread playerListThread = new Thread(new PlayerListRunnable());
                playerListThread.setName("PlayerList");
                // Daemon thread, so an unfinished list does not keep the JVM alive.
                playerListThread.setDaemon(true);
                playerThread = playerListThread;
                playerListThread.start();
            }

        }
        }

    }

    /**
     * <p>Stops playing the list of files.</p>
     */
    public void stop() {

        // Cleared before stopping the player so the worker loop exits after syncPlay returns
        // instead of moving to the next file.
        playing = false;

        audioPlayer.stop();

        //Set the current index to zero the next time the list is played
        synchronized (fileList) {
            // Rewinds to the first file, or -1 for an empty list, keeping the index rule.
            currentIndex = !fileList.isEmpty() ? 0 : -1;
        }
    }

    /**
     * <p>Pause playing the list of files.</p>
     */
    public void pause() {

        // paused records whether the player actually accepted the pause.
        if (playing) {
            //Pause
            paused = audioPlayer.pause();
        }

    }

    /**
     * <p>Start playing in Infinite Loop mode.</p>
     *
     * @param loop flag to indicate the loop mode in the list. If enabled, when a file is reproduced
     *             until the end, the next to be reproduced will be again the one in position 1.
     */
    public void setLoopMode(final boolean loop) {

        this.loop = loop;

    }

    /**
     * <p>Start playing in repeat mode.</p>
     *
     * @param repeat flag to indicate the repeat mode in the list. If enabled, when a file is reproduced
     *               until the end, it will be repeated.
     */
    public void setReapeatMode(final boolean repeat) {

        this.repeat = repeat;

    }

    /**
     * <p>Obtain the current file to be reproduced.</p>
     * <p>If repeat is set to true the file pointed by
     * {@code currentIndex} attribute must be reproduced</p>
     *
     * @return the current file to be reproduced.
     */
    private File currentFile() {

        File file = null;

        //Ensure thread safety
        synchronized (fileList) {
            //Try to extract the current file
            if (currentIndex >= 0) {
                file = (File) fileList.get(currentIndex);
            }
        }

        return file;

    }

    /**
     * <p>Check if there is a file to reproduce in the list.</p>
     *
     * @return {@code true} if there is a file to be reproduced. {@code false} otherwise.
     */
    private boolean isThereAFileReady() {

        boolean result = false;
        File file = currentFile();

        if (file != null) {
            result = true;
        }

        return result;

    }

    /**
     * <p>Forward to the next file in the list.</p>
     * <p>If repeat is set to true the file pointed by
     * {@code currentIndex} attribute must be reproduced</p>
     *
     * @return the next file to be reproduced. The file pointed by the reference
     * {@code currentIndex} attribute.
     */
    private File nextFile() {

        // With 3 files at index 2, loop mode wraps to 0; otherwise the index becomes -1 and null
        // is returned, which ends the worker loop.
        synchronized (fileList) {

            //Forward to the next song
            currentIndex++;
            //Check is going to be the loop iteration
            if (currentIndex >= fileList.size()) {
                //Restart the iteration if the loop mode is enabled
                currentIndex = (loop && !fileList.isEmpty()) ? 0 : -1;
            }

            Log.logDebug("PlayerList nextFile " + currentIndex);

            if (currentIndex == -1) {
                return null;
            }

            return (File) fileList.get(currentIndex);
        }

    }

    /**
     * <p>This {@link Runnable} implementation will handle
     * the current file to be reproduced.</p>
     *
     */
    private class PlayerListRunnable implements Runnable {

        /**
         * {@inheritDoc}
         */
        public void run() {

            // Set by play() before this thread starts; the loop below runs until stop() clears it,
            // a later play() replaces this thread, or the list runs out.

            File file = currentFile();

            //Soundness check
            while (playing && playerThread == Thread.currentThread() && file != null) {

                boolean removed = false;

                // InterruptedException is swallowed, so an interrupt only cuts the current file
                // short; the loop continues unless stopped.
                try {

                    //Loop until an error occurs or
                    //the stop() method is called.
                    boolean result = audioPlayer.syncPlay(file.getAbsolutePath());

                    // An unplayable file is removed; removeFile steps the index back, so
                    // nextFile() then lands on the following entry.
                    if (result) {
                        Thread.sleep(100L);

                    } else {
                        //remove wrong path file
                        removeFile(file);
                        removed = true;
                    }

                } catch (InterruptedException exception) {

                    //Ignore the exception
                }

                synchronized (fileList) {
                    //Check if repeat mode is enabled
                    if ((!repeat || removed) && playing && playerThread == Thread.currentThread()) {
                        //Change to the next file in the list
                        file = nextFile();
                    }
                }

            }

            // Both flags are reset on exit of the current worker so a later play() starts a fresh thread.
            synchronized (PlayerList.this) {
                if (playerThread == Thread.currentThread()) {
                    paused = false;
                    playing = false;
                }
            }

        }
    } //PlayerListRunnable
}
