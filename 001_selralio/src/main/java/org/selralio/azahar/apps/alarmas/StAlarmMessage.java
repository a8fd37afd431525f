/*
 * Shows the alarm's message pictograms as a slide show, with one step panel per pictogram of the
 * Alarm found at index 1 of the application-context arguments. initNewPanel builds the
 * SlideShowPanel, picks its driver from the presentation config value, and starts the show on a
 * timer half a second later. processMsg stops or restarts the show for message types 8 and 9, and
 * destroyPanel stops it. When the show reaches its end, the panel is disabled and message 6 goes
 * to the application. All these methods share the showPanel field, so initNewPanel must run before
 * any of the others.
 */
package org.selralio.azahar.apps.alarmas;

import java.util.Timer;
import java.util.TimerTask;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IllegalConfigurationException;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.IPlayable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.AutomatedSequenceDriver;
import org.selralio.azahar.core.ui.panel.EmptyPanel;
import org.selralio.azahar.core.ui.panel.MouseDrivenSequence;
import org.selralio.azahar.core.ui.panel.ShowDriver;
import org.selralio.azahar.core.ui.panel.SlideShowListener;
import org.selralio.azahar.core.ui.panel.SlideShowPanel;
import org.selralio.azahar.services.alarms.Alarm;

public class StAlarmMessage extends State implements IDrawable {
	
	/**
	 * Period handed to AutomatedSequenceDriver; it is used only when the presentation value is
	 * Automatic.
	 */
	private static final int AUTOMATED_SEQUENCE_PERIOD = 5000;
	
	/**
	 * Stays null until initNewPanel runs.
	 */
	SlideShowPanel showPanel;
	
	public StAlarmMessage(Application application, Config config) {
		super(application, config);
	}
	

	@Override
	public void processMsg(Message msg) {
		switch (msg.getType()) {
		case 8:
			showPanel.stopShow();
			break;

		case 9:
			showPanel.startShow();
			break;

		default:
				break;
		}
	}


	
	
	
	@Override
	public void destroyPanel(Panel myPanel, ScreenConfiguration screenConfig) {
		showPanel.stopShow();
	}

	@Override
	public void updatePanel(Panel panel, ScreenConfiguration screenConfig) {
	}

	@Override
	public void initNewPanel(Panel panel, ScreenConfiguration screenConfig) {
		// Index 0 of the same arguments holds the Config that AppAlarmas reads; index 1 is cast to
		// Alarm here.
		Alarm alarm = (Alarm) getApplication().getContext().getArguments()[1];
		
		showPanel = new SlideShowPanel(panel);
		
		showPanel.setDriver(createShowDriver(showPanel));
		
		// On the last step the panel is disabled before message 6 is posted.
		showPanel.addSlideShowListener(new SlideShowListener() {
			public void endReached() {
				showPanel.setEnabled(false);
				postMsgToApp(6);
			}
		});
		
		showPanel.setBackground(panel.getBackground());
		
		Picto [] message = alarm.getMessage();
		
		// Each pictogram gets its own StepPanel, filled with that pictogram's colour; an empty
		// message array yields a show with no steps.
		for (int i = 0; i < message.length; i++) {
			Panel	stepPanel = new StepPanel(showPanel);
			
			stepPanel.setBackground(message[i].getColor());
			stepPanel.setBorderSize(screenConfig.getDefaultGradientSize());
			Icon	icon = new Icon(stepPanel, message[i]);

			icon.setEnabled(false);
		}

		// The parent is laid out first, so showPanel has its bounds when its own step panels are
		// laid out.
		panel.layout();
		showPanel.layout();

		// A daemon timer does not keep the JVM alive, and it cancels itself after its single run
		// 500 ms later, so its thread is released.
		final Timer timer = new Timer(true);
		
		timer.schedule(new TimerTask() {
			public void run() {
				showPanel.startShow();
				
				timer.cancel();
			}
		}, 500L);
	}


	/**
	 * Both mode checks ignore case, so "automatic" or "MANUAL" are accepted. Any other value,
	 * including null (equalsIgnoreCase returns false for null), throws
	 * IllegalConfigurationException.
	 */
	private ShowDriver createShowDriver(SlideShowPanel showPanel) {
		String showMode = getConfig().getValue(AppAlarmas.ATT_PRESENTATION);
		
		if (isAutomaticShow(showMode)) {
			return new AutomatedSequenceDriver(showPanel, AUTOMATED_SEQUENCE_PERIOD, false);
		}
		
		if (isManualShow(showMode)) {
			return new MouseDrivenSequence(showPanel);
		}
		
		throw new IllegalConfigurationException("wrong '" + AppAlarmas.ATT_PRESENTATION + "' value: " + showMode);
	}


	private static boolean isAutomaticShow(String showMode) {
		return AppAlarmas.AUTOMATIC.equalsIgnoreCase(showMode);
	}


	private static boolean isManualShow(String showMode) {
		return AppAlarmas.MANUAL.equalsIgnoreCase(showMode);
	}



	/**
	 * A step plays its playable children one after another with syncPlay and pauses 250 ms after
	 * each one; it skips children that are not IPlayable.
	 */
	private static class StepPanel extends EmptyPanel implements IPlayable {

		public StepPanel(Panel parent) {
			super(parent);
		}
		
		
		
		public void syncPlay() throws InterruptedException {
			for (int i = 0; i < getNumberOfChildren(); i++) {
				if (getChild(i) instanceof IPlayable) {
					((IPlayable) getChild(i)).syncPlay();
					
					Thread.sleep(250L);
				}
			}
		}
	}
}
