package org.selralio.azahar.core.contacts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Log;

/*
 * Class contacts Database Stores the contacts using the config storage of the system
 */
public class ContactsDB extends Thread {
	private static Config config;
	/**
	 * This list is shared by all instances. Every run appends without clearing, so running twice
	 * lists each contact twice.
	 */
	private static final List contactsDB = new ArrayList();

	public ContactsDB() {// Contructor setting contact configuration file
		// Reads DIR_CONFIG + "Contacts.xml" through XMLConfig. The thread is a daemon, so it does
		// not keep the JVM alive.
		config = XMLConfig.load("Contacts");
		// indicamos que el thread que lance sea de fondo
		setDaemon(true);

	}

	/*
	 * Reads the name, image and phone number of every contact in the contact
	 * file and stores them as <code>Contact</code> objects.
	 */
	public void run() {
		Log.logInfo("Obteniendo contactos...");

		List sections = config.getSections("contact");
		Iterator itSections = sections.iterator();
		while (itSections.hasNext()) {
			Config sectionContact = (Config) itSections.next();
			Contact contact = null;
			try {
				// If any of the three values is null, the Contact constructor throws. That entry
				// is logged and skipped, and the rest still load.
				contact = new Contact(sectionContact.getValue("name"),
						sectionContact.getValue("image"), sectionContact
								.getValue("numphone"));
			} catch (NullPointerException e) {
				Log.logError("Uno de los parametros de contact es nulo " + e);
			}
			if (contact != null) {
				synchronized (contactsDB) {
					contactsDB.add(contact);
				}

			}

		}
	}

	/**
	 * Returns the live shared list, not a copy. It stays empty until a ContactsDB thread has run.
	 */
	public static final List getContactsDB() {
		return contactsDB;
	}

	/*
	 * Gets the image of the contact with the specified phone number.
	 */
	public static String getContactImage(String numPhone) {
		config = XMLConfig.load("Contacts");
		synchronized (contactsDB) {
			Iterator itContacts = contactsDB.iterator();
			Contact contact;
			while (itContacts.hasNext()) {
				contact = (Contact) itContacts.next();
				if (contact.getNumPhone().equals(numPhone))
					return contact.getImage();
			}
		}

		// Returns null when no contact has that number.
		return null;
	}

	public static String getContactNumPhone(String image) {
		config = XMLConfig.load("Contacts");
		Log.logDebug("image " + image);
		// The last character of image is dropped before comparing, so "abc1" matches a contact
		// whose image is "abc". An empty string throws StringIndexOutOfBoundsException.
		String newImage = image.substring(0, image.length() - 1);
		synchronized (contactsDB) {
			Log.logDebug("obtenemos numero del contacto " + newImage
					+ "contactDB " + contactsDB);
			Iterator itContacts = contactsDB.iterator();
			Contact contact;
			while (itContacts.hasNext()) {
				contact = (Contact) itContacts.next();
				if (contact.getImage().equals(newImage)) {
					Log.logDebug("devolvemos " + contact.getNumPhone());
					return contact.getNumPhone();
				}
			}
		}
		return null;
	}

}
