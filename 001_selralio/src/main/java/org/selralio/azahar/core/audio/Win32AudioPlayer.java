package org.selralio.azahar.core.audio;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Reproducer of audio in WIN32 systems which implements the
 * {@link NativeAudioPlayer} class
 *
 */
class Win32AudioPlayer extends NativeAudioPlayer {

	/**
	 *
	 * audio lib load state flag
	 */
	private static boolean nativeLibraryLoadedOk = false;

	//Load the native lib
	static {

		// Runs once when the class is initialized; if System.load throws, class initialization
		// fails and the flag is never set.
		Log.logInfo("Try to load windows audio library");

		// Absolute path built by plain concatenation, so Utils.DIR_LIB must already end with a
		// separator.
		System.load(Utils.DIR_LIB + "JNIAudioPlayer.dll");

		// Reached only after the library loaded without an exception.
		nativeLibraryLoadedOk = true;
	}

	/**
	 * These public queries forward straight to native state with no Java-side caching.
	 */
	public boolean pvtIsPaused() {
		return this.ntvIsPaused();
	}

	public boolean pvtIsPlaying() {
		return this.ntvIsPlaying();
	}

	public boolean pvtIsStopped() {
		return this.ntvIsStopped();
	}

	/**
	 * Native library log file
	 */
	private static final String NATIVE_LOGFILE = Utils.DIR_LOG + "native_audioplayer.log";

	/**
	 * Refuses to create a player unless the native library was loaded.
	 */
	Win32AudioPlayer() throws Exception {
		super();

		if (!nativeLibraryLoadedOk) {
			throw new Exception("Native library not loaded");
		}
	}

	/**
	 * Inicializa los datos del reproductor.
	 *
	 * @return booleano que indica si se inicializ&oacute; correctamente el
	 * reproductor o no.
	 */
	boolean initialize() {

		// The native side writes its own log to this file under Utils.DIR_LOG.
		return this.ntvInit(NATIVE_LOGFILE);

	}

	/**
	 * Le ordena al reproductor que entre en estado de "pausa"
	 *
	 * @return booleano que indica si se ejecut&oacute; correctamente la orden
	 * o no.
	 */
	boolean pvtPause() {

		return ntvPause();

	}

	/**
	 * Le ordena al reproductor que inicie el sonido
	 *
	 * @param fileName el nombre de el archivo a reproducir
	 * @return booleano que indica si lo pudo abrir correctamente
	 */
	boolean pvtPlay(String fileName) {

		return this.ntvPlay(fileName);
	}

	/**
	 * Le ordena al reproductor que retome el sonido posterior al estado de
	 * "pausa"
	 *
	 * @return booleano que indica que ejecut&oacute; correctamente la orden o
	 * no.
	 */
	boolean pvtResume() {

		return this.ntvResume();

	}

	/**
	 * Set volume to the player
	 *
	 * @param volume value from 0 to 100
	 * @return {@code true} if the native lib could set the volume. {@code false}
	 * otherwise.
	 */
	boolean pvtSetVolume(int volume) {

		// The value is passed unchanged; nothing here clamps it to 0..100.
		return this.ntvSetVolume(volume);
	}

	/**
	 * Le ordena al reproductor que deje de reproducir el sonido.
	 *
	 * @return booleano que indica si se ejecut&oacute; correctamente la orden o
	 * no.
	 */
	boolean pvtStop() {

		return this.ntvStop();

	}

	/**
	 * Remueve de memoria las variables utilizadas por el proceso externo para
	 * su ejecuci&oacute;n.
	 *
	 */
	void pvtDispose() {

		// The native call returns nothing, so a failed disposal is not reported.
		this.ntvDispose();
	}

	//
	// NATIVE METHODS
	//

	/**
	 * Initializes the player
	 *
	 * @param logFileName the log fileName
	 * @return {@code true} if the initialization was successful
	 */
	private native boolean ntvInit(String logFileName);

	/**
	 * Set volume to the player
	 *
	 * @param volume volume from 0 to 100
	 * @return {@code true} if the native lib could set the volume. {@code false}
	 * otherwise.
	 */
	private native boolean ntvSetVolume(int volume);

	/**
	 * <p>Plays the audio file in native code</p>
	 *
	 * @param fileName the absolute path of the audio file to be played.
	 * @return {@code true}if the native lib could obtain and reproduce
	 * the audio file. {@code false} otherwise.
	 */
	private native boolean ntvPlay(String fileName);

	/**
	 * <p>Pauses the sound of the player</p>
	 *
	 * @return {@code true} if the player could be paused. {@code false} otherwise.
	 */
	private native boolean ntvPause();

	/**
	 * <p>Stops the sound</p>
	 *
	 * @return {@code true} if the native lib could stop the sound. {@code false} otherwise.
	 */
	private native boolean ntvStop();

	/**
	 * <p>Resumes the sound of the player</p>
	 *
	 * @return {@code true} if the sound of the native lib could be restarted. {@code false}
	 */
	private native boolean ntvResume();

	/**
	 * <p>Disposes the native player</p>
	 */
	private native void ntvDispose();

	/**
	 * @return {@code true} if the player is reproducing an audio file.
	 */
	private native boolean ntvIsPlaying();

	/**
	 * @return {@code true} if the player has been paused.
	 */
	private native boolean ntvIsPaused();

	/**
	 * @return {@code true} if the player has been stopped.
	 */
	private native boolean ntvIsStopped();

}
