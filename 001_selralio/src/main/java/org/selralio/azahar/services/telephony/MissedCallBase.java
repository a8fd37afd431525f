/*
 * Keeps the list of missed calls in memory and mirrors it to MissedCallStored.xml in the
 * configuration directory. The single instance reads the file when it is built and adds each
 * stored call without saving. create adds a call and, when asked, rewrites the whole file from the
 * list. get returns an array copy taken under the object's lock, while getAll hands out the list
 * itself.
 */
package org.selralio.azahar.services.telephony;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

public final class MissedCallBase{

	/**
	 * Constante que almacena nombre del fichero para almacenar las 
	 * llamadas perdidas
	 */
	private static final String FILENAME = "MissedCallStored.xml";
	
	/** Constante de nombre de elemento XML */
    private static final String ELE_MISSEDCALLSTORED = "missedcallstored";

    /** Constante de nombre de elemento XML */
    private static final String ELE_CALL = "call";

    /** Constante de nombre de atributo */
    private static final String ATT_ID = "id";
    
    /** Constante de nombre de atributo */
    private static final String ATT_CONTACT = "contact";
    
    
	/**
	 * Lista de llamadas perdidas
	 */
	private final List missedCallList = new ArrayList();
	
	/**
	 * Built when the class loads, so the file is read before any caller gets the instance.
	 */
	private static MissedCallBase instance = new MissedCallBase();
	
	private MissedCallBase() {
		
		this.getMissedCall();
	}
	
	private void getMissedCall(){
		
		File file = new File(new File(Utils.DIR_CONFIG), FILENAME);

        Config c;
        Config root = null;
        InputStream is = null;
        // A missing file ends loading with an empty list. Any other read error leaves root null,
        // which also ends loading once the stream is closed.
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

        if (root == null) {
            return;
        }

        // Each call section becomes one entry with its id and contact attributes. save is false
        // here so that loading does not write the file back.
        Iterator it = root.getSections(ELE_CALL).iterator();
        while (it.hasNext()) {
            c = (Config) it.next();
            this.create(c.getValue(ATT_ID), c.getValue(ATT_CONTACT), false);
        }

	}
	
	/**
	 * A null id makes MissedCall pick its own id from the contact base. With save true, the full
	 * list is written again, not just the new entry.
	 */
	public void create(String id, String contact, boolean save){
		MissedCall res = new MissedCall(id, contact);
		(this.missedCallList).add(res);
		Log.logDebug("missedCall creada con id="+id+" contact="+contact);
		if(save){
			save();
		}
	}
	public static MissedCallBase getInstance() {
		if(instance==null){
			instance = new MissedCallBase();
		}
		
		return instance;
	}

	public List getAll() {
		return this.missedCallList;
	}
	
    /**
     * The array is sized from the list and filled in one step, so callers can keep it while the
     * list later grows.
     */
    public synchronized MissedCall[] get() {

		Log.logDebug("tama\u00f1o missedCall "+this.missedCallList.size());
    	MissedCall[] res = new MissedCall[this.missedCallList.size()];
		this.missedCallList.toArray(res);
		return res;
    }
    
    /**
     * Builds a missedcallstored element with one call child per list entry, in list order, and
     * overwrites the file with it. Returns false after logging if the file cannot be created,
     * opened or written.
     */
    private synchronized boolean save() {
        boolean value = true;
        IXMLElement root = new XMLElement(ELE_MISSEDCALLSTORED);
        for(Iterator it = this.missedCallList.iterator(); it.hasNext(); ) {
        	MissedCall missed = (MissedCall) it.next();

            IXMLElement ele = new XMLElement(ELE_CALL);
            ele.setAttribute(ATT_ID, missed.getID());
            ele.setAttribute(ATT_CONTACT, missed.getContactID());
            
            root.addChild(ele);
        }

        try {
            File file = new File(new File(Utils.DIR_CONFIG), FILENAME);
            if (!file.exists()) {
                            file.createNewFile();
                    }
            FileOutputStream os = new FileOutputStream(file);
            XMLWriter writer = new XMLWriter(os);
            writer.write(root, true, 4, true);
            os.close();
        } catch (FileNotFoundException fne) {
            Log.logThrowable(fne);
            value = false;
        } catch (IOException e) {
            Log.logThrowable(e);
            value = false;
        }

        return value;
    }

}
