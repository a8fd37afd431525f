/*
 * One-shot timer that waits its delay in milliseconds on a daemon thread and then notifies its
 * Observers on that thread. stop interrupts the wait, and in that case no observer is notified.
 * start and setTimer are refused while the thread is alive.
 */
package org.selralio.azahar.core.utilities.fsm;

import java.util.Observable;

public class Timer extends Observable {

    private long timer;
    private Thread thread;

    public Timer(long timer) {
        if (timer < 0)
        	throw new IllegalArgumentException("timer cannot be negative");
        this.timer = timer;
    }

    public final synchronized boolean setTimer(long timer) {
        boolean res;
        if (isRunning()) {
            res = false;
        } else {
            this.timer = timer;
            res = true;
        }
        return res;
    }

    public final synchronized long getTimer() {
        return timer;
    }

    public synchronized boolean isRunning() {
        if (thread != null && thread.isAlive()) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean start() {
        if (isRunning()) {
            return false;
        }

        thread = new Thread(new Runnable() {
            public void run() {
                runTimer();
            }
        });
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void runTimer() {
        Object lock = new Object();
        try {
            synchronized (lock) {
                // The local lock only provides the monitor that wait requires, and nothing else
                // can notify it. setChanged is needed because notifyObservers does nothing unless
                // the changed flag is set.
                lock.wait(timer);
                setChanged();
                notifyObservers();
            }
        } catch (InterruptedException e) {
            //Stopped
        }
    }
}
