package org.selralio.azahar.tutor.controller;

import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.observer.StateListObserver;
import org.selralio.azahar.tutor.view.AbstractAlarmsView;
import org.selralio.azahar.tutor.view.ItemListener;
import org.selralio.azahar.tutor.view.StateListener;

/**
 * Controller that manages the alarms list.
 */
public class AlarmsController extends AbstractElementController implements
		StateListObserver, StateListener, ItemListener {

	private final AppController appController;

	private final AbstractAlarmsView view;

	private final StateModel stateModel;

	private String selectedAlarm;

	/**
	 * Constructor.
	 * @param appController
	 * @param view
	 * @param stateModel
	 */
	public AlarmsController(AppController appController,
			AbstractAlarmsView view, StateModel stateModel) {
		this.appController = appController;

		this.view = view;

		this.stateModel = stateModel;
		// The listeners are registered here, so events can arrive while selectedAlarm is still
		// null. Every handler accepts a null selection.
		stateModel.addStateListObserver(this);

		appController.getView().addItemListener(this);
	}

	public void createButtons() {
		view.updateSchedule();
	}

	public String getName() {
		return "title_alarms_list";
	}

	/**
	 * The row of the alarm that was selected before is refreshed from its stored state, and only
	 * then does the new alarm become the selection.
	 */
	public void onStateCreated(String name) {
		if (selectedAlarm != null)
			updateAlarm(selectedAlarm);
		selectedAlarm = name;
		view.addAlarm(name);
		updateAlarm(name);
	}

	public void onStateDeleted(String name) {
		// The selection is cleared whichever alarm was deleted.
		view.removeAlarm(name);
		selectedAlarm = null;
	}

	public void onStateSelected(String name) {
		if (selectedAlarm != null)
			updateAlarm(selectedAlarm);
		selectedAlarm = name;
	}

	/**
	 * @see org.selralio.azahar.tutor.view.ItemListener#onElementSelected(java.lang.String, java.lang.String)
	 */
	public void onElementSelected(String element, String oldElement) {
		// Nothing is refreshed unless the alarms list is the element being shown and an alarm is
		// selected.
		if (AppController.VIEW_NAME_ALARMS_LIST.equals(element) &&
				selectedAlarm != null) {
			updateAlarm(selectedAlarm);
			view.updateSchedule();
		}
	}

	/**
	 * Updates the alarm in the view with its stored state model
	 * @param alarmName
	 */
	private void updateAlarm(String alarmName) {
		view.updateAlarm(alarmName, getAlarmStateModel(alarmName));
	}


	/**
	 * @see org.selralio.azahar.tutor.view.ItemListener#onExit()
	 */
	public void onExit() {
		// nothing
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#refreshView()
	 */
	public void refreshView() {
		// nothing
	}
	
	/**
	 * @see org.selralio.azahar.tutor.view.ItemListener#onHelpPressed()
	 */
	public void onHelpPressed() {
		// nothing
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#save()
	 */
	public void save(){
		// nothing
	}
	
	/**
	 * @param alarmName
	 * @return a copy of the state model loaded with the given alarm
	 */
	private StateModel getAlarmStateModel(String alarmName) {
		// The alarm is loaded into a new StateModel built from stateModel, so neither the model
		// being edited nor the direct access flag in the matching state controller's view is
		// reloaded.
		StateModel alarmModel = new StateModel(stateModel);
		appController.loadState(alarmModel, alarmName);
		return alarmModel;
	}

}
