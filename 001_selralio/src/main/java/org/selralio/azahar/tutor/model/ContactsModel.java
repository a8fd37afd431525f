package org.selralio.azahar.tutor.model;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.tutor.observer.ContactObserver;
import org.selralio.azahar.tutor.observer.ContactsObserver;

/**
 * Permite crear y borrar contactos, y trabajar con los datos de
 * un contacto específico.
 *
 * @see Contact2
 */
public class ContactsModel
{
    private static final String ERR_OBSERVER_NULL = "observer cannot be null.";

    /**
     * All instances share the one static ContactBase, so contacts created through any model are
     * visible to every other.
     */
    private static final ContactBase contactbase = ContactBase.getInstance();

    private final List contactsObservers = new LinkedList();
    /**
     * Keyed by reference identity, so a different Contact2 object with the same data does not
     * reach the observers registered for this one. Lists stay in the map even after their last
     * observer is removed.
     */
    private final Map contactObservers = new IdentityHashMap();
	
    public ContactsModel()
    {
    }

    public void addContactsObserver(ContactsObserver observer)
    {
        if (observer == null)
            throw new IllegalArgumentException(ERR_OBSERVER_NULL);
        contactsObservers.add(observer);
    }

    public void removeContactsObserver(ContactsObserver observer)
    {
        if (observer != null)
            contactsObservers.remove(observer);
    }

    public void removeContactsObservers()
    {
        contactsObservers.clear();
    }

    public void addContactObserver(Contact2 contact, ContactObserver observer)
    {
        if (contact == null || observer == null)
            throw new IllegalArgumentException();

        // The first observer for a contact creates its list. The same observer may be added twice
        // and will then be notified twice.
        List list = (List) contactObservers.get(contact);
        if (list != null)
            list.add(observer);
        else
        {
            list = new LinkedList();
            list.add(observer);
            contactObservers.put(contact, list);
        }
    }

    public void removeContactObserver(Contact2 contact, ContactObserver observer)
    {
        if (contact == null)
            throw new IllegalArgumentException();

        // An unknown contact or a null observer is ignored rather than rejected.
        List list = (List) contactObservers.get(contact);
        if (list != null && observer != null)
            list.remove(observer);
    }

    public void removeContactObservers()
    {
        contactObservers.clear();
    }


    public Contact2[] getContacts()
    {
        return contactbase.getAll();
    }

    public Iterator iterateContacts()
    {
        return contactbase.iterator();
    }

    public boolean isNameUsed(String name)
    {
        return contactbase.isNameUsed(name);
    }

    public boolean isPhoneNumberUsed(String phoneNumber)
    {
        return contactbase.isPhoneNumberUsed(phoneNumber);
    }

    public boolean isPictoUsed(Picto picto)
    {
        return contactbase.isPictoUsed(picto);
    }

    /**
     * Crea un nuevo contacto con un cierto nombre y número de telefono.
     * @param name nombre del contacto
     * @param number número de teléfono del contacto
     * @return referencia al nuevo contacto creado, o <code>null</code> en caso
     * de error (nombre o telefono duplicados...)
     */
    public Contact2 createContact(String name, String number, Picto picto, String tone, String msgCall)
    {
        // A null result means the base refused the contact, for example because of a duplicate,
        // and nobody is notified.
        Contact2 res = contactbase.create(name, number, picto, tone, msgCall);
        if (res != null)
            notifyContactCreated(res);
        return res;
    }

    public void updateContact(Contact2 contact, String name, String phonenumber, Picto picto, String tone, String msgCall)
    {
        if (contact == null)
            throw new IllegalArgumentException("contact cannot be null.");

        // These flags compare references, so an equal but distinct String counts as a change. They
        // are taken before update, which may alter what the getters return. Changes to tone or
        // call message are never notified.
        boolean nameChanged = name != null && name != contact.getName();
        boolean numberChanged = phonenumber != null && phonenumber != contact.getNumber();
        boolean pictoChanged = picto != null && picto != contact.getPicto();
        contactbase.update(contact, name, phonenumber, picto, tone, msgCall);
        if (nameChanged)
            notifyNameChanged(contact, name);
        if (numberChanged)
            notifyPhoneNumberChanged(contact, phonenumber);
        if (pictoChanged)
            notifyPictoChanged(contact, picto);
    }

    /**
     * Borra un contacto determinado.
     * @param contact referencia al contacto a borrar, no null.
     */
    public void deleteContact(Contact2 contact)
    {
        if (contact == null)
            throw new IllegalArgumentException("contact cannot be null.");
        // Observers hear of the deletion only when the base reports it removed the contact. The
        // contact's own observer list is left in the map.
        if (contactbase.delete(contact))
            notifyContactDeleted(contact);
    }

    /* notify to contacts observers the addition of a new contact.*/
    private void notifyContactCreated(Contact2 contact)
    {
        // Adding or removing an observer from inside a callback makes the LinkedList iterator
        // throw ConcurrentModificationException.
        Iterator it = contactsObservers.iterator();
        while (it.hasNext())
        {
            ContactsObserver observer = (ContactsObserver) it.next();
            observer.onContactCreated(contact);
        }
    }

    /* notify to contacts observers the delete of a contact.*/
    private void notifyContactDeleted(Contact2 contact)
    {
        Iterator it = contactsObservers.iterator();
        while (it.hasNext())
        {
            ContactsObserver observer = (ContactsObserver) it.next();
            observer.onContactDeleted(contact);
        }
    }

    /* notify to the observers of a contact the change of its name.*/
    private void notifyNameChanged(Contact2 contact, String name)
    {
        // Only observers registered for this exact Contact2 reference are notified.
        List list = (List) contactObservers.get(contact);
        if (list != null)
        {
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                ContactObserver observer = (ContactObserver) it.next();
                observer.onNameChanged(name);
            }
        }
    }

    /* notify to the observers of a contact the change of its phone number.*/
    private void notifyPhoneNumberChanged(Contact2 contact, String phoneNumber)
    {
        List list = (List) contactObservers.get(contact);
        if (list != null)
        {
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                ContactObserver observer = (ContactObserver) it.next();
                observer.onPhoneNumberChanged(phoneNumber);
            }
        }
    }

    /* notify to the observers of a contact the change of its picto.*/
    private void notifyPictoChanged(Contact2 contact, Picto picto)
    {
        List list = (List) contactObservers.get(contact);
        if (list != null)
        {
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                ContactObserver observer = (ContactObserver) it.next();
                observer.onPictoChanged(picto);
            }
        }
    }
}
