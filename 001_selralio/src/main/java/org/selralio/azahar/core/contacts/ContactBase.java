package org.selralio.azahar.core.contacts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Agenda. <br/>
 * Singleton.
 * 
 */
public final class ContactBase {

	/**
	 * Both read and written inside Utils.DIR_CONFIG.
	 */
	private static final String FILENAME = "ContactBase.xml";

	private static final String ATT_SIZE = "size";
	private static final String ATT_NAME = "name";
	private static final String ATT_PHONENUMBER = "phonenumber";
	private static final String ATT_PICTO = "picto";
	private static final String ATT_ID = "id";
	private static final String ATT_TONE = "tone";
	private static final String ATT_MSGCALL = "msgcall";
	
	private static final String ELE_CONTACT = "contact";
	private static final String ELE_ROOT = "contactbase";
	/**
	 * Must match the character Contact2.toString writes right after the id.
	 */
	private static final String CONTACT_SEPARATOR = "{";

	
	// Variables -------------------------------------------------------------
	private static final PictoBase pictoBase = PictoBase.getInstance();

	/** The instance */
	private static ContactBase instance = null;

	/** The contacts */
	private final List contacts = new ArrayList();


	/**
	 * Creates a new ContactBase object.
	 */
	private ContactBase() {
		// The contact list is loaded from the file once, when the singleton is first built.
		getContacts();
	}

	/**
	 * Returns the instance.
	 * 
	 * @return The instance
	 */
	public static synchronized ContactBase getInstance() {
		if (instance == null) {
			instance = new ContactBase();
		}
		return instance;
	}

	/**
	 * Creates new contact.
	 * 
	 * @param name         The name of the contact
	 * @param phoneNumber  The phone number of the contact
	 * @param picto        The picto of the contact
	 * @param tone         The name of the sound file to call
	 * @param msgCall	   The message to say when calling or mouse over a picto
	 * @return The new contact
	 */
	public synchronized Contact2 create(String name, String phoneNumber, Picto picto, String tone, String msgCall) {

		// Calculating an ID for the new contact. One value higher than the higher ID value
		Log.logDebug("max ID al crear el contacto en contactBase es "+getMaxID());
		// getMaxID gives "0" when the list is empty. With IDs 3 and 7 present, the new ID is 8.
		long id = Long.parseLong(getMaxID());
		if(id ==0) // no contacts yet: IDs start at 1
				id = 1;
		else id=id+1;
		
		// Returns null when the name, number or picto is already taken, and then nothing is saved.
		// Passing true keeps the list sorted by name.
		Contact2 result = create(name, phoneNumber, picto, String.valueOf(id), tone, msgCall, true);
		if (result != null) {
			// change to the list, save
			save();
		}
		return result;

		
	}

	/**
	 * Retrieves contact by name
	 * 
	 * @param  name		The name of the contact
	 * @return The contact or null 
	 */
	public synchronized Contact2 get(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null.");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			// The match is case-insensitive. The first contact in list order wins.
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}


