package org.selralio.azahar.tutor.view;

import org.selralio.azahar.tutor.model.StateModel;

/**
 * Element view with the list of alarms and their weekly schedule.
 */
public abstract class AbstractAlarmsView extends AbstractElementView
{
	/**
	 * @param name name of the alarm to be added
	 */
	public abstract void addAlarm(String name);

	/**
	 * @param name name of the alarm
	 * @param stateModel state model loaded with the alarm
	 */
	public abstract void updateAlarm(String name, StateModel stateModel);

	/**
	 * @param name name of the alarm to be removed
	 */
	public abstract void removeAlarm(String name);

	/** Shows the schedule of the alarms again */
	public abstract void updateSchedule();
}
