/*
 * Holds one missed call as an id and the id of the calling contact; when no id is given, the
 * constructor takes one more than the contact base's highest id.
 */
package org.selralio.azahar.services.telephony;

import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.utilities.Log;

public class MissedCall {

    private String id;

    private String contactId;

    private static final ContactBase contactBase = ContactBase.getInstance();

    MissedCall( String id, String contactId ) {

    	if(id==null){

    		id = getContactBaseID();
    	}
        this.id = id;

        this.contactId = contactId;
    }

    public String getID() {
        return this.id;
    }

    public String getContactID()  {
    	return this.contactId;
    }

    private String getContactBaseID() {
		/* NOTA: Se necesita un identificador unico para cada contacto */
		Log.logDebug("maximo id de contactBase = "+contactBase.getMaxID());
		// The highest id is parsed as a long and one is added, so a maximum of "41" gives "42".
		String uid = String.valueOf(Long.parseLong(contactBase.getMaxID()) + 1);
		return uid;
    }

}
