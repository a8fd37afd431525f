package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * The class {@code Clock} implements a clock counting down from an established duration. Its duration can be extended and time can be elapsed by making use of
 * {@code extend()} and {@code rush()} methods. It can be paused, resumed and disposed externally. It implements the {@code Runnable} interface to make use of
 * Threads.
 */
public abstract class Clock extends Component implements Runnable {

    /**
     * Maximum number of extensions
     */
    protected static final int MAX_EXTENSIONS = 4;

    /**
     * Duration of the clock
     */
    protected long duration = -1;

    /**
     * Duration of the clock including extensions
     */
    protected long timer = -1;

    /**
     * Time elapsed since the clock starts
     */
    protected long timeElapsed = 0;

    /**
     * Minimal Time Unit
     */
    protected long mtu = -1;

    /**
     * Amount to time to be elapsed in a rush
     */
    protected long timeRush = -1;

    /**
     * Amount to time to prolongue the clock duration in an extension
     */
    protected long timeExtension = -1;

    /**
     * State of the clock
     */
    protected boolean running = false;

    /**
     * Number of previous extensions
     */
    protected int nExtension = 0;

    /**
     * Listener notified when the clock finishes
     */
    protected IClockListener clockListener;

    /**
     * Indicated the status of the clock. Active means the clock is counting down. Otherwise it is paused
     */
    protected boolean active;

    /**
     * Clock constructor
     *
     * @param parent
     *     panel where to draw the clock bar
     */
    public Clock(Panel parent) {

        super(parent);

        // Paint the clock

        this.addPaintListener(new PaintListener() {
            @Override
            public void onPaintComponent(PaintEvent event) {

                draw(event.gc);
            }
        });

        this.addDisposeListener(new DisposeListener() {
            @Override
            public void onComponentDisposed(DisposeEvent event) {

                synchronized (Clock.this) {

                    // Disposing the component marks all time as elapsed and wakes the waiting
                    // clock thread, so the run loop ends.
                    timeElapsed = timer;
                    Clock.this.notify();
                }
            }
        });

    }

    /**
     * Returns the amount time of the clock
     *
     * @return amount of the time of the clock
     */
    public long getDuration() {

        return duration;
    }

    /**
     * Sets the duration of the clock in milliseconds. If clock is not running then the timer is reset to it as well
     *
     * @param duration
     *     clock duration
     */
    public void setDuration(long duration) {

        this.duration = duration;

        if (!running)
            this.timer = duration;
    }

    /**
     * Returns the amount of time remaining until the clock ends up
     *
     * @return amount of time in milliseconds remaining until the clock ends
     */
    public long getTimeRemaining() {

        // This is zero once elapsed time reaches the timer, and it can go below zero if a tick
        // overshoots.
        return timer - timeElapsed;
    }

    /**
     * Returns the amount of time elapsed since the clock starts, including rush actions
     *
     * @return amount of time in milliseconds elapsed since the clock starts, including rush actions
     */
    public long getTimeElapsed() {

        return timeElapsed;
    }

    /**
     * Returns the minimal time unit (MTU)
     *
     * @return minimal time unit
     */
    public long getMTU() {

        return mtu;
    }

    /**
     * Sets the minimal time unit (MTU)
     *
     * @param mtu
     *     minimal time unit to be set
     */
    public void setMTU(long mtu) {

        this.mtu = mtu;
    }

    /**
     * Returns the amount of time to be elapsed in a rush.
     *
     * @return time in milliseconds to be elapsed in a rush
     */
    public long getTimeRush() {

        return timeRush;
    }

    /**
     * Sets the amount of time to be elapsed in a rush.
     *
     * @param timeRush
     *     time in milliseconds to be elapsed in a rush
     */
    public void setTimeRush(long timeRush) {

        this.timeRush = timeRush;
    }

    /**
     * Returns the amount of time to be added in an extension.
     *
     * @return time in milliseconds to be added in an extension
     */
    public long getTimeExtension() {

        return timeExtension;
    }

    /**
     * Sets the amount of time to be added in an extension.
     *
     * @param timeExtension
     *     time in milliseconds to be added in an extension
     */
    public void setTimeExtension(long timeExtension) {

        this.timeExtension = timeExtension;
    }

    /**
     * Elapses a quarter of the remaining time.
     */
    public void rush() {

        // For example, 20000 ms remaining rushes by 5000 ms.
        rush(getTimeRemaining() / 4);
    }

