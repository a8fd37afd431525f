package org.selralio.azahar.apps.tictac;

import java.io.File;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.PlayerList;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.ui.component.IClockListener;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.ParamFactory;
import org.selralio.azahar.tutor.ParamGroup;
import org.selralio.azahar.tutor.RadioGroup;
import org.selralio.azahar.tutor.TutorMode;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Clase base para estrategias de tipo de reloj para Tic-tac.
 */
 abstract class StClock extends State implements IClockListener, IDrawable, MouseListener, TutorMode {
    /** Nombre del parámetro de duración en {@link Config}. */
    static final String DURATION = "duration";

    /** Nombre del parámetro mtu en {@link Config}. */
    static final String MTU = "mtu";

    /** Nombre del parámetro de si se activa el botón de rush. */
    static final String RUSH = "rush";
    
    /** Nombre del parámetro de si se activa el botón de extend. */
    static final String EXTEND = "extend";
    
    /** Nombre del parámetro de la imagen del botón de rush. */
    static final String ICONRUSH = "iconrush";
    
    /** Nombre del parámetro de la imagen del botón de extend. */
    static final String ICONEXTEND = "iconextend";

    /** Parámetro de la imagen. */
    static final String IMAGE = "image";
    
    /** Clave del título de este estado en el modo tutor. */
    static final String TUTOR_MODE_TITLE = "tutor_mode_title_tictac";
    
    /** Parámetro del audio que suena durante el Tic-tac. */
    static final String AUDIO_TICTAC = "audiotictac";
    
    /** Parámetro del audio que suena cuando se acaba el Tic-tac. */
    static final String AUDIO_TICTAC_FINISH = "audiotictacfinish";
    
    
    /** Clock to be used in this state. */
     Clock clock;
    
    
    /** Icon for the rush action. */
     Icon rush;
    
    /** Icon for the extend action. */
     Icon extend;
    
    /**
     * Set by message type 8 and cleared by 9; clockFinished waits on the clock while it holds.
     */
    private volatile boolean paused = false;
    
    private RadioGroup radioGroup;
    
    private PlayerList playerList;
    
    /**
     * Constructor.
     */
    StClock(Application parent, Config config) {
        super(parent, config);
    }

    /** {@inheritDoc} */
    public final boolean isFinal() {
        return true;
    }

    /** {@inheritDoc} */
    public final void processMsg(Message m) {
        // Type 8 only pauses; 9 resumes, wakes one thread waiting on the clock and stops the
        // audio; 15 only stops the audio; other types are ignored.
        switch (m.getType()) {
        case 8:
            paused = true;
            return;
        case 9:
            synchronized (clock) {
                paused = false;
                clock.notify();
            }
            break;
        case 15:
            break;
        default:
            return;
        }
        playerList.stop();
    }

    /** {@inheritDoc} */
    public final void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        panel.setBorderSize(scrConfig.getDefaultGradientSize());
        boolean rushOption = getConfig().getBoolValue(RUSH, false);
        boolean extendOption = getConfig().getBoolValue(EXTEND, false);
        PictoBase pictobase = PictoBase.getInstance();
        playerList = new PlayerList(AudioPlayer.getInstance());
        // The tic-tac audio loops until stopped; an empty value adds no file.
        playerList.setLoopMode(true);
        playerList.setReapeatMode(true); 
        String audio = getConfig().getValue(AUDIO_TICTAC);
        if(!audio.equals("")){
            playerList.addFile(new File(Utils.DIR_AUDIO_TICTAC,getConfig().getValue(AUDIO_TICTAC)));
        }
        
        // rush and extend stay null when their option is off; onMouseEvent still works since
        // equals(null) is false.
        if (rushOption) {
            Picto picto = pictobase.getPicto(getConfig().getValue(ICONRUSH));
            rush = new Icon(panel, picto);
            rush.addMouseListener(this);
        }
        if (extendOption) {
            Picto picto = pictobase.getPicto(getConfig().getValue(ICONEXTEND));
            extend = new Icon(panel, picto);
            extend.addMouseListener(this);
        }
        // Icons exist before createClock and createLayout run, and the clock starts only after
        // layout.
        clock = createClock(panel, getConfig());
        panel.setLayout(createLayout());
        panel.layout();
        clock.start(this);
        playerList.play();
    }

    /** {@inheritDoc} */
    public final void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    /** {@inheritDoc} */
    public final void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    /** {@inheritDoc} */
    public final void onMouseEvent(MouseEvent evt) {
        Log.logDebug(new StringBuffer("pulsado ").append(evt.component).toString());
        if (evt.component.equals(rush)) {
            clock.rush();
        } else if (evt.component.equals(extend)) {
            clock.extend();
        }
    }

    /** {@inheritDoc} */
    public final void clockFinished() {
        // Stops the looping audio, then waits out any pause; the loop rechecks paused after every
        // wake-up.
        String audioConfig = getConfig().getValue(AUDIO_TICTAC_FINISH);
        playerList.stop();
        // Wait while the clock is paused.
        while (paused) {
            try {
                synchronized (clock) {
                    if (paused) clock.wait();
                }
            } catch (InterruptedException ex) {
                Log.logThrowable(ex);
            }
        }

        try {
            synchronized (clock) {
                // Without a finish audio the state lingers 5000 ms, cut short by any notify on the
                // clock; otherwise syncPlay plays the file while the lock is held.
                playerList.setLoopMode(false);
                playerList.setReapeatMode(false); 
                if(audioConfig.equals("")){
                    clock.wait(5000);
                } else {
                    File file=new File(Utils.DIR_AUDIO_TICTAC_FINISH,getConfig().getValue(AUDIO_TICTAC_FINISH));
                    AudioPlayer.getInstance().syncPlay(file.getAbsolutePath());
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A pause during the finish sound or wait delays leaving until resumed.
        while (paused) {
            try {
                synchronized (clock) {
                    if (paused) clock.wait();
                }
            } catch (InterruptedException ex) {
                Log.logThrowable(ex);
            }
        }
        playerList.stop();
        // Message 4 is posted only after any pause ends and the audio is stopped.
        postMsgToApp(4);
    }

    /** {@inheritDoc} */
    public String getTitleTutorMode() {
        return TUTOR_MODE_TITLE;
    }

    /** {@inheritDoc} */
    public void createOptions(ParamFactory paramFactory, ParamGroup root) {
        // The clock stays paused while options are shown; applyChanges and cancelChanges resume
        // it.
        clock.pause();
        ParamGroup pGroup = paramFactory.createParamGroup(root, null, 3);
        String[] itemsLabel = getTutorModeTextOptions();
        String[] items = getTutorModeValueOptions();
        radioGroup = paramFactory.createRadioGroup(pGroup, itemsLabel, items);
    }

    /** {@inheritDoc} */
    public void applyChanges(boolean save) {
        String value = radioGroup.getSelectedValue();
        // Values are a sign then milliseconds: "-300000" gives op "-" and rush(300000); any other
        // sign extends.
        String op = value.substring(0, 1);
        value = value.substring(1, value.length());
        long time = Long.parseLong(value);
        Log.logDebug(new StringBuffer("time remaining ").append(clock.getTimeRemaining()).append(op).append(time).toString());
        if (op.equals("-")) {
            clock.rush(time);
        } else {
            clock.extend(time);
        }
        Log.logDebug(new StringBuffer(" mtu ").append(clock.getMTU()).append(" time remaining ").append(clock.getTimeRemaining()).toString());
        clock.resume();
        // Wakes one thread waiting on the clock after resuming.
        synchronized (clock) {
            clock.notify();
        }
    }

    /** {@inheritDoc} */
    public void cancelChanges() {
        clock.resume();
        synchronized (clock) {
            clock.notify();
        }
    }

     /**
     * Method that creates the clock.
     * 
     * @param parent
     *            the panel in which the clock will be created.
     * @param config
     *            the config that contains the clock parameters.
     * @return the clock.
     */
    protected abstract Clock createClock(Panel parent, Config config);

    /**
     * Method that creates the layout to be set for the panel.
     * 
     * @return the layout.
     */
    protected abstract Layout createLayout();

    /**
     * Devuelve las opciones en formato de texto para los parámetros de tutor
     * mode.
     *  
     */
     String[] getTutorModeTextOptions() {
        // Labels match getTutorModeValueOptions by index; 60000 ms is the one minute of "-1_min".
        String[] itemsLabel = { "-1_min", "-5_min","-10_min",
                                                                    "+1_min","+5_min","+10_min" };
        return itemsLabel;
    }
    
    /**
     * Devuelve las opciones en formato de valor para los parámetros de tutor
     * mode.
     *  
     */
     String[] getTutorModeValueOptions() {
         String[] items = {"-60000","-300000","-600000",
                 "+60000","+300000","+600000"};
         return items;
    }
    
    
}
