package org.selralio.azahar.tutor.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.model.AppModel;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.model.StateInfo;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.model.StateResult;
import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.ServiceDependency;
import org.selralio.azahar.tutor.observer.MainMenuAdapter;
import org.selralio.azahar.tutor.view.AbstractAlarmsView;
import org.selralio.azahar.tutor.view.AbstractContactsView;
import org.selralio.azahar.tutor.view.AbstractGalleryView;
import org.selralio.azahar.tutor.view.AbstractItemView;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.AbstractStateView;
import org.selralio.azahar.tutor.view.IButtonListener;
import org.selralio.azahar.tutor.view.ItemAdapter;
import org.selralio.azahar.tutor.view.swt.SWTItemView;
import org.selralio.azahar.tutor.view.swt.SWTLimitersPanel;

/**
 * Splits AppView in two parts: controlled by an AbstractElementController:
 * Manages app elements one by one. Observes main buttons pressed, view to show
 * must know them by name.
 * 
 */

public class AppController extends AbstractItemController {

	/**
	 * These are the names of the elements added to the item view. AlarmsController compares
	 * selected element names with VIEW_NAME_ALARMS_LIST, which is also the name the alarms view is
	 * created under, so the two must stay equal.
	 */
	protected static final String VIEW_NAME_LIMITERS = "limiters";

	protected static final String VIEW_NAME_ALARMS_LIST = "alarms_list";

	/**
	 * These are the parameter names read from state models for previews and main menu accesses.
	 */
	private static final String PICTO = "picto";

	private final static String MESSAGE = "message";

	private final ConfigHandler cHandler;

	private final AppModel model;

	/**
	 * Order matters here. Element 0 gets its buttons at construction, and loadFirstStates walks
	 * the list in this order. The gallery is always appended, so the list is never empty.
	 */
	private final ArrayList elementControllerList = new ArrayList();

	/**
	 * This map is keyed by getName and holds only state controllers and the gallery. Selecting
	 * contacts, alarms or limiters finds no controller there.
	 */
	private final Map nameControllerMap = new HashMap();

	public AppController(Tutor tutor, ApplicationInfoEx appInfo,
			AbstractItemView view, ConfigHandler cHandler) {
		super(tutor, view);
		if (appInfo == null || cHandler == null)
			throw new IllegalArgumentException(
					"null argument: appInfo=" + appInfo + ", cHandler="
							+ cHandler);

		model = appInfo.getModel();
		this.cHandler = cHandler;
		lang = appInfo.getLanguageBundle();
		// Registered before the alarms controller, so a state left is saved before that list reads it.
		view.addItemListener(new ItemListener());
		// Controllers must exist before the stored states are added and the first states are
		// loaded.
		createElementControllers(appInfo);
		addCreatedStates();
		loadFirstStates();
		// performs required initialization on first element
		AbstractElementController elController = (AbstractElementController) elementControllerList
				.get(0);
		elController.createButtons();
	}

	/**
	 * Saves every named state, then reports each state that has no references, is not final and is
	 * accessible. After that it saves the main menu and the configuration, each only if modified.
	 * It returns the configuration save result, or true when the configuration was unchanged.
	 */
	public boolean save() {
		//		 save current
		StateModel[] states = model.getStates();
		for (int i = 0; i < states.length; i++) {
			String name = states[i].getName();
			// Unnamed states are skipped, because saveState rejects a null name.
			if (name != null && name.length() > 0) {
				StateController stController = findStateController(states[i]
						.getType());
				saveState(states[i], name, stController
						.isDirectAccess());
			}
		}

		StateResult stRes = new StateResult(model.getName(), lang);
		Iterator it = cHandler.statesIterator();
		while (it.hasNext()) {
			StateInfo stInfo = (StateInfo) it.next();
			StateModel stModel = getStateModel(stInfo.getClassname());
			if (!stInfo.hasReferences() && !stModel.isFinal()
					&& isAccessible(stInfo.getId())) {
				/* stInfo.hasReferences() -> is final,
				   stModel.isFinal()      -> is builtIn,
				   isAccessible(stInfo.getId()) -> is accessible*/
				stRes.addError(stModel);
			}
		}
		it = stRes.errorIterator();
		while (it.hasNext())
			getTutorView().showMessageBox(
					lang.getString("message_warning"),
					(String) it.next());

		// One summary warning follows the per-state messages whenever there is any error.
		if (stRes.hasErrors())
			getTutorView().showMessageBox(
					lang.getString("message_warning"),
					lang.getString("message_empty_screens"));
		
		MainMenuModel mainMenuModel = getTutor().getMainMenuModel();
		if (mainMenuModel.isModified())
			mainMenuModel.save();
		
		if (cHandler.isModified())
			return cHandler.save();
		return true;
	}

