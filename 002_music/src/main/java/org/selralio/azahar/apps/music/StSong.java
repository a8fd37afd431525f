package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.audio.AudioAdapter;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.IAudioListener;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.models.states.AppStates;
import org.selralio.azahar.models.states.State;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * <b>Propiedades
 * </b> <table border="1" cellpadding="1" cellspacing="1" summary="Propiedades"> <tr> <td class="NavBarCell1">Propiedad</td> <td
 * class="NavBarCell1">Valor</td> <td class="NavBarCell1">Descripción</td> </tr> <tr> <td>song</td> <td></td> <td>Archivo a reproducir al
 * tocar el icono.</td> </tr> </table>
 * <p>
 *
 * Reproduce la canción o melodía asociada al icono o picto que se pulse. Al terminar la reproducción
 * se envía un mensaje a la aplicación.
 */
public class StSong extends State implements IDrawable, MouseListener {

    /**
     * Resolved once, when the class loads, and shared by every StSong instance.
     */
    private static final Picto PICTO_LISTENTO = PictoBase.getInstance().getPicto("escuchar sistema");
    private static final String ATT_SONG = "song";

    private final AudioPlayer player;
    /**
     * Every stop reaches onStop, whatever the finish flag says, so a natural end and an
     * interrupted one post the same message.
     */
    private final IAudioListener listener = new AudioAdapter() {

        @Override
        public void onStop(final boolean finish) {

            StSong.this.onStop();
        }
    };

    /**
     * @param app    Aplicación a la que pertenece el estado
     * @param prevSt Estado anterior
     * @param config Configuración del estado
     * @param data   Información a pasar al estado
     */
    public StSong(final AppStates app, final State prevSt, final Config config, final Object data) {

        super(app, prevSt, config, data);
        // This is the same singleton that AppMusic.finish stops.
        player = AudioPlayer.getInstance();
    }

    /**
     * @return Devuelve true si el estado es final
     */
    @Override
    public boolean isFinal() {

        return true;
    }

    /**
     * Procesa un mensaje recibido por el estado. En el caso de los mensajes de pausa (8) y reanudación (9) se pausa y se vuelve a
     * reanudar el audio respectivamente.
     *
     * @param msg Mensaje a procesar
     */
    @Override
    public void processMsg(final Message msg) {

        // Any type other than 3, 8 or 9 is ignored.
        switch (msg.getType()) {
            case 3:
                onMsgIconPushed(msg);
                break;
            case 8:
                player.pause();
                break;
            case 9:
                player.resume();
                break;
            default:
                break;
        }
    }//processMsg

    /**
     * Para el audio cuando se toca la pantalla
     *
     * @param event Evento generado en la pantalla
     */
    @Override
    public void onMouseEvent(final MouseEvent event) {

        // The event is not inspected; any event delivered to this listener stops playback.
        player.stop();
    }

    /**
     * Se inicializa el estado.
     *
     * @param panel    Panel donde se dibuja el icono
     * @param scrConfig Configuración de la pantalla
     */
    @Override
    public void initNewPanel(final Panel panel, final ScreenConfiguration scrConfig) {

        // A null layout keeps the icon's explicit size, which is set below to fill the panel.
        panel.setLayout(null);

        // Añadimos el icono del sistema para indicar que deje de escuchar
        Icon teacchICon = new Icon(panel, PICTO_LISTENTO);
        teacchICon.setVisible(false);
        // The previous step icon is removed first, so only this hidden icon is registered as the
        // step.
        app.removeStepTeacch();
        app.addStepTeacch(teacchICon, true);

        // Icono que ocupa todo el panel; al tocarlo se detiene el audio
        Icon icon = new Icon(panel, getIcon().getIconData());
        icon.setBackground(getIcon().getBackground());
        icon.setSize(panel.getSize());
        icon.addMouseListener(this);
        // The full-panel icon is stored as this state's data.
        setData(icon);

        // Reproducir cancion
        String song = getConfig().getValue(StSong.ATT_SONG);
        // When playback cannot start, onStop is called directly so the app still receives the end
        // message.
        if (!player.asyncPlay(Utils.DIR_MUSIC + song, listener)) {
            onStop();
        }

    }

    /**
     * No se hace nada.
     *
     * @param panel    Panel donde se dibuja la imagen
     * @param scrConfig Configuración de la pantalla
     */
    @Override
    public void updatePanel(final Panel panel, final ScreenConfiguration scrConfig) {

        // No se hace nada
    }//updatePanel

    /**
     * No se hace nada.
     */
    @Override
    public void destroyPanel(final Panel panel, final ScreenConfiguration scrConfig) {

        // No se hace nada
    }//destroyPanel

    /**
     * Reenvía el mensaje a la aplicación como mensaje de volver atrás (4).
     */
    private void onMsgIconPushed(final Message msg) {

        Log.logDebug("volver atras");
        // The received message is changed in place and sent back, keeping its other fields.
        msg.setType(4);
        app.putMessage(msg);
    }//onMsgIconPushed

    /**
     * Finalización de la canción
     */
    final void onStop() {

        Log.logInfo("Final de la reproduccion.");
        // The app's own name is used as both sender and receiver.
        app.putMessage(new Message(app.getName(), app.getName(), 5, 3, null));


    }
}//StSong
