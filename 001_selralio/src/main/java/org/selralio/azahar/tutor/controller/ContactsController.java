package org.selralio.azahar.tutor.controller;

import java.util.Iterator;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.view.AbstractContactDialog;
import org.selralio.azahar.tutor.view.AbstractContactsView;
import org.selralio.azahar.tutor.view.ContactsListener;

/**
 * Controller for the contacts view.
 * 
 */
public class ContactsController extends AbstractElementController {
	
	private AppController appController;
	private ContactsModel model;
	private AbstractContactsView view;
	
	/**
	 * Constructor.
	 * @param appController The AppController for this controller.
	 * @param model The ContactsModel for this controller.
	 * @param view The view for this controller.
	 */
	public ContactsController(AppController appController, ContactsModel model, AbstractContactsView view) {
		// Each setter rejects null with IllegalArgumentException before any listener is added to
		// the view.
		super();
		setAppController(appController);
		setModel(model);
		setView(view);
		view.addListener(new ContactsListener() {
			public void onNew() {
				onNewPressed();
			}
			public void onModify() {
				onEditPressed();
			}
			public void onDelete() {
				onDeletePressed();
			}
		});
		
		// The view is filled with the current contacts once. Later changes reach it as an observer
		// of the model.
		Iterator it = model.iterateContacts();
		while (it.hasNext())
			view.addContact((Contact2) it.next());
		
		model.addContactsObserver(view);
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#getName()
	 */
	public String getName() {
		// This controller is not put in AppController's name map, so this name is never looked up
		// there.
		return "title_contacts";
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#createButtons()
	 */
	public void createButtons() {
		// Nothing
	}

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#refreshView()
	 */
	public void refreshView() {
		// Nothing
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#save()
	 */
	public void save(){
		// nothing
	}
	
	/**
	 * Sets the app controller for this contacts controller.
	 * @param appController The AppController to set.
	 */
	private void setAppController(AppController appController) {
		if (appController == null)
			throw new IllegalArgumentException("appController cannot be null.");
		
		this.appController = appController;
	}
	
	/**
	 * Sets the model for this contacts controller.
	 * @param model The ContactsModel to set.
	 */
	private void setModel(ContactsModel model) {
		if (model == null)
			throw new IllegalArgumentException("model cannot be null.");
		
		this.model = model;
	}
	
	/**
	 * Sets the view for this contacts controller.
	 * @param view The AbstractContactsView to set.
	 */
	private void setView(AbstractContactsView view) {
		if (view == null)
			throw new IllegalArgumentException("view cannot be null.");
		
		this.view = view;
	}
	
	/**
	 * Invoked when the add button is pressed.
	 */
	private void onNewPressed() {
		openContactDialog(null);
	}
	
	/**
	 * Invoked when the edit button is pressed.
	 */
	private void onEditPressed() {
		Contact2 contact = view.getSelectedContact();
		// Editing does nothing when no contact is selected.
		if (contact != null)
			openContactDialog(contact);
	}
	
	/**
	 * Invoked when the delete button is pressed.
	 */
	private void onDeletePressed() {
		Contact2 contact = view.getSelectedContact();
		// Deleting does nothing when no contact is selected, and it only deletes after the user
		// confirms.
		if (contact != null) {
			LanguageBundle lang = appController.getLanguageBundle();
			String title = lang.getString("message_warning");
			String msg = lang.getStringWithParam("message_want_to_delete", contact.getName());
			// 4 is the "yes" answer of the message box
			if (appController.showQuestion(title, msg) == 4) {
				model.deleteContact(contact);
			}
		}
	}
	
	/**
	 * Opens a contact dialog.
	 * @param contact If not null, the information of the contact specified is loaded into the dialog as an edit dialog. Otherwise the dialog is opened to create a new contact.
	 */
	private void openContactDialog(Contact2 contact) {
		AbstractContactDialog dialog = appController.getTutorView().createContactDialog(model);
		dialog.setContact(contact);
		dialog.open();
	}
}
