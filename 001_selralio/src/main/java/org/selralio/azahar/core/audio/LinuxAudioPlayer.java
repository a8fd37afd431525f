package org.selralio.azahar.core.audio;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Clase que encapsula código nativo para el reproductor de audio.
 * Implementación para GNU/Linux; si no se puede cargar la librería nativa se
 * lanza UnsatisfiedLinkError.
 * Utiliza GStreamer 0.10 para la reproducción.
 */
/* package */class LinuxAudioPlayer extends NativeAudioPlayer {

    /**
     * True only after a library loaded and initIDs ran. The constructor refuses to build a player
     * otherwise.
     */
    private static boolean nativeLibraryLoadedOk = false;
    private final static String NATIVE_LOGFILE = Utils.DIR_LOG
            + "native_audioplayer.log";

    /**
     * Inicializa todos los ID necesarios para el uso de métodos y campos
     * nativos.
     */
    private static native void initIDs();

    /**
     * Carga la librería nativa para el reproductor de audio.
     */
    static {
        boolean loadOk = false;

        // The 64-bit library is tried first and the 32-bit one only if that fails. The first that
        // loads is used.
        try {
            Log.logInfo("Try to load 64bits (x86_64) gstreamer 0.10 audio library");
            System.load(Utils.DIR_LIB + "libLinuxAudioPlayer_x86_64.so");
            loadOk = true;
        } catch (UnsatisfiedLinkError e) {
            Log.logThrowable(e);
        }

        if (!loadOk) {
            try {
                Log.logInfo("Try to load 32bits (x86) gstreamer 0.10 audio library");
                System.load(Utils.DIR_LIB + "libLinuxAudioPlayer_x86.so");
                loadOk = true;
            } catch (UnsatisfiedLinkError e) {
                Log.logThrowable(e);
            }
        }

        String arch = System.getProperty("os.arch");
        if (!loadOk) {
            // Fails class initialization. AudioPlayer's factory catches this error and falls back
            // to the stub.
            throw new UnsatisfiedLinkError("Unsupported architecture: " + arch);
        }

        // Native, so it can run only after a library has loaded.
        initIDs();
        Log.logInfo("Audio library loaded ok");
        nativeLibraryLoadedOk = true;
    }

    /**
     * Crea el reproductor; falla si la librería nativa no se cargó.
     */
    protected LinuxAudioPlayer() throws Exception {
        super();
        if (!nativeLibraryLoadedOk) {
            throw new Exception("Native library not loaded");
        }
    }

    @Override
    public boolean pvtIsPaused() {
        return ntvIsPaused();
    }

    @Override
    public boolean pvtIsPlaying() {
        return ntvIsPlaying();
    }

    @Override
    public boolean pvtIsStopped() {
        return ntvIsStopped();
    }

    @Override
    boolean initialize() {
        // Native log output goes to this file under the log directory.
        return ntvInit(NATIVE_LOGFILE);
    }

    @Override
    boolean pvtPause() {
        return ntvPause();
    }

    @Override
    boolean pvtPlay(String path) {
        return ntvPlay(path);
    }

    @Override
    boolean pvtResume() {
        return ntvResume();
    }

    @Override
    boolean pvtSetVolume(int volume) {
        return ntvSetVolume(volume);
    }

    @Override
    boolean pvtStop() {
        return ntvStop();
    }

    @Override
    void pvtDispose() {
        ntvDispose();
    }

    private native boolean ntvInit(String logFile);

    private native boolean ntvSetVolume(int volume);

    private native boolean ntvPlay(String path);

    private native boolean ntvPause();

    private native boolean ntvStop();

    private native boolean ntvResume();

    private native void ntvDispose();

    private native boolean ntvIsPlaying();

    private native boolean ntvIsPaused();

    private native boolean ntvIsStopped();
}
