package org.selralio.azahar.tutor.controller;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.observer.StateListObserver;
import org.selralio.azahar.tutor.view.AbstractStateView;
import org.selralio.azahar.tutor.view.IButtonListener;
import org.selralio.azahar.tutor.view.StateListener;

/**
 * Manages creation, selection, saving and deletion of the states of one
 * state type.
 */

public class StateController extends AbstractElementController {

	private final AppController appController;

	private final StateModel model;

	private AbstractStateView view;

	private String editing;

	/**
	 * Model events are forwarded to the private handlers without making this class a public
	 * observer.
	 */
	private final StateListObserver stListObserver = new StateListObserver() {
		public void onStateDeleted(String name) {
			StateController.this.onStateDeleted(name);
		}

		public void onStateCreated(String name) {
			StateController.this.onStateCreated(name);
		}
	};

	public StateController(AppController appController, StateModel model) {
		if (appController == null || model == null)
			throw new IllegalArgumentException();
		this.appController = appController;
		this.model = model;
		model.addStateListObserver(stListObserver);
	}

	/**
	 * Must be called before anything that uses view. AppController calls it right after
	 * construction.
	 */
	public void setView(AbstractStateView view) {
		this.view = view;
		this.view.setStateController(this);
		this.view.addStateListener(new StateListener() {
			public void onStateSelected(String name) {
				StateController.this.onStateSelected(name);
			}

		});
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#getName()
	 */
	public String getName() {
		return model.getType();
	}

	public void createButtons() {
		LanguageBundle lang = appController.getLanguageBundle();
		appController.createButton(lang.getString("label_button_save"),
				new IButtonListener() {
					public void onButtonPressed() {
						onSavePressed();
					}
				});
	}

	/**
	 * A null name, as from a cancelled dialog, does nothing. An empty or already used name shows a
	 * warning. Otherwise the state being edited is saved, and the reset model is stored under the
	 * new name with direct access off.
	 */
	public void onNewPressed() {
		LanguageBundle lang = appController.getLanguageBundle();
		String name = appController.showSetName(lang);
		if (name != null) {
			if (checkName(name)) {
				if (editing != null)
					onStateSelected(editing);
				resetModel();
				model.setName(name);
				view.setDirectAccess(false);
				// isDirectAccess is false here, since it was set just above.
				appController.saveState(model, name, view.isDirectAccess());
				model.addState(name);
				editing = name;
			} else {
				appController.getTutorView().showLocalizedMessageBox(
						"message_warning", "message_name_already_used");
			}
		}
	}

	public void onDeletePressed() {
		String name = model.getName();
		// There is nothing to delete when no named state is loaded.
		if (name == null || name.length() == 0)
			return;
		// confirmation
		LanguageBundle lang = appController.getLanguageBundle();
		String title = lang.getString("message_warning");
		String msg = lang.getStringWithParam("message_want_to_delete", name);
		// 4 is the "yes" answer of the message box
		if (appController.showQuestion(title, msg) == 4) {
			// stored state is deleted through the listener
			model.deleteState(name);
			resetModel();
			editing = null;
			view.setEnabled(false);
		}
	}

	/**
	 * Sets the direct access flag shown in the view
	 * 
	 * @param directAccess
	 *            whether the state has a direct access
	 */
	void setDirectAccess(boolean directAccess) {
		view.setDirectAccess(directAccess);
	}

	boolean isDirectAccess() {
		return view.isDirectAccess();
	}

	/**
	 * Selects the nth created state, if it exists
	 */
	void selectState(int i) {
		// An out-of-range index, including any index when there are no created states, does
		// nothing.
		String[] states = model.getCreated();
		if (i >= 0 && i < states.length) {
			onStateSelected(states[i]);
			view.selectState(states[i]);
		}
	}

	/**
	 * Callback for deletion of a state: stops editing it and removes it from
	 * the configuration.
	 */
	private void onStateDeleted(String name) {
		// editing may be null, so the comparison is made on name.
		if (name.equals(editing))
			editing = null;
		appController.onStateDeleted(model.getClassname(), name);
	}

	private void onStateCreated(String name) {
		appController.onStateCreated(model.getClassname(), name);
	}

	/**
	 * Save previous model, load selected model.
	 */
	private void onStateSelected(String name) {
		// Order matters: save writes the state being left under its name before loadState
		// overwrites the model.
		save();
		appController.loadState(model, name);
		editing = name;
	}

	private void onSavePressed() {
		LanguageBundle lang = appController.getLanguageBundle();
		// This saves every state of the app, not only this one.
		appController.save();
		appController.getTutorView().showMessageBox(null,
				lang.getString("message_saved"));
	}

	private void resetModel() {
		model.reset();
	}

	/**
	 * Check for presence of empty or repeated name.
	 */
	private boolean checkName(String name) {
		// Empty names are rejected. Null is never passed, because onNewPressed filters it.
		if (name.length() == 0)
			return false;
		return (!model.isNameUsed(name));
	}

	public AppController getAppController() {
		return appController;
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#refreshView()
	 */
	public void refreshView() {
		view.refresh();
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#save()
	 */
	public void save() {
		// Nothing is saved until a state has been selected or created.
		if (editing != null)
			appController.saveState(model, editing, view.isDirectAccess());
	}

}
