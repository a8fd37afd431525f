/*
 * Plays one video file from Utils.DIR_VIDEO with an optional progress bar and optional
 * pause/play/stop buttons, switched on by boolean config keys. initNewPanel builds the child
 * panels, lays them out with VideoPlayerLayout, gets a Player from the MediaPlayer service and
 * sets its source. From then on the player's state callbacks drive onPlayerStateChange, which
 * toggles buttons, starts or cancels the progress timer, and on state 0 disposes the player and
 * posts message 4. Messages 8 and 9 pause and later resume playback, and message 15 cancels the
 * timer and disposes the player.
 */
package org.selralio.azahar.apps.video;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.selralio.azahar.apps.video.ui.ProgressBar;
import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.GridCenterLayout;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.mediaplayer.MediaPlayer;
import org.selralio.azahar.services.mediaplayer.Player;
import org.selralio.azahar.services.mediaplayer.PlayerListener;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;
import org.eclipse.swt.widgets.Display;

public class VideoPlayerState extends State implements IDrawable {
        
    private static final PictoBase PICTOBASE = PictoBase.getInstance();
    private static final Picto PAUSE = PICTOBASE.getPicto("pausar sistema");
    private static final Picto PLAY = PICTOBASE.getPicto("play sistema");
    private static final Picto STOP = PICTOBASE.getPicto("stop sistema");
       
    private Player player;
    private Panel videoPanel;
    private Icon pause, play, stop;
    private ProgressBar progressBar;
    /**
     * Created each time the player enters state 4; it stays null until then, hence the null checks
     * before cancel.
     */
    private Timer timer;
    /**
     * Snapshot taken on message 8 and read on message 9.
     */
    private PlayerState playerState;
    /**
     * Created once and reused, so the remove-then-add in state 4 keeps at most one registration on
     * videoPanel.
     */
    private MouseListener finalizer;
    static Class mediaPlayerClass;
    
    public VideoPlayerState(Application app, Config config) {
        super(app, config);
    }
    
    public boolean isFinal() {
        return true;
    }
    
