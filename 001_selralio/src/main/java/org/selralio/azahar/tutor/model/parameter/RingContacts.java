package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.util.Strings;

/**
 * Utilizada para verificar que una lista de ringIDs son contactos válidos o
 * vigentes. Se pueden verificar varios contactos separados por punto y coma (;).
 */
public class RingContacts extends Requisite {

    public boolean check(String value) {

        // Every ID must resolve in ContactBase. The first unknown ID fails, and a value with no
        // IDs passes.
        String[] idContact = Strings.split(value, ";");

        for (int i = 0; i < idContact.length; i++) {
            if (!isContact(idContact[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return "RINGCONTACTS";
    }

    private boolean isContact(String idContact) {
        if (ContactBase.getInstance().getByID(idContact) != null) {
            return true;
        } else {
            return false;
        }
    }

}
