package org.selralio.azahar.services.mediaplayer.wmp;

/**
 * Listener para recibir eventos
 * basados en los eventos del SDK de Windows Media Player.
 *
 */
interface WMPListener
{
	/*
	 *	Estados de apertura (openStateChange)
	 */
	int WMPOS_UNDEFINED = 0;				// Undefined
	/**
	 * Each value has to match the number the native side passes to openStateChange, so none of
	 * these may be renumbered. Zero stands for an undefined state.
	 */
	int WMPOS_PLAYLISTCHANGING = 1;			// Cambiando lista de reproduccion
	int WMPOS_PLAYLISTLOCATING = 2;			// Localizando lista de reproduccion
	int WMPOS_PLAYLISTCONNECTING = 3;		// Conectando con lista de reproduccion
	int WMPOS_PLAYLISTLOADING = 4;			// Cargando lista de reproduccion
	int WMPOS_PLAYLISTOPENING = 5;			// Abriendo lista de reproduccion
	int WMPOS_PLAYLISTOPENNOMEDIA = 6;		// Lista de reproduccion abierta sin media
	int WMPOS_PLAYLISTCHANGED = 7;			// Lista de repr. cambiada
	int WMPOS_MEDIACHANGING = 8;			// Cambiando media
	int WMPOS_MEDIALOCATING = 9;			// Localizando media
	int WMPOS_MEDIACONNECTING = 10;			// Conectando media
	int WMPOS_MEDIALOADING = 11;			// Cargando media
	int WMPOS_MEDIAOPENING = 12;			// Abriendo media
	int WMPOS_MEDIAOPEN = 13;				// Media abierto
	int WMPOS_BEGINCODECACQUISITION = 14;	// Iniciando adquisicion de codec
	int WMPOS_ENDCODECACQUISITION = 15;		// Adquisicion de codec finalizada
	int WMPOS_BEGINLICENSEACQUISITION = 16;	// Iniciando adquisicion de licencia
	int WMPOS_ENDLICENSEACQUISITION = 17;	// Adquisicion de licencia finalizada
	int WMPOS_BEGININDIVIDUALIZATION = 18;	// Iniciando individualizacion
	int WMPOS_ENDINDIVIDUALIZATION = 19;	// Individualizacion finalizada
	int WMPOS_MEDIAWAITING = 20;			// Media en espera
	int WMPOS_OPENINGUNKNOWNURL = 21;		// Abriendo URL desconocida

	/*
	 *	Estados de reproduccion (playStateChange)
	 */
	int WMPPS_UNDEFINED = 0;		// Undefined
	/**
	 * These are the values passed to playStateChange. WMPVideoPlayer.playStateChange maps them to
	 * its own state codes, so a renumbering here silently changes that mapping.
	 */
	int WMPPS_STOPPED = 1;			// Stopped
	int WMPPS_PAUSED = 2;			// Paused
	int WMPPS_PLAYING = 3;			// Playing
	int WMPPS_SCANFORWARD = 4;		// ScanForward
	int WMPPS_SCANREVERSE = 5;		// ScanReverse
	int WMPPS_BUFFERING = 6;		// Buffering
	int WMPPS_WAITING = 7;			// Waiting
	int WMPPS_MEDIAENDED = 8;		// Media ended
	int WMPPS_TRANSITIONING = 9;	// Transitioning
	int WMPPS_READY = 10;			// Ready
	int WMPPS_RECONNECTING = 11;	// Reconnecting
	/**
	 * Acts as an upper bound. No callback in this class is dispatched for it.
	 */
	int WMPPS_LAST = 12;			// Last

	/**
	 * The native player calls these callbacks, so their signatures must stay as they are.
	 */
	void error();

	void openStateChange(int NewState);

	void playStateChange(int NewState);

	void statusChange();

	void buffering(boolean Start);

	/**
	 * Hands over a native value as a long, to be used only with the native side.
	 */
	void mediaError(long pMediaObject);

	void currentItemChange(long pdispMedia);

	void currentMediaItemAvailable(String bstrItemName);

	void mediaChange(long Item);

	void keyDown(short nKeyCode, short nShiftState);

	void keyPress(short nKeyAscii);

	void keyUp(short nKeyCode, short nShiftState);

	void mouseDown(short nButton, short nShiftState, int xPos, int yPos);

	void mouseUp(short nButton, short nShiftState, int xPos, int yPos);

	void doubleClick(short nButton, short nShiftState, int xPos, int yPos);

	void mouseMove(short nButton, short nShiftState, int xPos, int yPos);

	void click(short nButton, short nShiftState, int xPos, int yPos);
}
