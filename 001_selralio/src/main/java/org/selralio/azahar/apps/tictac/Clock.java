package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * This class defines the clock that will be used during the game.
 */
public abstract class Clock extends Component implements Runnable {

	protected static final int MAX_EXTENSIONS = 4; // Number of time a clock can
													// be extended

	protected long duration = -1; // Duration of the clock (in milliseconds)
	/**
	 * Deadline measured from the clock's start. Remaining time is timer minus timeElapsed; rush
	 * lowers it and extend raises it.
	 */
	protected long timer = -1; // Current time left in the clock (in
								// milliseconds)
	protected long timeElapsed = 0; // Time elapsed in the clock (in
									// milliseconds)
	protected long mtu = -1; // Minimum time unit represented by the clock (in
								// milliseconds)
	protected long timeRush = -1; // Amount of time by which the clock is rushed
	protected long timeExtension = -1; // Amount of time by which the clock is
										// prolonged
	protected boolean running = false; // Check if clock is running
	protected int nExtension = 0; // Number of times it has been extended
	protected IClockListener clockListener;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent panel which contains the clock
	 */
	public Clock(final Panel parent) {
		super(parent);

		addPaintListener(new PaintListener() {
			public void onPaintComponent(final PaintEvent paint) {
				draw(paint.gc);
			}
		});
		addDisposeListener(new DisposeListener() {

			@Override
			public void onComponentDisposed(final DisposeEvent dispose) {
				// Takes the clock's monitor so notify is legal and wakes the wait in run. Setting
				// timeElapsed to timer makes getTimeRemaining report zero.
				synchronized (Clock.this) {

					timeElapsed = timer;

					// Wake up the running clock so that it finishes
					Clock.this.notify();

				}

			}
		});
	}

	/**
	 * Getter of the duration
	 * 
	 * @return The duration of the clock (in milliseconds)
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Setter of the duration
	 * 
	 * @param duration
	 *            The int number indicating the duration of the clock (in
	 *            milliseconds)
	 */
	public void setDuration(final long duration) {
		this.duration = duration;
		// While running, timer belongs to run, rush and extend, so a new duration only applies
		// when run starts again.
		if (!running) {
			timer = duration;
		}
	}

	/**
	 * Method for getting the current time in the timer
	 * 
	 * @return Time left in the timer (in milliseconds)
	 */
	public long getTimeRemaining() {
		return timer - timeElapsed;
	}

	/**
	 * Method for getting the current time that has elapsed in the timer
	 * 
	 * @return Time elapsed in the timer (in milliseconds)
	 */
	public long getTimeElapsed() {
		return timeElapsed;
	}

	/**
	 * Getter for the minimum time unit represented by the clock.
	 * 
	 * @return The minimum time unit (in milliseconds)
	 */
	public long getMTU() {
		return mtu;
	}

	/**
	 * Setter for the minimum time unit represented by the clock
	 * 
	 * @param mtu
	 *            The minimum time unit (in milliseconds)
	 */
	public void setMTU(final long mtu) {
		this.mtu = mtu;
	}

	/**
	 * Getter for the amount of time by which the clock is rushed
	 * 
	 * @return The amount of time
	 */
	public long getTimeRush() {
		return timeRush;
	}

	/**
	 * Setter for the amount of time by which the clock is rushed
	 * 
	 * @param timeRush
	 *            The amount of time (in milliseconds)
	 */
	public void setTimeRush(final long timeRush) {
		this.timeRush = timeRush;
	}

	/**
	 * Getter for the amount of time by which the clock is prolonged
	 * 
	 * @return Amount of time
	 */
	public long getTimeExtension() {
		return timeExtension;
	}

	/**
	 * Setter for the amount of time by which the clock is extended.
	 * 
	 * @param timeExtension
	 *            The amount of time(in milliseconds)
	 */
	public void setTimeExtension(final long timeExtension) {
		this.timeExtension = timeExtension;
	}

	/**
	 * This method rushes the clock. A rush is defined as an increase in the
	 * progress bar by 25% of the current remaining time.
	 */
	public void rush() {
		Log.logInfo("Rushing the clock at " + timeElapsed
				+ " from the clock start-up. Remaining Time="
				+ getTimeRemaining() + ". Time rushed="
				+ (getTimeRemaining() / MAX_EXTENSIONS));
		// MAX_EXTENSIONS doubles as the divisor 4, so a rush removes 25% of what is left. With
		// 8000 ms remaining, timer drops by 2000 and 6000 ms remain.
		timer = timer - (getTimeRemaining() / MAX_EXTENSIONS);
	}

	/**
	 * This method extends the clock. An extension is defined as an increase in
	 * the remaining time by 25% of the current remaining time.
	 */
	public void extend() {
		// The base class only counts extensions; the subclasses enforce the MAX_EXTENSIONS limit.
		nExtension++;
		Log.logInfo("Prolonging the clock at " + timeElapsed
				+ " from the clock start-up. Remaining Time="
				+ getTimeRemaining() + ". Time extension="
				+ (getTimeRemaining() / MAX_EXTENSIONS));
		// With 8000 ms remaining, timer grows by 2000 and 10000 ms remain.
		timer = timer + (getTimeRemaining() / MAX_EXTENSIONS);
	}

	/**
	 * This method will run while the clock is running until the set timer ends.
	 */
	public void run() {
		// Duration and mtu must both be set (non-negative), and one instance runs only one loop at
		// a time.
		if (duration < 0) {
			Log.logError("Duration has not been set");
			return;
		}
		if (mtu < 0) {
			Log.logError("Minimum Time Unit (mtu) has not been set");
			return;
		}
		synchronized (this) {
			if (running) {
				Log.logError("This clock is already running");
				return;
			}
			Log.logInfo("The clock starts.");
			running = true;
		}
		timeElapsed = 0;
		timer = duration;
		long initTime = System.currentTimeMillis();
		// timer is read on every pass, so a rush or extend changes when the loop ends.
		while (timeElapsed < timer) {
			// wait must hold the monitor. The subclasses' rush and extend lock the same object, so
			// they only change state while this loop is waiting.
			synchronized (this) {
				redraw();
				try {
					// Sleeps one mtu, or just the remaining time near the end, so the deadline is
					// not overshot.
					final long remaining = getTimeRemaining();
					if (remaining > 0) {
						wait(remaining > mtu ? mtu : remaining);
					}
				} catch (InterruptedException iex) {
					Log.logError("Error while clock was sleeping. InterruptedException caught");
					iex.printStackTrace();
				}
				long currentTime = System.currentTimeMillis();
				// Elapsed time comes from the wall clock, not from summing waits, so early
				// wake-ups cause no drift.
				timeElapsed = Math.max(timeElapsed, currentTime - initTime);
			}
		}
		final long finalTime = System.currentTimeMillis();
		Log.logDebug("Real elapsed time: " + (finalTime - initTime));
		// Snaps to the deadline so the last redraw shows a complete bar and zero remaining.
		timeElapsed = timer;
		redraw();
		// start sets the listener, so run needs start to have been called first.
		clockListener.clockFinished();
		running = false;
	}

	/**
	 * This method starts the clock and the thread associated to it.
	 */
	public void start(final IClockListener clockListener) {
		this.clockListener = clockListener;
		// Each start spawns a new thread. A second start while running is rejected inside run.
		new Thread(this).start();
	}

	/**
	 * This method represents the behavior of the clock in graphical
	 * applications.
	 * 
	 * @param gc
	 *            Graphical Context
	 */
	protected abstract void draw(GC gc);

}
