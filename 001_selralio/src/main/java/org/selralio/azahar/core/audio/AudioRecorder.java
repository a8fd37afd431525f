package org.selralio.azahar.core.audio;

import java.io.File;

/**
 * Permite la grabación de archivos de audio.
 * La gestión de la fuente de audio se delega a mecanismos internos de la
 * plataforma.
 */
public interface AudioRecorder {

    /**
     * Inicializa la grabación de audio hacia un archivo.
     *
     * @param file es el archivo destino de la grabación.
     * @return true si la grabación se inició con éxito.
     */
    public boolean startRecording(File file);

    /**
     * Detiene la grabación de un archivo de audio si se encuentra en en
     * ejecución.
     *
     * @return true si la operación fue exitosa.
     */
    public boolean stopRecording();

    /**
     * Libera todos los recursos utilizados por el grabador.
     * Deshabilita el uso posterior del grabador.
     */
    public void dispose();
}
