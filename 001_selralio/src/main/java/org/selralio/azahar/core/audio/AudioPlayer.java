package org.selralio.azahar.core.audio;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.utilities.Log;

/**
 * Permite la reproducción de archivos de audio (mp3, wav, etc.)
 * La gestión de la fuente de audio se delega a mecanismos internos de la
 * plataforma.
 */
public abstract class AudioPlayer {

    /**
     * Name of the runner thread that executes every native call.
     */
    protected final static String THREAD_NAME = "audioplayer";
    /**
     * Bounds used to clamp the requested volume in setVolume.
     */
    protected final static int MIN_VOL = 0;
    protected final static int MAX_VOL = 100;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AudioPlayer instance;

    private static class AudioPlayerFactory {

        /**
         * Chooses a native player by operating system. LinuxAudioPlayer throws
         * UnsatisfiedLinkError when its library cannot load, and NativeAudioPlayer throws
         * RuntimeException when initialization fails. Both are caught here.
         */
        private static AudioPlayer createAudioPlayer() {
            AudioPlayer res = null;
            Platform platform = Platform.getInstance();
            try {
                if (platform.isWindows()) {
                    res = new Win32AudioPlayer();
                } else if (platform.isLinux()) {
                    res = new LinuxAudioPlayer();
                } else {
                    Log.logInfo("Cannot load native audio library: unsupported operating system");
                }
            } catch (Exception e) {
                Log.logThrowable(e);
            } catch (UnsatisfiedLinkError le) {
                Log.logThrowable(le);
            }
            // Fallback
            if (res == null) {
                res = new StubAudioPlayer();
            }

            return res;
        }
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = AudioPlayerFactory.createAudioPlayer();
        }
        return instance;
    }

    /**
     * Constructor por defecto.
     */
    AudioPlayer() {

    }

    /**
     * Inicia de forma asíncrona la reproducción de un archivo de sonido.
     *
     * @param path es la ruta al archivo de sonido a reproducir o un URI.
     * @param listener es un listener para eventos de audio (opcional)
     * @return true si la reproducción se inició con éxito.
     */
    public abstract boolean asyncPlay(final String path, IAudioListener listener);

    /**
     * Reproduce de forma sincrónica un archivo de sonido.
     *
     * @param path es la ruta al archivo de sonido a reproducir o un URI.
     * @return true si la reproducción se inició con éxito.
     * @throws InterruptedException si fue interrumpido el wait de espera a que
     *                              finalice la reproducción.
     */
    public abstract boolean syncPlay(final String path)
            throws InterruptedException;

    /**
     * Pausa la reproducción de un archivo de sonido si se encuentra en
     * ejecución.
     *
     * @return true si la operación fue exitosa.
     */
    public abstract boolean pause();

    /**
     * Reanuda la reproducción de un archivo de sonido si se encuentra en
     * pausa.
     *
     * @return true si la operación fue exitosa.
     */
    public abstract boolean resume();

    /**
     * Detiene la reproducción de un archivo de sonido si se encuentra en
     * ejecución.
     *
     * @return true si la operación fue exitosa.
     */
    public abstract boolean stop();

    /**
     * Setea el volumen de la reproducción entre 0 y 100 si se solicita un
     * valor fuera de rango será ingresado el valor límite superior/ inferior.
     * La unidad de medida del volumen es porcentual.
     *
     * @param volume es el porcentaje del volumen.
     * @return el nivel de volumen setado, -1 en caso de error.
     */
    public abstract int setVolume(int volume);

    /**
     * Indica si la reproducción está en ejecución.
     *
     * @return true si se está reproduciendo un archivo de sonido.
     */
    public abstract boolean isPlaying();

    /**
     * Indica si la reproducción está en estado de pausa.
     *
     * @return true si la reproducción está pausada.
     */
    public abstract boolean isPaused();

    /**
     * Indica si la reproducción está detenida.
     *
     * @return true si la reproducción está detenida.
     */
    public abstract boolean isStopped();

    /**
     * Libera todos recursos utilizados por el reproductor.
     * Deshabilita el uso posterior del reproductor.
     */
    public abstract void dispose();

    /**
     * Indica si se llamó a "dispose()" para esta instancia del reproductor.
     *
     * @return true si ya fue liberado el reproductor.
     */
    public abstract boolean isDisposed();
}
