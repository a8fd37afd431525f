package org.selralio.azahar.services.log;

/**
 * Entorno de ejecucion de registro de actividad
 * 
 */
public interface Log {

	/**
	 * Escribe un mensaje de depuracion. El mensaje solo es escrito por consola
	 * si esta activada la opcion de mostrar mensajes de depuracion
	 * 
	 * @param message
	 *            El mensaje a escribir
	 */
	public void logDebug (String message);

	/**
	 * Escribe un mensaje de error. El mensaje solo es escrito por consola si
	 * esta activada la opcion de mostrar mensajes de error
	 * 
	 * @param error
	 *            El mensaje a escribir
	 */
	public void logError (String error);

	/**
	 * Escribe un mensaje de informacion. El mensaje solo es escrito por consola
	 * si esta activada la opcion de mostrar mensajes de informacion.
	 * 
	 * @param message
	 *            El mensaje a escribir
	 */
	public void logInfo (String message);

	/**
	 * Escribe un mensaje de error correspondiente a una excepcion o error. El
	 * mensaje solo es escrito por consola si esta activada la opcion de mostrar
	 * mensajes de error.
	 * 
	 * @param throwable
	 *            El mensaje a escribir
	 */
	public void logThrowable (Throwable throwable);
}
