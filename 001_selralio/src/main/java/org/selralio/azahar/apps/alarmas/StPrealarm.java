/*
 * Runs the prealarm screen: a pictogram, an optional countdown clock bar, and the alarm sound
 * started asynchronously. With the clock, clockFinished waits one second and posts
 * MESSAGE_CLOCK_FINISHED, and processMsg then stops the audio and moves to StAlarmNotification.
 * Without the clock, a Timer thread waits the prealarm time and then makes the same move, unless
 * the icon is clicked first. A click interrupts the timer, schedules a new notification of the
 * same alarm with prealarm off at the alarm's next time, stops the audio and posts message 6.
 */
package org.selralio.azahar.apps.alarmas;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.LayoutData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.ui.component.ClockBar;
import org.selralio.azahar.core.ui.component.IClockListener;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.alarms.Alarm;
import org.selralio.azahar.services.alarms.IAlarmsService;
import org.selralio.azahar.services.scheduler.IScheduler;
import org.selralio.azahar.services.scheduler.ITask;
import org.selralio.azahar.services.time.ITimeService;
import org.selralio.azahar.services.time.WaitLock;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StPrealarm
extends State
implements IDrawable, IClockListener, MouseListener {

	private static final String KEY_TIMER = "key_timer";
	
	/**
	 * Private message type that clockFinished posts through the application and processMsg
	 * handles.
	 */
	private static final int MESSAGE_CLOCK_FINISHED = 0x02CA;
	

	/**
	 * Runs one wait on a daemon thread through ITimeService and then the end runnable. running and
	 * interrupted are volatile because the timer thread writes them and callers read them.
	 * interrupted is never cleared, so after one interrupt getRunnable returns null from then on.
	 */
	static final class Timer {

		final ITimeService	timeService;
		final WaitLock		lock;
		volatile boolean		running = false;
		volatile boolean		interrupted = false;
		private Runnable		runnable;
		
		public Timer(ITimeService timeService) {
			super();
			this.timeService = timeService;
			this.lock = timeService.getWaitLock();
		}
		
		/**
		 * Returns false without starting a thread while a wait is marked running.
		 */
		public boolean run(final long length) {
			if (running) {
				return false;
			} else {				
				Thread	timerThread = new Thread(new Runnable() {					
					public void run() {
						running = true;						
						try {
							timeService.waitInterval(length, lock);
						} catch (InterruptedException e) {
							// An interrupted wait still reaches the check below, where interrupted
							// makes getRunnable return null.
							interrupted = true;
						}						
						Runnable runnable = getRunnable();						
						if (runnable != null) {
							runnable.run();
						}
						running = false;
					}					
				});				
				timerThread.setName("Timer");
				timerThread.setDaemon(true);				
				timerThread.start();
				return true;
			}
		}
		
		
		/**
		 * Returns false when no wait is running. Otherwise it sets interrupted before waking the
		 * wait, so the timer thread sees the flag when it asks for the runnable.
		 */
		public boolean interrupt() {
			if (!running) {
				return false;
			} else {
				interrupted = true;
				timeService.interruptWait(lock);
				return true;
			}
		}
		
		
		/**
		 * Synchronized together with getRunnable, so a runnable set on one thread is seen by the
		 * timer thread.
		 */
		public synchronized void setEndTimerRunnable(Runnable runnable) {
			this.runnable = runnable;
		}
		
		
		final synchronized Runnable getRunnable() {
			return runnable != null && !interrupted ? runnable : null;
		}
	}
		
	
	
	/**
	 * Places the pictogram inside a border of height/40, rounded. The clock, if present, is
	 * centred at the bottom. Example: client 800x600 gives a border of 15. A clock with width hint
	 * -1 and height hint 100 gets 770x100 at (15,485). The pictogram gets 770x(570-115)=770x455 at
	 * (15,15).
	 */
	private static final class PrealarmScreenLayout
	implements Layout {

		
		private final Icon	prealarmPicto;
		private final Clock	clock;
		
		
		
		public PrealarmScreenLayout(Icon prealarmPicto, Clock clock) {
			super();
			this.prealarmPicto = prealarmPicto;
			this.clock = clock;
		}


		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append("prealarmPicto=").append(prealarmPicto).
			append(", clock=").append(clock);
			
			return sb.toString();
		}




		/**
		 * Ignores the panel and returns the hints themselves as the size.
		 */
		public Point computeSize(Panel panel, int wHint, int hHint) {
			return new Point(wHint, hHint);
		}

		
		
		public void layout(Panel panel) {
			Rectangle	rect = panel.getClientArea();
			Point		size = new Point(rect.width, rect.height);
			int			clockWidth = 0, clockHeight = 0;
			final int	BORDER_SIZE = (int) ((float) size.y / 40f + 0.5f);
			Point		pictoSize = new Point(size.x - 2 * BORDER_SIZE,
					size.y - 2 * BORDER_SIZE);

			if (clock != null) {
				LayoutData data = clock.getLayoutData();

				// A negative hint means the full width less both borders.
				clockWidth = data.widthHint >= 0 ? data.widthHint : size.x - 2 * BORDER_SIZE;
				// A negative height hint falls back to a quarter of the client height.
				clockHeight = data.heightHint >= 0 ? data.heightHint : size.y / 4;
				pictoSize.y -= BORDER_SIZE + clockHeight;

				clock.setBounds((size.x - clockWidth) / 2, 
						size.y - BORDER_SIZE - clockHeight,
						clockWidth, clockHeight);
			}

			prealarmPicto.setBounds(BORDER_SIZE, BORDER_SIZE,
					pictoSize.x, pictoSize.y);
		}		
	}



	public StPrealarm(Application application, Config config) {
		super(application, config);
	}
	

	@Override
	public void processMsg(Message msg) {
		switch (msg.getType()) {
		case MESSAGE_CLOCK_FINISHED:
			moveToAlarmNotificationState();
			break;

		default:
				break;
		}
	}

	@Override
	public void initNewPanel(Panel panel, ScreenConfiguration screenConfig) {
		boolean	useClock = getConfig().getBoolValue(AppAlarmas.ATT_USECLOCK);
		// The same length drives both the clock duration and the timer wait.
		long	length = getConfig().getLongValue(AppAlarmas.ATT_PREALARM_TIME);

		panel.setBorderSize(screenConfig.getDefaultGradientSize());

		Picto		prealarmPicto = PictoBase.getInstance().getPicto(getConfig().getValue(AppAlarmas.ATT_PREALARM_PICTO));
		final Icon icon = new Icon(panel, prealarmPicto);
		ClockBar clock = null;

		if (useClock) {
			clock = ClockBar.create(panel, 
					getConfig().getValue(AppAlarmas.ATT_CLOCK_BARTYPE), 
					getConfig().getValue(AppAlarmas.ATT_CLOCK_GROWTH), 
					getConfig().getValue(AppAlarmas.ATT_CLOCK_SENSE));
			clock.setBackground(panel.getBackground());
			clock.setColor(getConfig().getColorValue(AppAlarmas.ATT_CLOCK_TIMELEFTCOLOR));
			clock.setDuration(length);
			clock.setMTU(getConfig().getLongValue(AppAlarmas.ATT_CLOCK_MTU));
			// Width -1 makes the layout use the full inner width; the height is the default icon
			// height.
			clock.setLayoutData(new LayoutData(-1, screenConfig.getDefaultIconSize().y));
		}

		panel.setLayout(new PrealarmScreenLayout(icon, clock));
		panel.layout();

		// The clock calls clockFinished on this state when it ends.
		if (useClock) {
			clock.start(this);
		} else {
			IApplicationContext	appContext = getApplication().getContext();
			ITimeService				timeService = (ITimeService) appContext.getService(
					ITimeService.class.getName());
			final Timer	timer = new Timer(timeService);
			
			// The icon carries the timer so onMouseEvent can reach it from the event's component.
			icon.setData(KEY_TIMER, timer);
			timer.setEndTimerRunnable(new Runnable() {				
				public void run() {
					// Removing the listener first means a click after the wait has ended no longer
					// reaches onMouseEvent.
					icon.removeMouseListener(StPrealarm.this);
					moveToAlarmNotificationState();
				}				
			});
			timer.run(length);
			
			// The mouse listener is added only in the no-clock case, so KEY_TIMER data is always
			// present when onMouseEvent runs.
			icon.addMouseListener(this);
		}

		AudioPlayer.getInstance().asyncPlay(Utils.DIR_AUDIO_ALARMS + getConfig().getValue(AppAlarmas.ATT_SOUND), null);
	}	
	
	
	
	@Override
	public void updatePanel(Panel panel, ScreenConfiguration screenConfig) {
	}
	

	
	@Override
	public void destroyPanel(Panel myPanel, ScreenConfiguration screenConfig) {
	}



	/**
	 * Sleeps one second, ignoring any interrupt, and then posts a message instead of changing
	 * state here, so the switch happens in processMsg.
	 */
	public void clockFinished() {
		try {
			// wait a second before call to set the next application state
			Thread.sleep(1000L);
		} catch (InterruptedException e) {}
		
		postMsgToApp(MESSAGE_CLOCK_FINISHED);
	}


	
	public void onMouseEvent(MouseEvent event) {
		Panel	parentPanel = event.component.getParent();

		parentPanel.setEnabled(false);		
		
		// interrupt returns false if the wait has already ended; the result is ignored.
		Timer	timer = (Timer) event.component.getData(KEY_TIMER);		
		timer.interrupt();
		
		IApplicationContext	appContext = getApplication().getContext();
		Alarm					alarm = (Alarm) appContext.getArguments()[1];
		// A copy is changed so that turning off the prealarm does not alter this state's own
		// config.
		Config					alarmConfig = cloneAlarmConfig();
		alarmConfig.setBoolValue(AppAlarmas.ATT_USEPREALARM, false);
		
		// The scheduler runs this task at alarm.getNextTime(). If the config reaches
		// AppAlarmas.getFirstStateConfiguration, useprealarm false makes StAlarmNotification the
		// first state.
		ITask	task = new CreateAlarmsApplicationTask(alarm, alarmConfig,
				(IAlarmsService) appContext.getService(IAlarmsService.class.getName()));
	
		appContext = getApplication().getContext();
		
		((IScheduler) appContext.getService(IScheduler.class.getName())).addTask(
							task, alarm.getNextTime());
		
		AudioPlayer.getInstance().stop();
		
		postMsgToApp(6);
	}


	

	/**
	 * Builds a new Config under the same name and adds the current config's contents into it.
	 */
	private Config cloneAlarmConfig() {
		Config	config = new Config(getConfig().getName());
		
		config.addConfig(getConfig());
		return config;
	}


	
	/**
	 * Stops the prealarm sound before switching; no icon is handed on.
	 */
	private void moveToAlarmNotificationState() {
		AudioPlayer.getInstance().stop();
		createNextState(null,
				StAlarmNotification.class,
				getConfig(),
				false);
	}
	
	
	
	/**
	 * Defers notifyAlarm until the scheduler executes the task, holding the alarm, the copied
	 * config and the service until then.
	 */
	private static final class CreateAlarmsApplicationTask
	implements ITask {
		
		
		private final IAlarmsService	alarmsService;
		private final Alarm				alarm;
		private final Config				alarmConfig;
		
		public CreateAlarmsApplicationTask(Alarm alarm, Config alarmConfig, IAlarmsService alarmsService) {
			this.alarmsService = alarmsService;
			this.alarm = alarm;
			this.alarmConfig = alarmConfig;
		}

		
		public void exec() throws Exception {
			alarmsService.notifyAlarm(alarm, alarmConfig);
		}
	}
}
