package org.selralio.azahar.core.ui;

/**
 * A running task dialog is a modal window that can be quickly showed to inform
 * the user of the software progress in a particular task. It offers five
 * different configurations: showing an image, showing text, showing a progress
 * bar, showing a cancel button and wait for user to hit OK button at the end of
 * the task.
 * <p>
 * Running task dialog offers a simple way to execute any action while user
 * views how is the progress of the task.
 * </p>
 * <p>
 * Optionally it can offer the possibility to stop the task by pressing the
 * cancel button. If you want this feature you have to be aware of checking
 * periodically if the user has pressed that button so the task is effectively
 * stopped.
 * </p>
 * 
 * @see org.selralio.azahar.core.utilities.Runner
 */
public interface IRunningTaskDialog extends IRunningTaskDialogImpl {
	/**
	 * Flag to make the running task dialog more customized. This value indicate
	 * the dialog has no special configuration.
	 */
	public final static int FLAG_NONE = 0;
	/**
	 * Flags are single bits combined with |. Bit 0 is never used, so FLAG_NONE (0) differs from
	 * every flag and from any combination of them.
	 */
	public final static int FLAG_SHOW_IMAGE = 1 << 1;
	public final static int FLAG_SHOW_TEXT = 1 << 2;
	public final static int FLAG_SHOW_PROGRESS_BAR = 1 << 3;
	/**
	 * This flag shows the dialog without its window frame.
	 */
	public final static int FLAG_HIDE_FRAME = 1 << 4;
	/**
	 * The cancel button only stops work if the task checks for it periodically, as the class
	 * comment requires. Otherwise the task runs to its end.
	 */
	public final static int FLAG_CANCELABLE = 1 << 5;
	/**
	 * This flag keeps the dialog open after the task finishes, until the user presses OK.
	 */
	public final static int FLAG_WAIT_FOR_USER = 1 << 6;
	/**
	 * Result code for doTask() returning value. This is returned when user
	 * doesn't presses cancel button and no error in the task execution.
	 * 
	 * @see #doTask()
	 */
	public final static int COMPLETED = 0;
	/**
	 * Result code for doTask() returning value. This is returned when user
	 * presses cancel button.
	 * 
	 * @see #doTask()
	 */
	public final static int CANCELLED = 1;
	/**
	 * Result code for doTask() returning value. This is returned when an
	 * exception occurs during the task.
	 * 
	 * @see #doTask()
	 */
	public final static int ERROR = 2;
	/**
	 * Executes the task and returns the result value indicating the
	 * termination. If no exception is thrown and cancel button was not cliked
	 * during execution should return {@link #COMPLETED}. If the cancel button
	 * was pressed during the task the result value is {@link #CANCELLED} and if
	 * an exception occurs during execution, then value is {@link #ERROR}.
	 * Exceptions thrown by runTask() can be get by calling getTaskException().
	 * 
	 * @return Result code of execution.
	 * @see #getTaskException()
	 */
	public int doTask();
	/**
	 * Returns the exception occurred on last execution of this dialog task. If
	 * no error has been sent, this value will be null.
	 * 
	 * @see #doTask()
	 * @return Exception that has ocurred during last execution.
	 */
	public Exception getTaskException();
	/**
	 * A task represents the code that will be run during the execution of the
	 * dialog.
	 */
	public interface ITask {
		/**
		 * Called when dialog runs the task.
		 * 
		 * @throws InterruptedException
		 *             It indicates an error ocurred and the task must stop
		 *             immediatelly.
		 */
		int runTask(IRunningTaskDialogImpl dialog) throws InterruptedException;
	}
}
