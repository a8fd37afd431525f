/*
 * Rings the alarm. initNewPanel fills the panel with the alarm's pictogram and loops the
 * configured sound from the alarms audio folder. A click on the icon disables the panel, stops the
 * loop, waits half a second, plays the configured voice file synchronously, waits five more
 * seconds, and then posts message 3 with the icon. processMsg passes message 3 to onMsgIconPushed.
 * If messages are enabled and the alarm message is not empty, it moves to StAlarmMessage;
 * otherwise it posts message 6.
 */
package org.selralio.azahar.apps.alarmas;

import java.io.File;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.PlayerList;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.alarms.Alarm;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StAlarmNotification
extends State
implements IDrawable, MouseListener {
	
	/**
	 * Milliseconds slept after the voice message before message 3 is posted.
	 */
	private static final int WAIT_PERIOD_AFTER_AUDIO_MESSAGE = 5000;

	/**
	 * Key under which the icon carries its PlayerList, so onMouseEvent can reach the list from the
	 * event's component.
	 */
	private static final String KEY_PLAYERLIST = "key_playerlist";
	

	public StAlarmNotification(Application application, Config config) {
		super(application, config);
	}
	


	@Override
	public void processMsg(Message msg) {
		switch (msg.getType()) {
		case 3:
			onMsgIconPushed(msg);
			break;

		default:
				break;
		}
	}		
	
		
	
	@Override
	public void destroyPanel(Panel myPanel, ScreenConfiguration screenConfig) {
	}


	@Override
	public void updatePanel(Panel panel, ScreenConfiguration screenConfig) {
	}
	
	
	
	
	@Override
	public void initNewPanel(Panel panel,ScreenConfiguration screenConfig) {
		IApplicationContext	appContext = getApplication().getContext();
		Alarm					alarm = (Alarm) appContext.getArguments()[1];
		PlayerList	playerList = new PlayerList(AudioPlayer.getInstance());
		
		// Loop mode keeps the alarm sound repeating until a click calls stop.
		playerList.setLoopMode(true);
		
		playerList.addFile(new File(Utils.DIR_AUDIO_ALARMS, getConfig().getValue(AppAlarmas.ATT_SOUND)));
		
		Icon	icon = new Icon(panel, alarm.getPicto());
		
		icon.setSize(panel.getSize());
		
		icon.setData(KEY_PLAYERLIST, playerList);
		
		icon.addMouseListener(this);
		
		setIcon(icon);
		setPicto(alarm.getPicto());
		
		panel.layout();
		
		playerList.play();
	}
	
			

	/**
	 * Blocks the calling thread for the 500 ms and 5000 ms sleeps plus however long syncPlay
	 * takes.
	 */
	public void onMouseEvent(MouseEvent event) {		
		Panel parent = event.component.getParent();

		// The panel is disabled first so it takes no more input during the long sequence below.
		parent.setEnabled(false);
		
		PlayerList	playerList = (PlayerList) event.component.getData(KEY_PLAYERLIST);

		playerList.stop();
		
		try {
			Thread.sleep(500L); 
		} catch (InterruptedException e) {
			// An interrupted pause only prints a message; the voice file still plays.
			System.out.println("sleep interrupt");
		}
		
		try {
			File	file = new File(Utils.DIR_AUDIO_ALARMS_VOICE, getConfig().getValue(AppAlarmas.ATT_MSGSOUND));

			AudioPlayer.getInstance().syncPlay(file.getAbsolutePath());
			
			Thread.sleep(WAIT_PERIOD_AFTER_AUDIO_MESSAGE);
		} catch (InterruptedException e) {
			System.out.println("play interrupt");
		}
		
		// Comes back through processMsg case 3, with the icon as the message data.
		postMsgToApp(3, event.component);			
	}
	
	
	

	private void onMsgIconPushed(Message msg) {
		if (thereIsAnAlarmMessage()) {
			Icon	icon = (Icon) msg.getData();

			createNextState(icon, StAlarmMessage.class, getConfig(), false);
		} else {
			postMsgToApp(6);
		}
	}


	private boolean thereIsAnAlarmMessage() {
		IApplicationContext	appContext = getApplication().getContext();
		Alarm					alarm = (Alarm) appContext.getArguments()[1];
		
		
		// Both the usemessage flag and at least one message pictogram are needed; otherwise the
		// application gets message 6.
		if (getConfig().getBoolValue(AppAlarmas.ATT_USEMESSAGE) &&
				alarm.getMessage().length > 0)
			return true;
		
		return false;
	}
}