    public void processMsg(Message msg) {
        switch (msg.getType()) {
            case 8: {                
                // The state is captured before pausing so message 9 can tell whether playback was
                // running; message 9 needs an earlier 8, or playerState is null.
                playerState = new PlayerState(player.getState());
                player.pause();
                break;
            }
            case 9: {                
                playerState.restore();
                break;
            }
            case 15: {
                if (useProgressBar() && timer != null) {
                    timer.cancel();
                }
                player.removePlayerListeners();
                player.dispose();
                break;
            }
        }
    }
    
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        videoPanel = new Panel(panel);
        if (useProgressBar()) {
            // Stays null when disabled; VideoPlayerLayout then gives it zero size.
            progressBar = new ProgressBar(panel);
        }
        Panel buttonPanel = null;
        if (useButtons()) {
            buttonPanel = new Panel(panel);
            buttonPanel.setLayout(new GridCenterLayout(1,3,1));
            Point pictoSize = scrConfig.getDefaultIconSize();
            
            // Each button starts disabled and greyed via createButton, and only player state
            // changes enable it. The click sets a frame, which the state-3 or state-4 handler
            // clears after 500 ms.
            pause = createButton(buttonPanel, PAUSE,
                new MouseListener() {
                    public void onMouseEvent(MouseEvent event) {
                        pause.setFrame(true);
                        player.pause();
                    }
                });
            pause.setLayoutData(new GridCenterData(pictoSize.x, pictoSize.y));
                        
            play = createButton(buttonPanel, PLAY,
                new MouseListener() {
                    public void onMouseEvent(MouseEvent event) {
                        play.setFrame(true);
                        player.play();
                    }
                });
            play.setLayoutData(new GridCenterData(pictoSize.x, pictoSize.y));
            
            stop = createButton(buttonPanel, STOP,
                new MouseListener() {
                    public void onMouseEvent(MouseEvent event) {
                        stop.setFrame(true);
                        player.stop();
                    }
                });
            stop.setLayoutData(new GridCenterData(pictoSize.x, pictoSize.y));
        }
        // buttonPanel and progressBar may be null here; the layout handles both.
        panel.setLayout(new VideoPlayerLayout(videoPanel, progressBar, buttonPanel, scrConfig));
        panel.layout();
        File file = new File(Utils.DIR_VIDEO, getConfig().getValue(VideoApplication.ATT_FILE));
        IApplicationContext context = getApplication().getContext();
        Class c = mediaPlayerClass;
        if (c == null) {
            try {
                c = Class.forName("org.selralio.azahar.services.mediaplayer.MediaPlayer");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            mediaPlayerClass = c;
        }
        MediaPlayer mediaPlayer = (MediaPlayer)context.getService(c.getName());
        // The player renders into videoPanel, which takes the height left over after the bar and
        // buttons.
        player = mediaPlayer.createPlayer(videoPanel);
        player.addPlayerListener(new PlayerListener() {
            public void onStateChange(int newState, int oldState) {
                onPlayerStateChange(newState, oldState);
            }
        });
        // The source is set last, after the listener is registered, so state changes it triggers
        // reach onPlayerStateChange.
        player.setSource(file.getAbsolutePath());
    }
        
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        // Do nothing
    }
    
    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        // Do nothing
    }
    
    private Icon createButton(Panel parent, Picto picto, MouseListener listener) {
        Icon icon = new Icon(parent, picto);
        activeButton(icon, false);
        icon.addMouseListener(listener);
        return icon;
    }
    
    /**
     * Enabled and greyed are always set as opposites.
     */
    private void activeButton(Icon button, boolean active) {
        button.setEnabled(active);
        button.setGreyed(!active);
    }
    
    private void onPlayerStateChange(int newState, int oldState) {
        switch (newState) {
            case 0: {
                endPlayerState();
                break;
            }
            // With buttons, only play is enabled and the user starts playback; without buttons,
            // playback starts at once.
            case 2: {
                if (useButtons()) {
                    activeButton(play, true);
                } else {
                    player.play();
                }
                break;
            }
            // Greys pause and enables play, then sleeps 500 ms on the calling thread before
            // clearing the pause button's frame.
            case 3: {
                if (useButtons()) {
                    activeButton(pause, false);
                    activeButton(play, true);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {/*ignore*/}
                    pause.setFrame(false);
                }
                if (useProgressBar() && timer != null) {
                    timer.cancel();
                }
                break;
            }
            // Enables pause and stop and greys play; without buttons, tapping the video instead
            // stops the player.
            case 4: {
                if (useButtons()) {
                    activeButton(pause, true);
                    activeButton(play, false);
                    activeButton(stop, true);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {/*ignore*/}
                    play.setFrame(false);
                } else {
                    if (finalizer == null) {
                        finalizer = new MouseListener() {
                            public void onMouseEvent(MouseEvent event) {
                                player.stop();
                            }
                        };
                    }
                    // Removing first stops a repeated entry into state 4 from adding the same
                    // listener twice.
                    videoPanel.removeMouseListener(finalizer);
                    videoPanel.addMouseListener(finalizer);
                }
                if (useProgressBar()) {
                    timer = new Timer();
                    // Updates start at once and repeat every 250 ms on the timer's own thread.
                    timer.schedule(new ProgressBarUpdater(player, progressBar), 0, 250);
                }
                break;
            }
        }
    }
    
    private void endPlayerState() {
        // The cleanup runs on the SWT display thread 500 ms later; it cancels the timer, disposes
        // the player and posts message 4.
        Display.getDefault().timerExec(500, new Runnable() {
            public void run() {
                if (useProgressBar() && timer != null) {
                    timer.cancel();
                }
                player.dispose();
                postMsgToApp(4);
            }
        });
    }
    
    private boolean useProgressBar() {
        return getConfig().getBoolValue("useProgressBar");
    }
    
    private boolean useButtons() {
        return getConfig().getBoolValue("useButtons");
    }
    
    private class PlayerState {
        
        private final int playerState;
        
        public PlayerState(int playerState) {
            this.playerState = playerState;
        }
        
        public void restore() {
            // Playback resumes only if the snapshot was state 4; any other saved state leaves the
            // player paused.
            if (playerState == 4) {
                player.play();
            }
        }
    }
    
    private static class VideoPlayerLayout implements Layout {
        
        private final Panel videoPanel;
        private final ProgressBar progressBar;
        private final Panel buttonPanel;
        private final ScreenConfiguration screenContext;
        
        public VideoPlayerLayout(Panel videoPanel, ProgressBar progressBar, Panel buttonPanel, ScreenConfiguration screenContext) {
            this.videoPanel = videoPanel;
            this.progressBar = progressBar;
            this.buttonPanel = buttonPanel;
            this.screenContext = screenContext;
        }
        
        /**
         * A non-negative hint overrides the computed dimension; negative hints keep the computed
         * values.
         */
        public Point computeSize(Panel panel, int widthHint, int heightHint) {
            Point size = layout(panel, false, widthHint, heightHint);
            if (widthHint >= 0) {
                size.x = widthHint;
            }
            if (heightHint >= 0) {
                size.y = heightHint;
            }
            return size;
        }
        
        public void layout(Panel panel) {
            Point size = panel.getSize();
            layout(panel, true, size.x, size.y);
        }
        
        /**
         * Stacks the parts top to bottom: video, then progress bar, then buttons. The bar's height
         * hint is max(iconHeight/10, 8), e.g. 8 for 48-pixel icons. With height 480, buttons 60
         * and bar 12, the video gets 0–408, the bar starts at 408 and the buttons at 420.
         */
        private Point layout(Panel panel, boolean move, int width, int height) {
            Point pictoSize = screenContext.getDefaultIconSize();
            Point progressBarSize = (progressBar != null)
                ? progressBar.computeSize(width, Math.max(pictoSize.y / 10, 8))
                : new Point(0,0);
            
            Point buttonPanelSize = (buttonPanel != null)
                    ? buttonPanel.computeSize(width, -1)
                    : new Point(0,0);
            
            Point size = new Point(width, height);
            // A negative width means no constraint, so the wider of the bar and the button panel
            // is used.
            if (size.x < 0) {
                size.x = Math.max(buttonPanelSize.x, progressBarSize.x);
            }
            // With no height given, the size is bar plus buttons, which leaves the video panel
            // zero high.
            if (size.y < 0) {
                size.y = buttonPanelSize.y + progressBarSize.y;
            }
            if (move) {
                int videoPanelHeight = size.y - buttonPanelSize.y - progressBarSize.y;
                videoPanel.setBounds(0, 0, size.x, videoPanelHeight);
                if (progressBar != null) {
                    progressBar.setBounds(0, videoPanelHeight, size.x, progressBarSize.y);
                }
                if (buttonPanel != null) {
                    buttonPanel.setBounds(0, size.y - buttonPanelSize.y, size.x, buttonPanelSize.y);
                }
            }
            return size;
        }
    }
    
    private static class ProgressBarUpdater extends TimerTask {
        
        private final Player player;
        private final ProgressBar progressBar;
        
        public ProgressBarUpdater(Player player, ProgressBar progressBar) {
            this.player = player;
            this.progressBar = progressBar;
            // The maximum is set once from the duration when the updater is created.
            progressBar.setMaximum(player.getDuration());
        }
        
        public void run() {
            // Runs on the Timer thread, not the display thread.
            progressBar.setSelection(player.getCurrentPosition());
        }
    }
}
