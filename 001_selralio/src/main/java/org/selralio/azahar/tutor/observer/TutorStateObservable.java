package org.selralio.azahar.tutor.observer;

/**
 * Notifications of the tutor state path. Nothing observes the tutor state yet, so the
 * notifications reach no one.
 */
public abstract class TutorStateObservable
{
	/**
	 * @param item new current item
	 */
	protected void notifyItemChanged(String item)
	{
	}

	/**
	 * @param statePath state path after moving forward
	 */
	protected void notifyItemStateMovedForward(String statePath)
	{
	}

	/**
	 * @param statePath state path after moving back
	 */
	protected void notifyItemstateMovedBack(String statePath)
	{
	}
}
