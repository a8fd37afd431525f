package org.selralio.azahar.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows sync/async invocation of {@link Runnable} objects (e.g. to avoid
 * deadlocks). All the
 * operations dispatched to a runner are executed in a different thread (the
 * receiver thread), so it is guaranteed that the execution will happen outside
 * any other locks owned by the sender, even if the dispatcher is the same
 * thread than the receiver.
 */
public class Runner implements Runnable {
	/** Queue for incoming runnables */
	private final List runnableList = new ArrayList();
	
	/** Runner thread */
	private final Thread thread;
	
	/** Whether the thread was stopped */
	private boolean stopFlag = false;
	
	/**
	 * Constructor. Creates a receiver thread.
	 */
	public Runner() {
		this("RunnerThread");
	}
	
	/**
	 * Constructor. Creates a receiver thread.
	 * @param threadName name of the receiver thread
	 */
	public Runner(String threadName) {
		thread = new Thread(this, threadName);
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Invokes a method in an async way, i.e. the method should return
	 * immediately after adding the operation to the queue (although the
	 * operation may happen immediately if the queue is empty).
	 * @param r operation to execute
	 */
	public void asyncExec(Runnable r) {
		// After stop(), new work is dropped silently.
		if (!stopFlag) {
			synchronized (runnableList) {
				runnableList.add(r);
				// Wakes the single receiver thread waiting in run().
				runnableList.notify();
			}
		}
	}
	
	/**
	 * Invokes a method in a sync way, i.e. the method should wait until the
	 * operation is executed to return.
	 * @param runnable operation to execute
	 */
	public void syncExec(Runnable runnable) {
		// On the receiver thread itself the operation runs at once, since waiting for the
		// receiver there would never end.
		if (Thread.currentThread() == thread) {
			runnable.run();
		}
		else if (!stopFlag) {
			// The runnable itself is the monitor. It is locked before queueing so the receiver's
			// notifyAll() cannot happen before wait() starts.
			synchronized (runnable) {
				synchronized (runnableList) {
					if (stopFlag) {
						return;
					}
					runnableList.add(runnable);
					runnableList.notify();
				}
				try {
					runnable.wait();
				}
				catch (InterruptedException e) {
					// Should never happen
				}
			}
		}
	}
	
	/**
	 * Stops the receiver thread. The Runnables still enqueued are discarded
	 * without being executed and their waiting callers are released.
	 */
	public void stop() {
		if (!stopFlag) {
			// Set first so no new work is accepted while the thread winds down.
			stopFlag = true;
			thread.interrupt();
			try {
				thread.join();
			}
			catch (InterruptedException e) {
				// Should never happen
			}
			// Runs after join(), so the receiver no longer takes entries. Each discarded
			// runnable's syncExec caller is woken without the runnable running.
			synchronized (runnableList) {
				while (!runnableList.isEmpty()) {
					Runnable runnable = (Runnable) runnableList.remove(0);
					synchronized (runnable) {
						runnable.notifyAll();
					}
				}
			}
		}
	}
	
	/**
	 * Checks whether the receiver thread is running. The first time a Runner
	 * object is created, it's running.
	 * @return false if the thread has been stopped, true otherwise
	 */
	public boolean isRunning() {
		return !stopFlag;
	}
	
	/**
	 * Receiver thread
	 */
	public void run() {
		try {
			// Exits only on interrupt, which arrives as InterruptedException while waiting on an
			// empty list.
			while (!Thread.interrupted()) {
				Runnable runnable = null;
				synchronized (runnableList) {
					while (runnableList.isEmpty()) {
						runnableList.wait();
					}
					runnable = (Runnable) runnableList.remove(0);
				}
				// Runs outside the list lock, so callers can keep queueing meanwhile.
				try {
					runnable.run();
				}
				catch (RuntimeException e) {
					// An operation that fails must not stop the receiver thread
					Log.logThrowable(e);
				}
				finally {
					// Releases a syncExec caller blocked on this runnable. For asyncExec nobody waits.
					synchronized (runnable) {
						runnable.notifyAll();
					}
				}
			}
		}
		catch (InterruptedException e) {
			// Would probably happen if the thread is interrupted
		}
	}
	
	/**
	 * This thread must be finalized to avoid running threads lurking in
	 * background. If this method doesn't stop the thread, the thread won't die
	 * until the Java process is stopped. To avoid getting the finalize
	 * method called, call {@link #stop()} outside this method to explicitly
	 * stop the thread.
	 */
	protected void finalize() throws Throwable {
		stop();
	}
}
