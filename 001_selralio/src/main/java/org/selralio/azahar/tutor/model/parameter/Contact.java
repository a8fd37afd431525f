package org.selralio.azahar.tutor.model.parameter;

import org.selralio.azahar.core.contacts.ContactBase;

/**
 * Contact condition. Determines if a parameter value corresponds to a contact of this tutor in the device.
 */
final class Contact extends Requisite {

    /**
     * Returns true if the value corresponds to a contact of this tutor in the device.
     *
     * @param value The value to check.
     * @return True if value corresponds to a contact of this tutor in the device.
     * @see Condition#check(String)
     */
    public boolean check(final String value) {
        // The value is passed unchanged as the lookup key. Any non-null entry in ContactBase
        // counts as a match.
        if (ContactBase.getInstance().get(value) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getName() {
        return "CONTACT";
    }        
}