	/**
	 * Retrieves contact by his ID
	 * 
	 * @param  id		The ID of the contact
	 * @return The contact or null 
	 */
	public synchronized Contact2 getByID(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id cannot be null.");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			if (c.getID().equals(id)) {
				return c;
			}
		}
		return null;

	}

	/**
	 * Retrieves contact by phone number
	 * 
	 * @param  phoneNumber	The phone number of the contact
	 * @return The contact or null if there isn't a contact with this phone number
	 */
	public synchronized Contact2 getByNumber(String phoneNumber) {
		if (phoneNumber == null) {
			throw new IllegalArgumentException("phoneNumber cannot be null.");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			Log.logDebug(new StringBuffer(" numero agenda ").append(c.getNumber()).append(" numero llamada ").append(phoneNumber).toString());
			// Either number may end with the other. For example, an incoming "34912345678" matches
			// a stored "912345678". The first such contact in list order is returned.
			if (phoneNumber.endsWith(c.getNumber()) || c.getNumber().endsWith(phoneNumber)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Retrieves all contacts.
	 * 
	 * @return All contacts
	 */
	public synchronized Contact2[] getAll() {
		// This is a snapshot in list order. Later adds or deletes do not change the returned
		// array.
		Contact2[] res = new Contact2[contacts.size()];
		Iterator it = contacts.iterator();
		for (int i = 0; i < res.length; i++) {
			res[i] = (Contact2) it.next();
		}
		return res;
	}


	/**
	 * Returns an unmodifiable iterator over the contacts stored in this ContactBase.
	 * 
	 * @return An iterator over the contacts stored in this ContactBase
	 */
	public synchronized Iterator iterator() {
		// Calling remove on this iterator throws UnsupportedOperationException. The list
		// underneath is an ArrayList, so changing the base while iterating can throw
		// ConcurrentModificationException.
		return Collections.unmodifiableList(contacts).iterator();
	}

	/**
	 * Deletes the contact.
	 * 
	 * @param  contact  The contact to delete
	 * @return true if the contact was deleted, false if not, for example if it doesn't exists in contact database
	 * previously
	 */
	public synchronized boolean delete(Contact2 contact) {
		// Removal matches through Contact2.equals, so all six fields must match.
		boolean result = contacts.remove(contact);
		if (result) {
			// contact deleted, save
			save();
		}
		return result;
	}

	/**
	 * Deletes the contact.
	 * 
	 * @param  id  The ID  of the contact to delete
	 * @return true if the contact was deleted, false if not, for example if it doesn't exists in contact database
	 * previously
	 */
	public synchronized boolean delete(String id) {
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			// A null id matches nothing and returns false. Only the first contact with the id is
			// removed.
			if (c.getID().equals(id)) {
				it.remove();
				save();
				return true;
			}
		}
		return false;
	}


	/**
	 * Updates contact values
	 * 
	 * @param contact      The contact to update
	 * @param name         The new name of the contact
	 * @param phoneNumber  The new phone number of the contact
	 * @param picto        The new picto of the contact
	 */
	public synchronized void update(Contact2 contact, String name, String phoneNumber, Picto picto, String tone, String msgCall) {
		if (contact == null) {
			throw new IllegalArgumentException("contact cannot be null.");
		}
		// The contact is found through equals, so the passed object must match a stored contact on
		// all fields.
		if (contacts.contains(contact)) {
			boolean modified = false;
			// These are reference comparisons. An equal but distinct String still calls the setter
			// and counts as a change, which triggers a save. If a null argument makes a setter
			// throw, the fields before it have already changed and nothing is saved.
			if (name != contact.getName()) {
				contact.setName(name);
				modified = true;
			}
			if (phoneNumber != contact.getNumber()) {
				contact.setNumber(phoneNumber);
				modified = true;
			}
			if (picto != contact.getPicto()) {
				contact.setPicto(picto);
				modified = true;
			}
			if (tone != contact.getTone()) {
				contact.setTone(tone);
				modified = true;
			}
			if (msgCall != contact.getMsgCall()) {
				contact.setMsgCall(msgCall);
				modified = true;
			}
			// save
			if (modified) {
				save();
			}
		}
	}

	/**
	 * Checks if a name is already used.
	 * 
	 * @param  name  The name to check
	 * @return true if used, false if not used
	 */
	public synchronized boolean isNameUsed(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null.");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			// The check is case-insensitive, so "Ana" and "ana" count as the same name.
			if (c.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a phone number is already used.
	 * 
	 * @param  phoneNumber  The phone number to check
	 * @return true if used, false if not used
	 */
	public synchronized boolean isPhoneNumberUsed(String phoneNumber) {
		if (phoneNumber == null) {
			throw new IllegalArgumentException("phoneNumber cannot be null");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			// The match is exact here, unlike the suffix match in getByNumber.
			if (c.getNumber().equals(phoneNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a picto is already used.
	 * 
	 * @param  picto  The picto to check
	 * @return true if used, false if not used
	 */
	public synchronized boolean isPictoUsed(Picto picto) {
		if (picto == null) {
			throw new IllegalArgumentException("picto cannot be null");
		}
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2) it.next();
			if (c.getPicto().equals(picto)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves the number of contacts
	 * 
	 * @return The number of contacts
	 */
	public synchronized int size() {
		return contacts.size();
	}

	// auxiliary methods -----------------------------------------------------

	/**
	 * Fills list of contacts from file
	 */
	private void getContacts() {
		// If the file is missing, the base starts empty.
		File file = new File(new File(Utils.DIR_CONFIG), FILENAME);
		Config root = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			root = XMLConfig.load(is);
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// XMLConfig.load gives null for a file it cannot read or parse; the base then starts empty.
		if (root == null) {
			return;
		}
		Iterator it = root.getSections(ELE_CONTACT).iterator();
		while (it.hasNext()) {
			Config c = (Config) it.next();
			// Passing false keeps the list in file order. Entries that repeat a name, number or
			// picto already loaded are dropped. A missing tone or msgcall defaults to "".
			create(c.getValue(ATT_NAME),
												  c.getValue(ATT_PHONENUMBER),
												  pictoBase.getPicto(c.getValue(ATT_PICTO)),
												  c.getValue(ATT_ID),
												  c.getValue(ATT_TONE,""),
												  c.getValue(ATT_MSGCALL,""),
												  false);
		}
	}

	/**
	 * Creates a new contact with the attributes specified and adds it to this ContactBase, unless there is already
	 * a contact with the same name, the same phone number or the same picto.
	 * 
	 * @param id           The ID of the contact
	 * @param  name        The name of the contact to create
	 * @param  phoneNumber The phone number of the contact to create
	 * @param  picto       The picto identifying the contact to create
	 * @param  tone        The name of the sound file to call
	 * @param  msgCall     The message to say when calling or mouse over a picto
	 * @param  sort        Indicates if elements previously added should be sorted
	 * @return		   The contact added, or null if it was not added
	 */
	private Contact2 create(String name, String phoneNumber, Picto picto, String id, String tone, String msgCall, boolean sort) {
		// These uniqueness checks are the only place where duplicates are kept out of the list.
		if (isNameUsed(name) || isPhoneNumberUsed(phoneNumber) || isPictoUsed(picto) ) {
			return null;
		}
		Contact2 res = new Contact2(name, phoneNumber, picto, id, tone, msgCall);
		contacts.add(res);
		if (sort) {
			Collections.sort(contacts);
		}
		return res;
	}

	private void save() {
		// The whole file is rewritten from the in-memory list on every change. The size attribute
		// records the contact count.
		IXMLElement root = new XMLElement(ELE_ROOT);
		root.setAttribute(ATT_SIZE, String.valueOf(contacts.size()));
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact2 c = (Contact2)it.next();
			IXMLElement ele = new XMLElement(ELE_CONTACT);
			ele.setAttribute(ATT_NAME, c.getName());
			ele.setAttribute(ATT_ID, c.getID());
			ele.setAttribute(ATT_PHONENUMBER, c.getNumber());
			ele.setAttribute(ATT_PICTO, c.getPicto().getName());
			ele.setAttribute(ATT_TONE,c.getTone());
			ele.setAttribute(ATT_MSGCALL,c.getMsgCall());
			
			root.addChild(ele);
		}
		FileOutputStream os = null;
		try {
			File file = new File(new File(Utils.DIR_CONFIG), FILENAME);
			if (!file.exists()) {
				file.createNewFile();
			}
			os = new FileOutputStream(file);
			new XMLWriter(os).write(root, true, 4, true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	
	
	/**
	 * Returns the highest contact ID, or "0" if there are no contacts.
	 * The ID is taken from the contact's string form, which starts with the ID followed by the separator.
	 */
	public String getMaxID(){
		String value = "0";
		if (contacts.size()>0){
			// String.valueOf calls Contact2.toString, which begins with the id. For a string such
			// as "7{Ana, ...}", the substring up to the first '{' is "7".
			String contactMaxID = String.valueOf(Collections.max(contacts, new IDComparator()));
			value = contactMaxID.substring(0,contactMaxID.indexOf(CONTACT_SEPARATOR));
		}
		return value;

		
	}

	/**
	 * Orders contacts by their numeric identifier.
	 */
	private static final class IDComparator implements java.util.Comparator {
		public int compare(Object o1, Object o2) {
			return Integer.parseInt(((Contact2) o1).getID()) - Integer.parseInt(((Contact2) o2).getID());
		}
	}
}
