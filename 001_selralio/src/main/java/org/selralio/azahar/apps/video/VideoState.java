/*
 * Plays one video by wrapping a VideoPlayerState built from VideoApplication's player
 * configuration, forwarding every panel call, message and isFinal to it.
 */
package org.selralio.azahar.apps.video;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;

public class VideoState extends State implements IDrawable {
    private final VideoPlayerState playerState;

    public VideoState(Application app, Config config) {
        super(app, config);

        // The player's file entry is overwritten with this state's, so it plays the file this
        // state was created for.
        Config c = ((VideoApplication) app).getPlayerStateConfiguration();
        c.setValue("file", config.getValue("file"));
        playerState = new VideoPlayerState(app, c);
    }

    @Override
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        // Icon and picto are copied before initNewPanel so the player draws with this state's
        // ones.
        playerState.setIcon(getIcon());
        playerState.setPicto(getPicto());

        playerState.initNewPanel(panel, scrConfig);
    }

    @Override
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        playerState.updatePanel(panel, scrConfig);
    }

    @Override
    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        playerState.destroyPanel(panel, scrConfig);
    }

    @Override
    public void processMsg(Message msg) {
        playerState.processMsg(msg);
    }

    @Override
    public boolean isFinal() {
        return playerState.isFinal();
    }
}
