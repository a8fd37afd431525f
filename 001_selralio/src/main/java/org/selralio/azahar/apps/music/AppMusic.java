/*
 * Application whose finish step stops the shared audio player, ending any playback still running.
 */
package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.audio.AudioPlayer;

public class AppMusic extends Application
{


    protected void finish()
    {
        AudioPlayer.getInstance().stop();
    }

}
