package org.selralio.azahar.core.audio;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Runner;

/**
 * Clase abstracta que forma la implementación base para el reproductor de
 * audio.
 */
public abstract class NativeAudioPlayer extends AudioPlayer {

    /**
     * Single thread that runs every native call through syncExec, so native code is always called
     * from the same thread.
     */
    private final Runner runner;
    private boolean disposed;
    /**
     * Resultado de operación sobre un Runnable
     */
    private boolean result;
    private IAudioListener listener;
    private int syncStops;

    /**
     * Instancia el reproductor base según la plataforma en ejecución.
     */
    public NativeAudioPlayer() {
        runner = new Runner(THREAD_NAME);

        // initialize the player
        Runnable r = new Runnable() {
            public void run() {
                result = initialize();
            }
        };
        runner.syncExec(r);

        // A failed initialization stops the runner before throwing, so no thread is left behind.
        if (!result) {
            runner.stop();
            throw new RuntimeException("Cannot initialize audio player");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#asyncPlay(java.lang.String,
     * org.selralio.azahar.core.audio.IAudioListener)
     */
    public final synchronized boolean asyncPlay(final String path, final IAudioListener listener) {
        // A null or empty path is rejected before touching the runner.
        if ((path == null) || (path.length() == 0)) {
            return false;
        }

        // check for both relative and absolute paths
        File file = new File(path);
        // A path that is not a readable file is still accepted if it parses as a URI. Under
        // java.net.URI rules a plain name such as "missing.wav" parses as a relative URI.
        if (!file.isFile() || !file.canRead()) {
            // maybe it's an uri
            try {
                new URI(path);
            } catch (URISyntaxException e) {
                Log.logThrowable(e);
                return false;
            }
        }

        Runnable r = new Runnable() {
            public void run() {
                // Playback starts only from the stopped state. While playing or paused this
                // returns false rather than restarting.
                if (!pvtIsStopped()) {
                    // invalid state
                    result = false;
                } else {
                    NativeAudioPlayer.this.listener = listener;
                    result = pvtPlay(path);
                }
            }
        };
        runner.syncExec(r);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#syncPlay(java.lang.String)
     */
    public final boolean syncPlay(String path) throws InterruptedException {
        boolean result;
        // Blocks on syncListener until its onStop notifies. An interrupt stops playback and is
        // rethrown.
        int stops;
        synchronized (syncListener) {
            stops = syncStops;
        }
        result = asyncPlay(path, syncListener);
        if (result) {
            try {
                synchronized (syncListener) {
                    while (syncStops == stops) {
                        syncListener.wait();
                    }
                }
            } catch (InterruptedException e) {
                stop();
                throw e;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#pause()
     */
    public final synchronized boolean pause() {
        runner.syncExec(pauseRunnable);

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#resume()
     */
    public final synchronized boolean resume() {
        runner.syncExec(resumeRunnable);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#stop()
     */
    public final synchronized boolean stop() {
        runner.syncExec(stopRunnable);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#setVolume(int)
     */
    public final synchronized int setVolume(int volume) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0. Returns the clamped value, or -1
        // when the native call fails.
        final int v = Math.min(MAX_VOL, Math.max(MIN_VOL, volume));
        Runnable r = new Runnable() {
            public void run() {
                result = pvtSetVolume(v);
            }
        };
        runner.syncExec(r);
        return result ? v : -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#isPlaying()
     */
    public final synchronized boolean isPlaying() {
        runner.syncExec(isPlayingRunnable);

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#isPaused()
     */
    public final synchronized boolean isPaused() {
        runner.syncExec(isPausedRunnable);

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#isStopped()
     */
    public final synchronized boolean isStopped() {
        runner.syncExec(isStoppedRunnable);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#dispose()
     */
    public final void dispose() {
        // A second call does nothing. Playback is stopped, native resources are freed on the
        // runner thread, and then the runner itself is stopped.
        if (!isDisposed()) {

            if (!isStopped()) {
                stop();
            }

            // free native resources
            Runnable r = new Runnable() {
                public void run() {
                    NativeAudioPlayer.this.pvtDispose();
                }
            };
            runner.syncExec(r);
            runner.stop();

            disposed = true;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.selralio.azahar.core.audio.AudioPlayer#isDisposed()
     */
    public final boolean isDisposed() {
        return disposed;
    }

    /**
     * Inicializa el reproductor.
     *
     * @return true si la inicialización fue exitosa.
     */
    abstract boolean initialize();

    /**
     * Destructor del wrapper al código nativo.
     */
    abstract void pvtDispose();

    /**
     * Inicia la reproducción de un archivo de sonido.
     *
     * @param path es una ruta a un archivo de sonido o un URI.
     * @return true si la reproducción se inició con éxito.
     */
    abstract boolean pvtPlay(String path);

    /**
     * Pausa la reproducción de un archivo de sonido si se encuentra en
     * ejecución.
     *
     * @return true si la operación fue exitosa.
     */
    abstract boolean pvtPause();

    /**
     * Reanuda la reproducción de un archivo de sonido si se encuentra en
     * pausa.
     *
     * @return true si la operación fue exitosa.
     */
    abstract boolean pvtResume();

    /**
     * Detiene la reproducción de un archivo de sonido si se encuentra en
     * ejecución.
     *
     * @return true si la operación fue exitosa.
     */
    abstract boolean pvtStop();

    /**
     * Setea el volumen de la reproducción.
     * El volumen se encuentra comprendido entre 0 y 100.
     *
     * @param volume es el valor del volumen.
     * @return true si la operación fue exitosa.
     */
    abstract boolean pvtSetVolume(int volume);

    /**
     * Indica si la reproducción está en ejecución.
     *
     * @return true si se está reproduciendo un archivo de sonido.
     */
    abstract boolean pvtIsPlaying();

    /**
     * Indica si la reproducción está en estado de pausa.
     *
     * @return true si la reproducción está pausada.
     */
    abstract boolean pvtIsPaused();

    /**
     * Indica si la reproducción está detenida.
     *
     * @return true si la reproducción está detenida.
     */
    abstract boolean pvtIsStopped();

    /**
     * Notifica al listener que la reproducción comenzó
     */
    final void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Notifica al listener que la reproducción se pausó
     */
    final void onPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Notifica al listener que la reproducción se reanudó
     */
    final void onResume() {
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * Notifica al listener que la reproducción finalizó
     *
     * @param finished true si el audio finalizó internamente o false si fue
     *                 cancelado
     */
    final void onStop(boolean finished) {
        // The listener is cleared before onStop, so each play delivers onStop once and a play
        // started from onStop keeps its own listener.
        final IAudioListener stopped = listener;
        listener = null;
        if (stopped != null) {
            stopped.onStop(finished);
        }
    }

    /**
     * Wakes the thread waiting in syncPlay; the synchronized method holds the monitor that notify
     * requires.
     */
    private final IAudioListener syncListener = new AudioAdapter() {
        public synchronized void onStop(boolean finished) {
            syncStops++;
            notify();
        }
    };

    private final Runnable pauseRunnable = new Runnable() {
        public void run() {
            // Pausing while paused succeeds; pausing while stopped fails.
            if (pvtIsPaused()) {
                // already paused
                result = true;
            } else if (pvtIsStopped()) {
                // invalid state
                result = false;
            } else {
                result = pvtPause();
            }
        }
    };

    private final Runnable resumeRunnable = new Runnable() {
        public void run() {
            // Resuming while playing succeeds; resuming while stopped fails.
            if (pvtIsPlaying()) {
                // already playing
                result = true;
            } else if (pvtIsStopped()) {
                // invalid state
                result = false;
            } else {
                result = pvtResume();
            }
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        public void run() {
            // Stopping an already stopped player succeeds without a native call.
            if (pvtIsStopped()) {
                // already stopped
                result = true;
            } else {
                result = pvtStop();
            }
        }
    };

    private final Runnable isPlayingRunnable = new Runnable() {
        public void run() {
            result = pvtIsPlaying();
        }
    };

    private final Runnable isPausedRunnable = new Runnable() {
        public void run() {
            result = pvtIsPaused();
        }
    };

    private final Runnable isStoppedRunnable = new Runnable() {
        public void run() {
            result = pvtIsStopped();
        }
    };

}