	/**
	 * 
	 * @param text
	 * @param listener
	 */
	void createButton(String text, IButtonListener listener) {
		getView().addButton(text, listener);
	}

	/**
	 * 
	 * @param text
	 */
	void deleteButton(String text) {
		getView().deleteButton(text);
	}

	/**
	 * Delete all buttons from current view
	 */
	void deleteButttons() {
		getView().deleteButtons();
	}

	/**
	 * Save the model with the name given in the database
	 * If the model does not exist a new model with name is created
	 * otherwise is updated
	 * 
	 * @param stModel
	 *            The model to save
	 * @param name
	 *            The name to store
	 */
	void saveState(StateModel stModel, String name, boolean directAccess) {
		if (stModel == null || name == null)
			throw new IllegalArgumentException();

		// An id above zero means the state is already stored, so it is updated in place. Otherwise
		// it is added under a new time-based id.
		long id = cHandler.getID(stModel.getClassname(), name);
		if (id > 0)
			cHandler.saveModel(stModel, id);
		else {
			id = generateID();
			cHandler.addState(stModel, name, id);
		}
		MainMenuModel mainMenuModel = getTutor().getMainMenuModel();
		// The main menu access is added or removed to match directAccess. An added access carries
		// the picto and the chain length from getSteps.
		if (directAccess)
			mainMenuModel.addAccess(model.getClassname(), id,
					stModel.getValue(PICTO), getSteps(stModel));
		else
			mainMenuModel.removeAccess(model.getClassname(), id);
	}

	/**
	 * 
	 * @param stModel
	 * @param name
	 */
	void loadState(StateModel stModel, String name) {
		if (stModel == null || name == null)
			throw new IllegalArgumentException();
		// The id returned by loadModel is what the main menu access is looked up by.
		long id = cHandler.loadModel(stModel, name);
		stModel.setName(name);
		boolean directAccess = getTutor().getMainMenuModel().existsAccess(
				model.getClassname(), id);
		// The stored flag goes to the view of that type's controller only when stModel is the
		// model it edits, not a temporary copy loaded for a preview.
		if (stModel == getStateModel(stModel.getClassname()))
			findStateController(stModel.getType()).setDirectAccess(directAccess);
	}

	/**
	 * Shows a yes/no message box and returns the users response
	 * 
	 * @param title
	 *            The message box title
	 * @param string
	 *            The message box message
	 * @return <code>int</code> The return message box code
	 */
	int showQuestion(String title, String string) {
		int options = 12;
		AbstractMessageBox mb = getTutorView().createMessageBox(title, string,
				options, lang);
		return mb.open();
	}

	/**
	 * Shows a dialog for introduce the name for a new model
	 * 
	 * @param lang
	 *            The languague bundle.
	 * 
	 * @return <code>String</code> The name introduced by the user
	 */
	String showSetName(LanguageBundle lang) {
		return getTutorView().createDialogName(lang);
	}

	LanguageBundle getLanguageBundle() {
		return lang;
	}

	private final LanguageBundle lang;

