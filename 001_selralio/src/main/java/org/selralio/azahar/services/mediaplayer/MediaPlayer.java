package org.selralio.azahar.services.mediaplayer;

import java.net.URI;

import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.services.IService;

/**
 * Contrato de creacion de {@link Player reproductores de medios}
 * 
 * 
 */
public interface MediaPlayer extends IService {

	/**
	 * Creacion de un reproductor de vídeo dedicado a un panel de vídeo y asignado
	 * a un fichero
	 * 
	 * @param source
	 *          URI del fichero de vídeo a reproducir
	 * @param videoPanel
	 *          Panel de vídeo contenido
	 * @return El reproductor de vídeo correspondiente
	 * @see Player#setSource(URI)
	 */
	public Player createPlayer (URI source, Panel videoPanel);

	/**
	 * Creacion de un reproductor de audio
	 * 
	 * @param source
	 *          URI del fichero de audio a reproducir
	 * @return El reproductor correspondiente
	 */
	public Player createPlayer (URI source);

	/**
	 * Creacion de un reproductor de vídeo dedicado a un panel de vídeo. Es
	 * definida su fuente de vídeo posteriormente a partir de
	 * {@link Player#setSource(URI)}
	 * 
	 * @param videoPanel
	 *          Panel de vídeo contenido
	 * @return El reproductor de vídeo correspondiente
	 * @see Player#setSource(URI)
	 */
	public Player createPlayer (Panel videoPanel);
}
