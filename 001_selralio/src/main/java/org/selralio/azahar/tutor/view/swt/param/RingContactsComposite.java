/*
 * Edits a ring parameter as a set of contact IDs picked from the contacts model. Two ID lists are
 * kept side by side: listIDContactAdded holds the chosen IDs in order and listIDContactsAvailable
 * holds the others, while the visible List shows chosen contacts as their name followed by their
 * number in brackets. setValue rebuilds the lists and rows from a ';'-separated ID string, and
 * getValue joins the chosen IDs back into one. The add and remove buttons and the observer
 * callbacks move IDs between the lists and then call controller.updateModel(). Rows are mapped
 * back to contacts by the text before the first '(', compared to contact names ignoring case.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.observer.ContactsObserver;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.DialogList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Lets the user choose the contacts of a ring from the available contacts.
 */
public class RingContactsComposite extends ParamComposite implements
	ContactsObserver {

    private static final String OPEN_BRACKET = "(";
    private static final String CLOSE_BRACKET = ")";
    private static final String SEPARATOR = ";";
    private final Button addButton;
    private final Button removeButton;
    private final List list;
    private final LanguageBundle lang;
    /**
     * IDs of contacts not chosen yet, held as Strings; the add dialog offers them in this order.
     */
    private java.util.List listIDContactsAvailable;
    /**
     * Chosen IDs in the order they were added; getValue joins them in this same order.
     */
    private java.util.List listIDContactAdded;
    /**
     * Fixed-size list view of contactsModel.getContacts(), replaced on every lookup; it is null
     * until updateContactsAvailable first runs, so checkValue and setValue depend on that call
     * having happened.
     */
    private java.util.List contactsBaseList;
    private ContactsModel contactsModel;

    public RingContactsComposite(final SWTTutorView tutorView,
	    final Composite parent, final Parameter param,
	    final LanguageBundle lang, final ContactsModel contactsModel) {

	super(tutorView, parent, param, lang);
	this.lang = lang;

	listIDContactAdded = new ArrayList();
	listIDContactsAvailable = new ArrayList();

	this.contactsModel = contactsModel;
	// Registering here makes onContactCreated and onContactDeleted adjust the ID lists whenever
	// the model reports a change.
	contactsModel.addContactsObserver(this);

	Log.logDebug(new StringBuffer("name ").append(param.getName()).append(
		" value /").append(param.getValue()).append("/ contactsModel ")
		.append(contactsModel).toString());

	// Runs before any widget is built; nothing is chosen yet, so every contact's ID goes into the
	// available list.
	updateContactsAvailable();

	composite.setLayout(new GridLayout(2, true));

	Log.logInfo("se crea el componente List");
	// SWT.MULTI lets several rows be selected, so one remove click can drop all of them.
	list = new List(composite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
	GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	gd.widthHint = SWTUtilities.TEXT_WIDTH;
	gd.heightHint = (SWTUtilities.TEXT_WIDTH) / 2;

	list.setLayoutData(gd);
	list.addSelectionListener(onListSelection);

	addButton = new Button(composite, SWT.PUSH);
	addButton.setText(lang.getString("label_button_add"));
	addButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
	addButton.addSelectionListener(addContactListener);

	removeButton = new Button(composite, SWT.PUSH);
	removeButton.setText(lang.getString("label_button_remove"));
	removeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
	removeButton.addSelectionListener(removeContactListener);
	// No row is selected at first, so remove starts disabled; updateButtons later ties it to the
	// selection count.
	removeButton.setEnabled(false);

	composite.layout();

	update(param, null);
    }

    /**
     * Accepts a parameter only when it carries a RINGCONTACTS condition; the condition's content
     * is not read.
     */
    protected boolean checkParameter(final Parameter p) {
	if (p.getCondition("RINGCONTACTS") != null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Gets the IDs of the added contacts, separated by ';'.
     */
    public String getValue() {
	// Each ID is appended with a trailing ';' and the last character is then cut off, so IDs 3 and
	// 7 give "3;7;" and then "3;7". With no chosen IDs the result is the empty string. The 15
	// characters per ID only presize the buffer.
	String res = "";
	Log.logInfo("dentro de getValue " + listIDContactAdded.size());
	if (listIDContactAdded.size() > 0) {
	    StringBuffer sb = new StringBuffer(15 * listIDContactAdded.size());
	    for (int i = 0; i < listIDContactAdded.size(); ++i) {
		sb.append(listIDContactAdded.get(i)).append(SEPARATOR);
	    }
	    res = sb.substring(0, (sb.length() - 1));
	    Log.logDebug(new StringBuffer("contactList: ").append(res).toString());
	}
	Log.logDebug(new StringBuffer("getValue, devuelve /").append(res).append("/").toString());
	return res;

    }

    /**
     * Sets the contacts to show in the list from their IDs separated by ';'.
     */
    public void setValue(final String value) {

	Log.logDebug(new StringBuffer("value ").append(value).toString());

	String items[] = org.selralio.azahar.util.Strings.split(value, SEPARATOR);
	Log.logDebug(new StringBuffer("en setValue contacsBaseList ").append(
		contactsBaseList.size()).append(" items ").append(items.length).toString());
	// Every chosen ID goes back to the available list and all rows are cleared before the new
	// value is applied, so earlier choices never carry over.
	removeAllContacts();

	// A rejected value makes the model update right after the chosen list was emptied; the loop
	// below still adds any item that does resolve to a contact.
	if (!checkValue(items)) {
	    controller.updateModel();
	}

	// With no contacts in the model, no rows are added and the value is dropped.
	if (contactsBaseList.size() > 0) {
	    for (int i = 0; i < items.length; i++) {
		Log.logDebug(new StringBuffer("item ").append(items[i]).toString());
		Contact2 contact = getContactByID(items[i]);
		Log.logDebug(new StringBuffer("contacto ").append(contact).toString());

		if (contact != null) {
		    Log.logDebug(new StringBuffer("contacto setValue ").append(contact).toString());
		    list.add(new StringBuffer().append(contact.getName()).append("(")
			    .append(contact.getNumber()).append(")").toString());
		    listIDContactAdded.add(contact.getID());
		    Log.logDebug(new StringBuffer("añade al componente el contacto ").append(
			    getContactByID(items[i]).getName()).append(" id ").append(items[i]).toString());
		    // remove(Object) drops the first equal ID, which keeps a chosen contact out of the add
		    // dialog.
		    listIDContactsAvailable.remove(contact.getID());
		}

	    }

	}
	updateButtons();

    }

    /**
     * Rejects an empty item array, more items than there are contacts, or any ID the model does
     * not know. With contacts 1, 2 and 3, "1;2" passes, "1;9" fails on 9, and "1;2;3;1" fails on
     * its count of 4.
     */
    private boolean checkValue(String[] value) {
	if (value.length == 0 || value.length > contactsBaseList.size()) {
	    return false;
	} else {
	    for (int i = 0; i < value.length; i++) {
		if (getContactByID(value[i]) == null) {
		    return false;
		}
	    }
	}
	return true;
    }

    private void updateButtons() {
	Log.logDebug(new StringBuffer("listIDContactsAvailable ").append(listIDContactsAvailable.size()).append(
		" list.getSelectionCount() ").append(list.getSelectionCount()).toString());
	// Add stays usable while any contact is left to choose; remove needs at least one selected
	// row.
	addButton.setEnabled(listIDContactsAvailable.size() > 0);
	removeButton.setEnabled(list.getSelectionCount() > 0);
    }

    private SelectionListener addContactListener = new ButtonSelectionAdapter() {
	public void widgetSelected(final SelectionEvent e) {
	    // When nothing is available, no dialog opens and only updateButtons runs.
	    if (listIDContactsAvailable.size() > 0) {
		DialogFactory factory = getTutorView().dialogFactory(lang);
		DialogList dialog = factory.createListDialog(composite.getShell());
		dialog.setText(lang.getString("title_choose_contacts"));

		Log.logDebug("tenemos en contactos disponibles " + listIDContactsAvailable.size());
		for (int i = 0; i < listIDContactsAvailable.size(); i++) {
		    Log.logDebug(new StringBuffer("i ").append(i).append(" contactAvailable ").append(
			    getContactByID((String) listIDContactsAvailable.get(i)).getName()).toString());
		}

		String[] items = null;

		int tam = listIDContactsAvailable.size();
		items = new String[tam];

		for (int i = 0; i < tam; i++) {
		    String id = (String) listIDContactsAvailable.get(i);
		    Log.logDebug(new StringBuffer("i ").append(i).append(" id ").append(id).append(
			    " contactAvailable ").append(getContactByID(id).getName()).append(" id ").append(
			    id).toString());
		    Contact2 contact = getContactByID(id);
		    // Rows use the same name(number) text as the List, so the chosen row can be mapped
		    // back by its name.
		    items[i] = new StringBuffer().append(contact.getName()).append("(").append(
			    contact.getNumber()).append(")").toString();
		}

		dialog.setItems(items);

		String item = (String) dialog.open();
		// A null result adds nothing, but updateModel below runs either way.
		if (item != null) {
		    // The name is the text before the first '(', so "Home(555)" gives "Home". The ID comes
		    // from the first contact whose name matches that text ignoring case.
		    String name = org.selralio.azahar.util.Strings.split(item, OPEN_BRACKET)[0];
		    String id = getContact(name).getID();
		    Log.logDebug(new StringBuffer("se añade ").append(item).append(" id ").append(id).toString());
		    // Only the ID lists change here; List rows are written only by setValue.
		    listIDContactAdded.add(id);
		    listIDContactsAvailable.remove(id);
		}
		controller.updateModel();
	    }

	    updateButtons();
	}
    };

    private SelectionListener removeContactListener = new ButtonSelectionAdapter() {
	public void widgetSelected(final SelectionEvent e) {
	    // Each selected row is mapped back to an ID through its name, then moved from the chosen
	    // list to the available list.
	    String[] selectedItems = list.getSelection();
	    for (int i = 0; i < selectedItems.length; i++) {
		String name = org.selralio.azahar.util.Strings.split(selectedItems[i], OPEN_BRACKET)[0];
		String id = getContact(name).getID();
		Log.logDebug(new StringBuffer("se elimina ").append(selectedItems[i]).append(" id ").append(id).toString());
		listIDContactAdded.remove(id);
		listIDContactsAvailable.add(id);
	    }
	    controller.updateModel();
	    updateButtons();
	}
    };

    private void removeAllContacts() {
	list.removeAll();

	for (Iterator i = listIDContactAdded.iterator(); i.hasNext();) {
	    Object id = i.next();
	    // The contains check keeps an ID from being listed twice as available.
	    if (!listIDContactsAvailable.contains(id)) {
		listIDContactsAvailable.add(id);
	    }
	}
	listIDContactAdded.clear();
    }

    private SelectionListener onListSelection = new ButtonSelectionAdapter() {
	public void widgetSelected(final SelectionEvent e) {
	    Log.logInfo("listener onListSelection");
	    updateButtons();
	}
    };

    /**
     * Refreshes contactsBaseList from the model on each call and returns the first contact whose
     * ID equals id, or null if none does. A null id throws IllegalArgumentException.
     */
    private Contact2 getContactByID(String id) {
	if (id == null) {
	    throw new IllegalArgumentException("id cannot be null.");
	}

	Contact2[] contacts = contactsModel.getContacts();
	contactsBaseList = Arrays.asList(contacts);

	for (Iterator iter = contactsBaseList.iterator(); iter.hasNext();) {
	    Contact2 c = (Contact2) iter.next();
	    if (c.getID().equals(id)) {
		return c;
	    }
	}

	return null;
    }

    /**
     * Same search as getContactByID, but it compares names ignoring case and returns the first
     * match or null.
     */
    private Contact2 getContact(String name) {
	if (name == null) {
	    throw new IllegalArgumentException("name cannot be null.");
	}

	Contact2[] contacts = contactsModel.getContacts();
	contactsBaseList = Arrays.asList(contacts);

	for (Iterator iter = contactsBaseList.iterator(); iter.hasNext();) {
	    Contact2 c = (Contact2) iter.next();
	    if (c.getName().equalsIgnoreCase(name)) {
		return c;
	    }
	}

	return null;
    }

    /**
     * Rebuilds the available list from the model and skips IDs that are already chosen; with
     * contacts 1, 2 and 3 and 2 chosen, 1 and 3 become available.
     */
    private void updateContactsAvailable() {

	Contact2[] contacts = contactsModel.getContacts();
	contactsBaseList = Arrays.asList(contacts);
	listIDContactsAvailable.clear();
	Log.logDebug(new StringBuffer("borramos listIDContactsAvailable tamaño= ").append(
		listIDContactsAvailable.size()).append(" listIDContactAdded ").append(listIDContactAdded.size()).toString());

	for (Iterator iter = contactsBaseList.iterator(); iter.hasNext();) {
	    Contact2 contact = (Contact2) iter.next();
	    if (!listIDContactAdded.contains(contact.getID())) {
		listIDContactsAvailable.add(contact.getID());
		Log.logDebug(new StringBuffer("añade ").append(contact).append(" a listIDContactsAvailable").toString());
	    }
	}
    }

    /**
     * @see org.selralio.azahar.tutor.observer.ContactsObserver#onContactCreated(org.selralio.azahar.core.contacts.Contact2)
     */
    public void onContactCreated(final Contact2 contact) {
	// The new ID is appended with no duplicate check, so it appears last in the add dialog.
	listIDContactsAvailable.add(contact.getID());
	Log.logDebug(new StringBuffer("añadimos el nuevo contacto creado ").append(contact.getID()).toString());
	updateButtons();
    }

    /**
     * @see org.selralio.azahar.tutor.observer.ContactsObserver#onContactDeleted(org.selralio.azahar.core.contacts.Contact2)
     */
    public void onContactDeleted(final Contact2 contact) {
	Log.logDebug(new StringBuffer("onContactDeleted ").append(contact).toString());
	// The contact's ID leaves the available list whether or not it was added. Rows are matched
	// to the deleted contact by name, ignoring case, and its ID is then dropped from the added
	// list.
	listIDContactsAvailable.remove(contact.getID());
	String[] items = list.getItems();
	for (int i = 0; i < items.length; i++) {
	    String name = org.selralio.azahar.util.Strings.split(items[i], OPEN_BRACKET)[0];
	    if (name.equalsIgnoreCase(contact.getName())) {
		listIDContactAdded.remove(contact.getID());
		Log.logDebug(new StringBuffer("se elimina del componente List ").append(contact).toString());
	    }
	}
	// The model and buttons are refreshed even when no row matched the deleted contact.
	controller.updateModel();
	updateButtons();
    }
}
