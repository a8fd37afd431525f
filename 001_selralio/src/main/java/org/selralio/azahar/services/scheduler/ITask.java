package org.selralio.azahar.services.scheduler;

/**
 * A task that the {@link IScheduler} runs once, at the time it was added for.
 */
public interface ITask {

	void exec() throws Exception;
}
