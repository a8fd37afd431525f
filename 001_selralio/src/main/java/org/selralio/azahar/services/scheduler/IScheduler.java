package org.selralio.azahar.services.scheduler;

import java.util.Date;

import org.selralio.azahar.services.IService;

/**
 * Runs tasks once at a given time. A time already past runs the task at once.
 */
public interface IScheduler extends IService {

	void addTask(ITask task, Date time);

	/**
	 * @param time milliseconds since the epoch, as returned by Alarm.getNextTime().
	 */
	void addTask(ITask task, long time);
}
