package org.selralio.azahar.services.mediaplayer;

import java.net.URI;

/**
 * Contrato de reproductor de medios
 * 
 * 
 */
public interface Player {

	/** Nivel de volumen mínimo */
	public static final int MIN_VOL = 0;
	/** Nivel de volumen máximo */
	public static final int MAX_VOL = 100;

	/** Estado del player: Idle */
	public static final int STATE_IDLE = 0;
	/** Estado del player: Buffering */
	public static final int STATE_BUFFERING = 1;
	/** Estado del player: Prepared */
	public static final int STATE_PREPARED = 2;
	/** Estado del player: Paused */
	public static final int STATE_PAUSED = 3;
	/** Estado del player: Playing */
	public static final int STATE_PLAYING = 4;
	/** Estado del player: Disposed */
	public static final int STATE_DISPOSED = 5;

	/**
	 * Prepara el reproductor para su reproduccion.
	 */
	public void prepare ();

	/**
	 * Reproduce el medio. Si el medio ya se esta reproduciendo se reinicia la
	 * reproduccion
	 */
	public void play ();

	/**
	 * Reproduce el medio syncrónicamente.
	 * 
	 * @throws InterruptedException
	 */
	public void syncPlay () throws InterruptedException;

	/**
	 * Pausa la reproduccion del medio.
	 */
	public void pause ();

	/**
	 * Detiene la reproduccion del medio y libera el audio si esta nuevamente es
	 * reanudada la reproduccion se hara desde el inicio.
	 */
	public void stop ();

	/**
	 * Destruccion del objeto
	 */
	public void dispose ();

	/**
	 * Define el volumen de reproduccion.
	 * 
	 * @param volume
	 *            Nivel de volumen a definir. Debe ser un valor entre
	 *            {@link #MIN_VOL} y {@link #MAX_VOL}
	 * @see #MIN_VOL
	 * @see #MAX_VOL
	 * @see #getVolume()
	 */
	public void setVolume (int volume);

	/**
	 * Obtiene el volumen de reproduccion.
	 * 
	 * @return El volumen de reproduccion.
	 * @see #MIN_VOL
	 * @see #MAX_VOL
	 * @see #setVolume(int)
	 */
	public int getVolume ();

	/**
	 * Estado actual
	 * 
	 * @return Uno de los valores posibles:
	 *         <ul>
	 *         <li>{@link #STATE_IDLE}</li>
	 *         <li>{@link #STATE_DISPOSED}</li>
	 *         <li>{@link #STATE_BUFFERING}</li>
	 *         <li>{@link #STATE_PREPARED}</li>
	 *         <li>{@link #STATE_PAUSED}</li>
	 *         <li>{@link #STATE_PLAYING}</li>
	 *         </ul>
	 */
	public int getState ();

	/**
	 * Nivel de smacenamiento temporal
	 * 
	 * @return El nivel de almacenamiento temporal
	 */
	public int getBufferingLevel ();

	/**
	 * <ul>
	 * <li>
	 * <code>true</code> Si el reproductor esta en el estado
	 * {@link #STATE_DISPOSED}</li>
	 * <li>
	 * <code>false</code> en cualquier otro caso</li>
	 * </ul>
	 * 
	 * @return Información del estado
	 */
	public boolean isDisposed ();

	/**
	 * <ul>
	 * <li>
	 * <code>true</code> Si el reproductor esta en el estado
	 * {@link #STATE_PLAYING}</li>
	 * <li>
	 * <code>false</code> en cualquier otro caso</li>
	 * </ul>
	 * 
	 * @return Información del estado
	 */
	public boolean isPlaying ();

	/**
	 * <ul>
	 * <li>
	 * <code>true</code> Si el reproductor está pausado.</li>
	 * <li>
	 * <code>false</code> en cualquier otro caso</li>
	 * </ul>
	 * 
	 * @return Información del estado
	 */
	public boolean isPaused ();

	/**
	 * <ul>
	 * <li>
	 * <code>true</code> Si el reproductor está detenido.</li>
	 * <li>
	 * <code>false</code> en cualquier otro caso</li>
	 * </ul>
	 * 
	 * @return Información del estado
	 */
	public boolean isStopped ();

	/**
	 * Sitúa el momento de reproducción en la posición especificada, si la
	 * duración del medio lo contempla.
	 * 
	 * @param position
	 *            Posición a definir.
	 * @see #getCurrentPosition()
	 * @see #getDuration()
	 */
	public void setPosition (int position);

	/**
	 * Momento de reproducción
	 * 
	 * @return El momento de reproducción actual en milisegundos.
	 * @see #setPosition(int)
	 * @see #getDuration()
	 */
	public int getCurrentPosition ();

	/**
	 * Duración del medio, si es posible conocerla. Ante la imposibilidad de
	 * conocer la duración del medio, es devuelto el valor <code>-1</code>
	 * 
	 * @return La duración en milisegundos del medio asignado.
	 * @see #setPosition(int)
	 * @see #getCurrentPosition()
	 */
	public int getDuration ();

	/**
	 * Definicion de la fuente de datos del medio a reproducir. Debe ser el valor
	 * <code>null</code> u otro objeto <code>URI</code>
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource (URI source);

	/**
	 * Definicion de la fuente de datos del medio a reproducir
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource (String source);

	/**
	 * Asignacion del objeto receptor de los mensajes de los eventos del player.
	 * 
	 * @param listener
	 */
	public void addPlayerListener (PlayerListener listener);

	/**
	 * Desasignacion del objeto receptor de los mensajes de los eventos del
	 * player.
	 * 
	 * @param listener
	 */
	public void removePlayerListener (PlayerListener listener);

	/**
	 * Desasignación de todos los receptores de eventos del player
	 */
	public void removePlayerListeners ();
}
