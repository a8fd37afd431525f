package org.selralio.azahar.apps.radio;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.IAudioListener;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Final state that plays the configured stream; clicking the icon or the guard timeout leaves it.
 */
public class StRadio extends org.selralio.azahar.core.State implements IDrawable, MouseListener,
                                              IAudioListener
{
    private final static String PICTO_LISTENTO = "escuchar sistema";
    private static final String ATT_RADIO_URL = "radiourl";
    /**
     * Shared player instance, so stop() here stops it for everyone.
     */
    private final AudioPlayer player = AudioPlayer.getInstance();
    private Icon icon;
    /**
     * Volatile because GuardThread reads it from another thread.
     */
    private volatile boolean isPlaying;

    public StRadio(Application app, Config conf)
    {
        super(app, conf);
    }

    /**
     * Este estado es un estado final. Lo usamos como contenedor para la radio.
     * @return se devuelve true indicando que es un estado final.
     */
    @Override
    public boolean isFinal()
    {
        return true;
    }

    @Override
    public void processMsg(Message msg)
    {
        switch (msg.getType())
        {
            case 3:
                onMsgIconPushed(msg);
                break;

            case 9:
                playRadio();
                break;

            case 8:
            case 15:
                // Both types detach the icon listener and stop playback.
                icon.removeMouseListener(this);
                player.stop();
                break;
        }
    }

    @Override
    public void onMouseEvent(MouseEvent event)
    {
        // Any mouse event on the icon stops playback and leaves.
        player.stop();
        exitRadio();
    }

    @Override
    public void initNewPanel(Panel panel, ScreenConfiguration sConf)
    {

        // Sin gestor de disposición: los componentes se colocan a mano.
        panel.setLayout(null);

        /* aceso a uno conjunto de pictos que usamos regularmente en la aplicación.*/
        PictoBase base = PictoBase.getInstance();
        Picto pictoListen = base.getPicto(PICTO_LISTENTO);

        // Cabecera de teacch.
        getApplication().removeStepTeacch();
        // The previous step is removed first so this one replaces it.
        getApplication().addStepTeacch(pictoListen, true, this);

        /* Lo ultimo es crear el icon. Lo pintamos a la totalidad del panel. */
        icon = new Icon(panel, getPicto());

        // The icon covers the whole panel, so a click anywhere reaches onMouseEvent.
        icon.setSize(panel.getSize());

        // Playback is requested before the guard starts, so the wait counts from the request.
        playRadio();

        // Comprobacion de inicio de la radio.
        Thread guardThread = new GuardThread(this);
        // Daemon, so a pending guard never keeps the JVM alive.
        guardThread.setDaemon(true);
        guardThread.start();
    }

    @Override
    public void updatePanel(Panel p, ScreenConfiguration sConf)
    {
    }

    @Override
    public void destroyPanel(Panel p, ScreenConfiguration sConf)
    {
        // Vaciamos los objetos de forma que el Garbage Collector los libere
        icon = null;
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onStart()
    {
        icon.addMouseListener(this);
        isPlaying = true;
    }

    @Override
    public void onStop(boolean goingToFinish)
    {

    }

    private void onMsgIconPushed(Message msg)
    {
        Log.logDebug("volver atras");
        // pulsar sobre el handle equivale a boton de atrás.
        // convertimos el mensaje en un mensaje de volver atrás.
        msg.setType(4);
        getApplication().putMessage(msg);
    }

    /**
     * Reproducimos la emisora de radio de forma asíncrona. Si no hay URL
     * configurada o no se puede iniciar la reproducción, salimos.
     */
    private void playRadio()
    {
        String radioURL = getConfig().getValue(ATT_RADIO_URL);
        // Short-circuit: asyncPlay is only called for a non-empty URL.
        if((radioURL == null) || (radioURL.length() == 0)
           || !player.asyncPlay(radioURL, this))
        {
            exitRadio();
        }
    }

    /**
     * Enviamos un mensaje al padre indicando que debemos salir.
     */
    private void exitRadio()
    {
        postMsgToApp(3);
    }


    /**
     * Clase auxiliar para comprobar si se ha reproducido el stream de la radio.
     * Espera durante el tiempo indicado, y en caso de no haber recibido ningún
     * aviso de que el stream se inició, devolvemos un mensaje indicando que
     * debemos salir.
     */
    private static class GuardThread extends Thread
    {
        final StRadio radio;
        private final static String THREAD_NAME = "Guard";
        /**
         * 10 * 1000 = 10000 ms.
         */
        private final static int GUARD_TIME = 10 * 1000; //10 segundos

        private GuardThread(StRadio radio)
        {
            this.radio = radio;
        }

        @Override
        public void run()
        {
            this.setName(THREAD_NAME);
            try
            {
                // An interruption is ignored; the check below then runs early.
                sleep(GUARD_TIME);
            }
            catch (InterruptedException e)
            {
                // No debería darse el caso.
            }
            // Only onStart sets the flag; still false after the wait means exit.
            if(!radio.isPlaying)
            {
                radio.exitRadio();
            }
        }
    }

}