    /**
     * Elapses the given amount of time
     *
     * @param time
     *     amount of time
     */
    public synchronized void rush(long time) {

        // A rush shortens the timer rather than advancing elapsed time, and the timer is clamped
        // at zero.
        timer = Math.max(timer - time, 0);

        Log.logDebug("rush time " + time + " timer " + timer);
    }

    /**
     * Makes the clock prolong its duration by a quarter of the remaining time.
     */
    public void extend() {

        Log.logInfo("Prolonging the clock at " + timeElapsed + " from the clock start-up. Remaining Time=" + getTimeRemaining() + ". Time extension="
                + (getTimeRemaining() / 4));

        // For example, 20000 ms remaining extends by 5000 ms.
        extend(getTimeRemaining() / 4);
    }

    /**
     * Makes the clock prolong its duration. It increases its timer variable to prolong its count down.
     *
     * @param time
     *     extension size in milliseconds
     */
    public synchronized void extend(long time) {

        // The count is only incremented here; the bar subclasses compare it against
        // MAX_EXTENSIONS.
        nExtension++;
        timer += time;
    }

    /**
     * Clock main thread
     */
    public void run() {

        // Check input parameters
        if (duration < 0) {

            Log.logError("Duration has not been set");
            return;
        }

        if (mtu < 0) {

            Log.logError("Minimum Time Unit (mtu) has not been set");
            return;
        }

        if (running) {
            Log.logError("This clock is already running");
            return;
        }

        Log.logInfo("The clock starts.");

        long tutorTime, initTime;

        // Start
        tutorTime = 0;
        // Setting running makes setDuration leave the timer alone and refuses a second run. The
        // timer restarts from duration, dropping earlier rushes and extensions.
        running = true;
        timeElapsed = 0;
        timer = duration;
        initTime = System.currentTimeMillis();

        // Loop until finishing
        while (timeElapsed < timer) {

            synchronized (this) {

                // Update drawing
                redraw();

                // Wait until the time elapses
                try {
                    // The wait is one mtu at most, or the remaining time when that is shorter, so
                    // the last tick ends on time. For example, mtu 1000 with 400 remaining waits
                    // 400. Waiting releases this monitor, so the synchronized rush and extend can
                    // run meanwhile.
                    long remaining = getTimeRemaining();
                    if (remaining > 0)
                        wait(remaining > mtu ? mtu : remaining);

                    // Pause the clock until it is notified
                    if (!active) {

                        // The paused span is measured so it can be kept out of elapsed time.
                        tutorTime = System.currentTimeMillis();
                        wait();
                        tutorTime = System.currentTimeMillis() - tutorTime;
                    }

                } catch (InterruptedException iex) {
                    Log.logError("Error while clock was sleeping. InterruptedException caught");
                    iex.printStackTrace();
                }

                long currentTime = System.currentTimeMillis();

                // The start time moves forward by the paused span, so the pause is left out of
                // elapsed time. tutorTime is then reset so the pause is counted once.
                initTime = initTime + tutorTime; // Avoid tutorTime
                timeElapsed = Math.max(timeElapsed, currentTime - initTime);
                tutorTime = 0;
            }

        }

        long finalTime = System.currentTimeMillis();
        Log.logDebug("Real elapsed time: " + (finalTime - initTime));

        // Elapsed time is forced to equal the timer so the final redraw and getTimeRemaining show
        // the end state.
        timeElapsed = timer;
        redraw();

        // Notify the listener
        clockListener.clockFinished();

        // running is cleared only after the listener returns. The listener comes from start.
        running = false;
    }

    /**
     * Indicates whether the clock is running
     *
     * @return clock running state
     */
    public boolean isRunning() {

        return running;
    }

    /**
     * Starts a demon thread counting down the clock
     *
     * @param clockListener
     *     clock listener
     */
    public void start(IClockListener clockListener) {

        this.clockListener = clockListener;
        active = true;

        Thread t = new Thread(this);
        // A daemon thread does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Pauses the clock: It makes the thread enter in a wait state. So that, elapsed time is stopped.
     */
    public void pause() {

        // The pause takes effect at the next tick, after the current timed wait ends.
        active = false;
    }

    /**
     * Resumes the clock.
     */
    public void resume() {

        active = true;
    }

    protected abstract void draw(GC gc);
}
