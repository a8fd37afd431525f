/*
 * Holds the main menu, contacts and services models plus the shared picto base; all stay null
 * until build runs, which ties the services model to the given manager.
 */
package org.selralio.azahar.tutor;

import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.model.ServicesModel;

public class ModelFactory 
{
    MainMenuModel mainMenuModel;
    ContactsModel contactsModel;
    ServicesModel serviceModel;
    PictoBase pictoBase;
    
    
    void build(ApplicationManager appManager)
    {        
        contactsModel = new ContactsModel();
        mainMenuModel = new MainMenuModel();
        serviceModel = new ServicesModel(appManager);
        pictoBase = PictoBase.getInstance();
    }
}