	/**
	 * Controllers are built in display order. For the alarms app the alarms list comes first. Then
	 * there is one state controller per state, a contacts controller when that service is
	 * required, and the gallery last.
	 */
	private void createElementControllers(ApplicationInfoEx appInfo) {
		StateModel[] states = model.getStates();

		int i = 0;
		// in app alarmas alarmsController goes before
		if ("org.selralio.azahar.apps.alarmas.AppAlarmas".equals(appInfo.getAppClass())) {
			AbstractAlarmsView alarmsView = getTutorView().createAlarmsView(
					AppController.VIEW_NAME_ALARMS_LIST, getView(), appInfo);
			AlarmsController alarmsController = new AlarmsController(this,
					alarmsView, states[0]);
			elementControllerList.add(alarmsController);
			// first state controller goes after
			StateController stController = new StateController(this, states[i]);
			AbstractStateView stView = getTutorView().createStateView(
					getView(), states[i], stController);
			// Selecting a state in this view also updates the alarms list selection.
			stView.addStateListener(alarmsController);
			stController.setView(stView);
			elementControllerList.add(stController);
			nameControllerMap.put(stController.getName(), stController);
			// stView has observer
			getTutor().getMainMenuModel().addObserver(
					new MainMenuListener(states[i++], stController));
		}
		// default case
		for (; i < states.length; i++) {
			StateController stController = new StateController(this, states[i]);
			AbstractStateView stView = getTutorView().createStateView(
					getView(), states[i], stController);
			stController.setView(stView);
			elementControllerList.add(stController);
			nameControllerMap.put(stController.getName(), stController);
			// stView has observer
			getTutor().getMainMenuModel().addObserver(
					new MainMenuListener(states[i], stController));
		}
		AppLayout appLayout = appInfo.getLayout();

		ServiceDependency[] requiredServices = appLayout
				.getRequiredServices();

		for (i = 0; i < requiredServices.length; i++) {
			ServiceDependency serviceDependency = requiredServices[i];
			if ("org.selralio.azahar.services.contacts.ContactBase".equals(serviceDependency.getServiceClass())) {
				ContactsModel cModel = getTutor().getContactsModel();
				AbstractContactsView cView = getTutorView().createContactsView(
						getView(), cModel);
				AbstractElementController contactsController = new ContactsController(
						this, cModel, cView);
				elementControllerList.add(contactsController);
			}
			// The limiters panel is added only when its configuration has values. The cast throws
			// ClassCastException for any view that is not an SWTItemView. The panel has no
			// controller.
			if ("org.selralio.azahar.services.limiters.LimitersService".equals(serviceDependency.getServiceClass()) &&
					serviceDependency.getServiceConfig().getNumOfValues() > 0) {
				SWTItemView swtItemView = (SWTItemView) getView();
				SWTLimitersPanel limitersPanel = new SWTLimitersPanel(
						serviceDependency.getServiceConfig(),
						swtItemView.getContentComposite(),
						getView().getLanguageBundle(), getTutor().getLocale());
				getView().addElement(VIEW_NAME_LIMITERS, limitersPanel);
			}
		}
		AbstractGalleryView galleryView = createGallery(getView());
		GalleryController galleryController = new GalleryController(galleryView);
		elementControllerList.add(galleryController);
		nameControllerMap.put(galleryController.getName(), galleryController);
		elementControllerList.trimToSize();
	}

	/**
	 * Add states created in past sessions for screen
	 */
	private void addCreatedStates() {
		// Adds the names stored in the configuration for each state class to that state's created
		// list. This runs again on exit, after the reload.
		StateModel[] states = model.getStates();
		for (int i = 0; i < states.length; i++) {
			Iterator it = (cHandler.getStates(states[i].getClassname()))
					.iterator();
			while (it.hasNext())
				states[i].addState((String) it.next());
		}
	}

	/**
	 * Loads first states in model. To do when controllers and view has been
	 * created.
	 */
	private void loadFirstStates() {
		// Selecting index 0 loads each state controller's first created state. selectState ignores
		// a controller that has none.
		Iterator itr = elementControllerList.iterator();
		while (itr.hasNext()) {
			Object element = itr.next();
			if (element instanceof StateController)
				((StateController) element).selectState(0);
		}
	}

	/**
	 * Create universal id based on current time
	 * 
	 * @return a <code>long</code> with the id
	 */
	private long generateID() {
		// Two states stored in the same millisecond still get distinct ids.
		lastID = Math.max(System.currentTimeMillis(), lastID + 1);
		return lastID;
	}

	private long lastID;

	void onStateDeleted(String stClass, String name) {
		// An id of 0 means no stored state matches, and the failure is only logged.
		long id = cHandler.getID(stClass, name);
		if (id != 0) {
			getTutor().getMainMenuModel().removeAccess(model.getClassname(),
					id);
			cHandler.removeState(id);
		} else
			System.err.println("onStateDeleted: cannot delete state stClass="
					+ stClass + ", name=" + name);
	}

	void onStateCreated(String stClass, String name) {
		// nothing
	}

	/**
	 * Calculates the number of steps along the chain of next states
	 * 
	 * @param stModel
	 * @return an <code>int</code> with the steps
	 */
	private int getSteps(StateModel stModel) {
		// This is the length of the longest chain of next states, counting this state. A state
		// with no next states gives 1. A state whose next states give 1 and 2 gives 3.
		int max = 0;
		Iterator it = stModel.iterateNextStates();
		while (it.hasNext()) {
			StateData stData = (StateData) it.next();
			max = Math.max(max, getSteps(model.getState(stData.getName())));
		}
		return max + 1;
	}

