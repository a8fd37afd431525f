package org.selralio.azahar.core.utilities;

import java.lang.reflect.Method;

/**
 * Notifies client listeners and guarantees that they are not executed in the
 * caller thread. This is useful for preventing deadlocks. This class
 * dispatches the notifications in a queue.
 */
public class GenericThreadedNotifier extends GenericNotifier implements Runnable {
	/** Queue for notification methods and arguments */
	private final Queue argsQueue = new ArrayQueue();
	
	/** Executes the notifications */
	private final Thread thread;
	
	/**
	 * Constructor
	 * @param listenerClass listener class
	 */
	public GenericThreadedNotifier(Class listenerClass) {
		this(listenerClass, (org.selralio.azahar.services.log.Log) null);
	}
	
	/**
	 * Constructor
	 * @param listenerClass listener class
	 * @param log The log where errors should be logged
	 */
	public GenericThreadedNotifier(Class listenerClass, org.selralio.azahar.services.log.Log log) {
		this(listenerClass, "GenericThreadedNotifier", log);
	}
	
	/**
	 * Constructor
	 * @param listenerClass listener class
	 * @param threadName thread name
	 * @param log log where errors should be logged
	 */
	public GenericThreadedNotifier(Class listenerClass, String threadName, org.selralio.azahar.services.log.Log log) {
		super(listenerClass, log);
		// The thread is a daemon, so an idle notifier never keeps the JVM alive. It starts as soon
		// as the notifier is built.
		thread = new Thread(this, threadName);
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This method returns after the notification is added to the queue.
	 */
	public void asyncNotify(Method method, Object[] args) {
		queueNotification(new Notification(method, args));
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This method returns after notifying the listeners (similar to
	 * {@link GenericNotifier#notify(java.lang.reflect.Method, Object[])}).
	 */
	public void notify(Method method, Object[] args) {
		Notification notification = new Notification(method, args);
		try {
			// The lock is taken before queueing. Otherwise the worker's notify() could fire before
			// wait() begins, and the caller would block forever.
			synchronized (notification) {
				queueNotification(notification);
				notification.wait();
			}
		}
		catch (InterruptedException e) {
			// The listeners may not have run yet; the interrupt status is kept for the caller
			Thread.currentThread().interrupt();
		}
	}
	
	private final void queueNotification(Notification notification) {
		synchronized (argsQueue) {
			argsQueue.add(notification);
			// Wakes the worker blocked in run() on the empty queue.
			argsQueue.notifyAll();
		}
	}
	
	/**
	 * {@inheritDoc}
	 * Note that this is needed if the notifier will not be used any more. If
	 * not called, the thread will never die (the idle thread is needed in
	 * case the user wants to reuse the notifier).
	 */
	public void shutdown() {
		// Interrupting ends the worker's loop. Joining ensures it no longer removes entries before
		// the queue is drained.
		thread.interrupt();
		try {
			thread.join();
		}
		catch (InterruptedException e) {
			// Should never happen
		}
		// Releases callers still blocked in notify() whose notifications were never delivered.
		removeAll();
	}
	
	/**
	 * Removes all the data in the queue
	 */
	private final void removeAll() {
		synchronized (argsQueue) {
			while (!argsQueue.isEmpty()) {
				Notification notification = (Notification) argsQueue.remove();
				synchronized (notification) {
					notification.notifyAll();
				}
			}
		}
	}
	
	/**
	 * Notifier thread
	 */
	public void run() {
		try {
			// The loop exits only on interrupt. While the queue is empty, the interrupt arrives as
			// InterruptedException from wait().
			while (!Thread.interrupted()) {
				Notification notification;
				synchronized (argsQueue) {
					while (argsQueue.isEmpty()) {
						argsQueue.wait();
					}
					notification = (Notification) argsQueue.remove();
				}
				// Listeners run outside the queue lock, so other threads can keep queueing while
				// listeners execute.
				super.notify(notification.method, notification.args);
				// Only synchronous notify() waits on this. For asyncNotify nobody waits and the
				// call has no effect.
				synchronized (notification) {
					notification.notify();
				}
			}
		}
		catch (InterruptedException e) {
			// Would probably happen if the thread is interrupted
		}
	}
	
	/**
	 * Used to store the notification data
	 */
	private static final class Notification {
		/** Invoked method */
		public final Method method;
		
		/** Listener arguments */
		public final Object[] args;
		
		/**
		 * Constructor
		 * @param method the method to invoke
		 * @param args the arguments
		 */
		public Notification(Method method, Object[] args) {
			this.method = method;
			this.args = args;
		}
	}
}
