/*
 * Real-clock time service: getTime reads the system clock, and each waitInterval blocks on a
 * SimpleWaitLock from getWaitLock until the interval passes or interruptWait notifies that same
 * lock. A lock from any other source is rejected with IllegalArgumentException.
 */
package org.selralio.azahar.services.time.system;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.time.ITimeService;
import org.selralio.azahar.services.time.WaitLock;

public class SystemTimeService implements ITimeService {

	public void start(IServiceContext context, Config config) {}

	public void stop() {}

	static Class serviceInterfaceClass;
	/**
	 * Loads the interface class by name once, caches it in the static field and returns its name;
	 * a missing class is rethrown as NoClassDefFoundError.
	 */
	public String getServiceInterface(){
		Class c = serviceInterfaceClass;
		if (c == null){
			try { c = serviceInterfaceClass =
				Class.forName("org.selralio.azahar.services.time.ITimeService"); }
			catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
		}
		return c.getName();
	}

	public long getTime() { return System.currentTimeMillis(); }

	public WaitLock getWaitLock() { return new SimpleWaitLock();	}

	public void interruptWait(WaitLock lock) {
		if (!(lock instanceof SimpleWaitLock)) throw new IllegalArgumentException("wrong lock.");
		((SimpleWaitLock)lock).release();
	}

	public void waitInterval(long interval, WaitLock lock) throws InterruptedException {
		if (!(lock instanceof SimpleWaitLock)) throw new IllegalArgumentException("wrong lock.");
		((SimpleWaitLock)lock).hold(interval);
	}


	private static class SimpleWaitLock implements WaitLock{
		
		private final Object lock = new Object();
		
		public void hold(long interval) throws InterruptedException{
			// A zero interval returns at once, because Object.wait(0) would wait with no timeout.
			synchronized (lock) { if (interval != 0) lock.wait(interval);	}
		}
	
		public void release() {
			synchronized (lock) { lock.notify(); }
		}
		
	}

}
