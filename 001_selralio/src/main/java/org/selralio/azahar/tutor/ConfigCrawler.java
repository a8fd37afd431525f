/*
 * Answers whether a picto, audio or video is referenced, and how many times, by combining the
 * contacts model, the services crawler, the shared picto base and one crawler per registered
 * application. Application crawlers live in a map keyed by application name, filled and emptied
 * through addApplicationConfigCrawler and removeApplicationConfigCrawler, so application-level
 * answers reflect only what is registered at call time. The is...Used methods stop at the first
 * source that reports a hit, while the get...Uses methods sum over every source.
 */
package org.selralio.azahar.tutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.tutor.model.AppModel;
import org.selralio.azahar.tutor.model.ApplicationConfigCrawler;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.ServicesConfigCrawler;
import org.selralio.azahar.tutor.model.ServicesModel;
import org.selralio.azahar.tutor.model.layout.AppLayout;

public class ConfigCrawler 
{
    private final ContactsModel contactsModel;
    private final ServicesConfigCrawler servicesConfigCrawler;
    /**
     * Raw map from application name to its ApplicationConfigCrawler; putting the same name again
     * replaces the earlier crawler, so each application is counted once.
     */
    private final Map applicationConfigCrawlers = new HashMap();

    public ConfigCrawler(ContactsModel contactsModel, ServicesModel servicesModel)
    {
        this.contactsModel = contactsModel;
        servicesConfigCrawler = new ServicesConfigCrawler(servicesModel);
    }
    
    
    public boolean isPictoUsed(Picto picto)
    {
        return contactsModel.isPictoUsed(picto) ||
               servicesConfigCrawler.isPictoUsed(picto) ||
               isPictoUsedInApplications(picto);
    }
    
    
    /**
     * Contacts add at most one use, since only a yes/no check is made there; for example 2
     * application uses, 1 service use and a contact hit give 4.
     */
    public int getPictoUses(Picto picto)
    {
        int uses;
        
        uses  = getPictoUsesInApplications(picto);
        uses += servicesConfigCrawler.getPictoUses(picto);
        
        if (contactsModel.isPictoUsed(picto))
            uses++;
        
        return uses;
    }
    
    
    public boolean isAudioUsed(String audio)
    {
        boolean used;
        
        // Passing true lets the picto-base scan stop at the first matching sound, because only a
        // yes/no answer is needed here.
        used = getAudioUsesInPictoBase(audio, true) > 0;
        
        // The loop condition tests used first, so the remaining application crawlers are skipped
        // once one reports the audio, and none are asked if the picto base already matched.
        for (Iterator it = applicationConfigCrawlers.values().iterator(); !used && it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            used = configCrawler.isAudioUsed(audio);
        }
        
        return used;
    }
    
    
    public int getAudioUses(String audio)
    {
        int uses = 0;
        
        uses = getAudioUsesInPictoBase(audio, false);
        
        for (Iterator it = applicationConfigCrawlers.values().iterator(); it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            uses += configCrawler.getAudioUses(audio);
        }
        
        return uses;
    }
    
    
    /**
     * Videos are looked up only in application configurations; contacts, services and the picto
     * base are not consulted, so with no registered applications this returns false.
     */
    public boolean isVideoUsed(String videopath)
    {
        boolean used = false;
        
        for (Iterator it = applicationConfigCrawlers.values().iterator(); !used && it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            used = configCrawler.isVideoUsed(videopath);
        }
        
        return used;
    }
    
    
    public int getVideoUses(String video)
    {
        int uses = 0;
        
        for (Iterator it = applicationConfigCrawlers.values().iterator(); it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            uses += configCrawler.getVideoUses(video);
        }
        
        return uses;
    }

    
    void addApplicationConfigCrawler(String application, AppModel appModel, AppLayout layout, ConfigHandler configHandler)
    {
        applicationConfigCrawlers.put(application, new ApplicationConfigCrawler(configHandler, appModel, layout));
    }

    
    void removeApplicationConfigCrawler(String application)
    {
        applicationConfigCrawlers.remove(application);
    }
    
    
    private boolean isPictoUsedInApplications(Picto picto)
    {
        boolean used = false;
        
        for (Iterator it = applicationConfigCrawlers.values().iterator(); !used && it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            used = configCrawler.isPictoUsed(picto);
        }
        
        return used;
    }

    
    private int getPictoUsesInApplications(Picto picto)
    {
        int uses = 0;
        
        for (Iterator it = applicationConfigCrawlers.values().iterator(); it.hasNext();)
        {
            ApplicationConfigCrawler configCrawler = (ApplicationConfigCrawler)it.next();
            uses += configCrawler.getPictoUses(picto);
        }
        
        return uses;
    }
    
    
    private int getAudioUsesInPictoBase(String audio, boolean fastReturn)
    {
        int uses = 0;
        
        Picto[] pictos = PictoBase.getInstance().getPictoList();
        
        // With fastReturn true the loop ends as soon as uses reaches 1; with false it counts every
        // picto whose sound equals audio. audio must not be null, since equals is called on it.
        for (int i=0; (!fastReturn || uses == 0) && i < pictos.length; i++)
        {
            if (audio.equals(pictos[i].getSound())) uses++;
        }
        
        return uses;
    }
}
