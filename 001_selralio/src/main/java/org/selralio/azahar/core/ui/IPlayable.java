package org.selralio.azahar.core.ui;

/**
 * Interface for things supposed to be executed in a different thread. Can be
 * interpreted like a task or a thread.
 */
public interface IPlayable {
	/**
	 * Task code.
	 *
	 * @throws InterruptedException If task fails or is interrupted.
	 */
	void syncPlay() throws InterruptedException;
}