	/**
	 * 
	 * @param view
	 * @return the created gallery view
	 */
	private AbstractGalleryView createGallery(AbstractItemView view) {
		return getTutorView().createGalleryView("gallery", view,
				model.getName());
	}

	/**
	 * returns the StateModel of the class given
	 * 
	 * @param classname
	 *            the classname from metadata
	 * @return the StateModel of given classname
	 */
	private StateModel getStateModel(String classname) {
		StateModel stModel;
		Iterator it = model.stateModelIterator();
		while (it.hasNext())
			if ((stModel = (StateModel) it.next()).getClassname().equals(
					classname))
				return stModel;
		return null;
	}

	/**
	 * True when the state has a main menu access of this app, or when any state referencing it is
	 * accessible, searched recursively.
	 */
	private boolean isAccessible(long id) {
		if (getTutor().getMainMenuModel().existsAccess(model.getClassname(), id))
			return true;

		long[] referencers = cHandler.getReferencers(id);
		for (int i = 0; i < referencers.length; i++)
			if (isAccessible(referencers[i]))
				return true;

		return false;
	}

	/**
	 * Looks up the StateController registered for the given state type.
	 */
	private StateController findStateController(String name) {
		// Keyed by state type, which is what StateController.getName returns. It returns null for
		// a type without a controller.
		return (StateController) nameControllerMap.get(name);
	}

	/**
	 * @return An string with the image or message preview
	 */
	public String getStatePreview(String name, String className) {
		String result = null;
		StateModel clone = cloneModel(name, className);
		// The picto takes precedence over the message. The result is null when the state has
		// neither.
		if (clone.findParameter(PICTO) != null)
			result = clone.getValue(PICTO);
		else if (clone.findParameter(MESSAGE) != null)
			result = clone.getValue(MESSAGE);
		return result;
	}

	public boolean isPictoMessage(String name, String className) {
		StateModel clone = cloneModel(name, className);
		if (clone.findParameter(MESSAGE) != null)
			return true;
		return false;
	}
	
	private StateModel cloneModel(String name, String className) {
		StateModel stMode = getStateModel(className);
		// A new model is loaded so the shared state model is not reloaded, nor that type's direct
		// access flag in the view.
		StateModel clone = new StateModel(stMode);
		loadState(clone, name);
		return clone;
	}

	/**
	 * Listener for DirectAccessRemoved event. To show state consistency.
	 * 
	 */
	private final class MainMenuListener extends MainMenuAdapter {

		private final StateModel stModel;

		private final StateController stController;

		public MainMenuListener(StateModel stModel,
				StateController stController) {
			this.stModel = stModel;
			this.stController = stController;
		}

		/**
		 * 
		 * @see org.selralio.azahar.tutor.observer.MainMenuAdapter#onDirectAccessRemoved(java.lang.String,
		 *      long)
		 */
		public void onDirectAccessRemoved(String appClassname, long id) {
			// Only this app's accesses matter, and only when the removed access belongs to the
			// state currently loaded in stModel.
			if (model.getClassname().equals(appClassname)) {
				String stName = cHandler.getStateName(id);
				if (stName != null && stName.equals(stModel.getName()))
					stController.setDirectAccess(false);
			}
		}

	}

	/**
	 * Listener for element selection and exit of the item view
	 */
	private final class ItemListener extends ItemAdapter {

		/**
		 * Saves the previously selected element and creates the buttons of
		 * the newly selected one.
		 */
		public void onElementSelected(String element, String oldElement) {
			// save actual state
			AbstractElementController controller = (AbstractElementController) nameControllerMap
					.get(oldElement);
			// The element being left is saved before its buttons are removed.
			if (controller != null)
				controller.save();
			// Buttons are cleared even when neither element has a controller.
			deleteButttons();
			controller = (AbstractElementController) nameControllerMap
					.get(element);
			if (controller != null) {
				controller.createButtons();
				controller.refreshView();
			}
		}

		/**
		 * Discards created states, reloads configuration and main menu, and
		 * loads the stored states again.
		 */
		public void onExit() {
			model.clearCreated();
			// Configuration and main menu are reloaded before addCreatedStates reads state names
			// from cHandler again, so states created but not saved are dropped.
			cHandler.reload();
			getTutor().getMainMenuModel().reload();
			getTutorView().setTitle(lang.getString("title_tutor"));
			getTutorView().getItemPanel().show();
			addCreatedStates();
			loadFirstStates();
		}

	}

}
