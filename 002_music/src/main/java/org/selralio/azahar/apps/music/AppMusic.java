package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.models.states.AppStates;

/**
 * Aplicación de música.
 * <p>
 * <b>Estados de la Aplicación</b><br><br>
 * <table border="1" cellpadding="1" cellspacing="1" summary="Estados de la aplicación"> <tr> <td
 * class="NavBarCell1">Clase</td> <td class="NavBarCell1">Rol</td> <td
 * class="NavBarCell1">Descripción</td> </tr> <tr> <td>StMenuMusic.class</td> <td>INTERMEDIO</td>
 * <td>Menú de la aplicación.</td> </tr>
 * <tr>
 * <td>StMenuSinger.class</td> <td>INTERMEDIO</td> <td>Menú de la aplicación.</td> </tr> <tr>
 * <td>StSong.class</td> <td>FINAL</td> <td>Muestra la imagen asociada al pictograma y reproduce la
 * canción o melodía asociada.</td> </tr> </table>
 */
public class AppMusic extends AppStates {



    /**
     * Finaliza el AppMusic deteniendo el audio.
     */
    @Override
    protected void finish() {

        // The audio player is a shared singleton that StSong plays on asynchronously, so stopping
        // it here keeps a song from playing after the app ends.
        AudioPlayer.getInstance().stop();
    }

}// AppMusic
