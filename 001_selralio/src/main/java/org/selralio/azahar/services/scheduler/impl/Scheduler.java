package org.selralio.azahar.services.scheduler.impl;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.scheduler.IScheduler;
import org.selralio.azahar.services.scheduler.ITask;

/**
 * Scheduler on one daemon timer thread. A task that throws is logged and does not stop the
 * others.
 */
public class Scheduler implements IScheduler {

	private final Timer timer = new Timer("Scheduler", true);

	public void start(IServiceContext context, Config config) {}

	public void stop() {
		timer.cancel();
	}

	public String getServiceInterface() {
		return IScheduler.class.getName();
	}

	public void addTask(ITask task, Date time) {
		addTask(task, time.getTime());
	}

	public void addTask(final ITask task, long time) {
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					task.exec();
				} catch (Throwable e) {
					Log.logThrowable(e);
				}
			}
		}, new Date(time));
	}
}
