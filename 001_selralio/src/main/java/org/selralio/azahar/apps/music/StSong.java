/*
 * Screen state that shows its pictogram across the whole panel and plays one song, named by the
 * configuration's song value, from the music directory. Building the panel replaces the
 * application's step with one that points back to this state, then starts playback. SongListener
 * attaches this state as the icon's mouse listener when audio starts and detaches it on an
 * unfinished stop. A click, a finished song or a failed start all post message 3 to the
 * application.
 */
package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioAdapter;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StSong extends State implements IDrawable, MouseListener
{

    /// Constantes
    private static final Picto PICTO_LISTENTO = PictoBase.getInstance().getPicto("escuchar sistema");

    private static final String ATT_SONG = "song";

    /// Datos
    private final AudioPlayer player = AudioPlayer.getInstance();

    /**
     * Set in initNewPanel and read by SongListener, which adds this state to it as a mouse
     * listener and removes it again.
     */
    private Icon songIcon;

    /** Crea el estado. */
    public StSong(Application app, Config config)
    {
        super(app, config);
    }

    /** @see State#isFinal() */
    public boolean isFinal()
    {
        return true;
    }

    /** @see State#processMsg(Message) */
    public void processMsg(Message msg)
    {
        // Types 8 and 15 share the stop branch, type 9 starts playback again, and other types are
        // ignored.
        switch(msg.getType())
        {
            case 3:
                onMsgIconPushed(msg);
                break;
            case 8:
            case 15:
                player.stop();
                break;
            case 9:
                playSong();
                break;
        }
    }

    /** @see MouseListener#onMouseEvent(MouseEvent) */
    public void onMouseEvent(MouseEvent event)
    {
        // Reached only after audio has started, because the listener is attached in onStart; it
        // stops the player and then reports the end the same way a finished song does.
        player.stop();
        onStop();
    }

    /** @see IDrawable#initNewPanel(Panel, ScreenConfiguration) */
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig)
    {
        panel.setLayout(null);
        getApplication().removeStepTeacch();
        getApplication().addStepTeacch(PICTO_LISTENTO, true, this);
        // The icon is sized to the whole panel, and with the null layout this makes the whole
        // panel clickable.
        songIcon = new Icon(panel, getPicto());
        songIcon.setSize(panel.getSize());
        playSong();
    }

    /** @see IDrawable#updatePanel(Panel, ScreenConfiguration) */
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig)
    {
    }

    /** @see IDrawable#destroyPanel(Panel, ScreenConfiguration) */
    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig)
    {
    }

    private void onMsgIconPushed(Message msg)
    {
        Log.logDebug("volver atras");
        postMsgToApp(4);
    }

    private void onStop()
    {
        Log.logInfo("Final de la reproduccion.");
        postMsgToApp(3);
    }

    private void playSong()
    {
        // Each start waits 250 ms. An interrupt is swallowed, so playback simply starts sooner.
        try { Thread.sleep(250); } catch(InterruptedException ex) { }
        final String song = getConfig().getValue(ATT_SONG);
        // The path is DIR_MUSIC with the configured name appended directly. A false return is
        // logged and ends the state as if the song had finished.
        if(!player.asyncPlay(Utils.DIR_MUSIC+song, new SongListener(this)))
        {
            Log.logError("Error: no se puede reproducir '"+song+"'");
            onStop();
        }
    }

    /// Clases privadas

    private static class SongListener extends AudioAdapter
    {
        final StSong owner;

        private SongListener(StSong owner)
        {
            this.owner = owner;
        }

        public void onStart()
        {
            // Clicks are accepted only once playback has actually begun.
            owner.songIcon.addMouseListener(owner);
        }

        public void onStop(boolean finished)
        {
            // Only a finished song posts the end message. A stop that did not finish just detaches
            // the click handler.
            if(finished)
            {
                owner.onStop();
            }
            else
            {
                owner.songIcon.removeMouseListener(owner);
            }
        }
    }

}
