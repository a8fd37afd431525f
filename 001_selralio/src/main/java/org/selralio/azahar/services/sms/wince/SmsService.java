/*
 * Receives sms on a background thread through a native layer, checks that each ";;"-separated word
 * is a picto name, maps the sender number to a contact, stores the message in SmsDB and raises a
 * notification. start must run first: it looks up the log and notification services, writes the
 * dictionary file from picto names, loads and registers the native library, initializes it, and
 * only then starts the thread that reads from it. Accepting a notification puts the sms into
 * incomingSms and posts a message to the sms application, which reads it once through
 * getIncomingSms. createNotification rebuilds a notification from the "contactId:text" form that
 * SmsNotification.toString produces.
 */
package org.selralio.azahar.services.sms.wince;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.services.sms.ISmsService;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.services.sms.SmsDB;
import org.selralio.azahar.services.sms.SmsStored;
import org.selralio.azahar.util.Strings;

/**
 * Description:	Service that makes possible the communication among devices
 * 				by means of sms messages. Incoming sms are validated against
 * 				the picto base and delivered as notifications.
 *
 */
public final class SmsService implements ISmsService, Runnable {

	/**
	 * Used both as the receive thread's name and as the sender of the message posted when a
	 * notification is accepted.
	 */
	private static final String	THREAD_NAME			    = "Sms Service";

	/**
	 * Class name returned as the notification handler, and also the target of the state reference
	 * and of the message posted by accept.
	 */
	private static final String	APPLICATION			    = "org.selralio.azahar.apps.sms.AppSms";

	/**
	 * a sms as notification
	 *
	 */
	private class SmsNotification implements INotification {

		final Contact2		contact;

		final Sms			sms;

		SmsNotification(final Contact2 contact, final Sms sms) {
			this.contact = contact;
			this.sms = sms;
		}

		/**
		 * Every sms notification reports itself active.
		 */
		public boolean isActive() {
			return true;
		}

		/**
		 * Only one accepted sms is held: a second accept before getIncomingSms is called replaces
		 * the first.
		 */
		public void accept() {
			//icontrol will call getIncomingSms
			incomingSms = new SmsStored(contact.getID(), sms.toString());

			// Message payload: a state reference to the sms application, this notification, and a
			// null third slot.
			Object[] data = { new StateReference(APPLICATION, null), this, null };
			manager.putMessage(new Message(THREAD_NAME, APPLICATION, 2, 1, data));

		}

		public void cancel() {
		}

		/**
		 * The accept picto comes first and the cancel picto second, each named by a value from the
		 * service config.
		 */
		public Picto[] getConfirmationPictos() {
			final PictoBase pictob = PictoBase.getInstance();
			Picto[] pictos = new Picto[2];

			pictos[0] = pictob.getPicto(config.getValue(ATT_PICTO_ACCEPT));
			pictos[1] = pictob.getPicto(config.getValue(ATT_PICTO_CANCEL));
			return pictos;
		}

		public INotificatorService getService() {
			return SmsService.this;
		}

		public Picto getPicto() {
			return null;
		}

		/**
		 * Builds one disabled icon for the contact, then one disabled icon per picto in message
		 * order, each as tall as the default icon size.
		 */
		public Panel createNotificationPanel(final Panel parent, final ScreenConfiguration scrConfig) {
			Panel panel;
			Icon pic;

			//create a group panel to show the pictos
			panel = new GroupPanel(parent, new GroupPanel.Data(1, 5, 1));
			Point size = scrConfig.getDefaultIconSize();
			//contact
			pic = new Icon(panel, contact.getPicto());
			pic.setEnabled(false);
			pic.setLayoutData(new GridCenterData(-1, size.y));
			
			//create all the pictos of that sms
			Iterator it = sms.iteratePictos();
			Picto picto;
			while (it.hasNext()) {
				picto = (Picto) it.next();
				pic = new Icon(panel, picto);
				pic.setEnabled(false);
				pic.setLayoutData(new GridCenterData(-1, size.y));
			}
			return panel;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// For contact id 7 and text "a;;b" this gives "7:a;;b", which createNotification
			// splits at the first ":".
			return new StringBuffer(String.valueOf(contact.getID())).append(CONTACT_SEPARATOR).append(
					sms.toString()).toString();
		}

	}

	/**
	 * Rewritten by createDicc on every start and read again by validateMessage for each received
	 * sms.
	 */
	private static final String DICTIONARY = new StringBuffer(String.valueOf(Utils.DIR_CONFIG)).append("Diccionary.db").toString();

	private static final String	ATT_PICTO_ACCEPT	= "pictoAccept";
	private static final String	ATT_PICTO_CANCEL	= "pictoCancel";

	/**
	 * Only the first occurrence is used when parsing, so the sms text after it may itself contain
	 * ":".
	 */
	private static final String	CONTACT_SEPARATOR	= ":";

	/**
	 * Name passed to dllRegister during start.
	 */
	private static final String	dllToRegister		= "smsazaharrules.dll";

	//services
	private Manager				manager;

	private INotificationService	notificationService;

	//thread
	private Thread			thread;

	/**
	 * Volatile because stop sets it from another thread while run polls it.
	 */
	private volatile boolean	finish				= false;

	//local members
	private SmsDB			smsDb = SmsDB.getInstance();

	private Config		    config;

	/**
	 * Set by SmsNotification.accept and cleared by getIncomingSms.
	 */
	private SmsStored 		incomingSms;
	/**
	 * Null before start and after stop; send dereferences it, so it needs a started service.
	 */
	private SmsNative   	ntv=null;

    //Log
	private Log	log;

	//cached class lookups
	static Class logClass;
	/**
	 * Resolved lazily on first use and cached in statics shared by every instance.
	 */
	static Class notificationServiceClass;
	static Class smsServiceClass;


	//------------ Services & constructor ------------

	/**
	 * @see org.selralio.azahar.services.IService#start(
	 * org.selralio.azahar.services.IServiceContext, org.selralio.azahar.core.config.Config)
	 */
	public void start(final IServiceContext context, final Config config) throws Exception {

		
		// A failed lookup becomes a NoClassDefFoundError, so start fails instead of running
		// without a log.
		if(logClass == null)
			try {
				logClass= Class.forName("org.selralio.azahar.services.log.Log");
			}catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		log = (Log) context.getService(logClass.getName());

		
		manager = context.getManager();

		this.config = config;

		
		if(notificationServiceClass == null)
			try {
				notificationServiceClass= Class.forName("org.selralio.azahar.services.notifications.INotificationService");
			}catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		notificationService = (INotificationService) context.getService(notificationServiceClass.getName());


		//Crear el diccionario para poder comparar las palabras
		createDicc();

		//Carga de la dll en memoria para referenciar sus metodos externos
	    System.load("/Windows/smsazaharrules.dll");
		// Created only after the library is loaded; registration and initSMS must both finish
		// before the thread starts, because run calls getMessage right away.
		ntv= new SmsNative(log);

		///Registra la azahar rules dll
		ntv.dllRegister(dllToRegister);

		//Inicializar Device Gateway y las notificaciones de mensajes
		ntv.initSMS();

		log.logDebug("create thread");
		//Run in thread
		thread = new Thread(this, THREAD_NAME);
		thread.setDaemon(true);
		// Reset so the service can be started again after stop.
		finish = false;
		thread.start();

	}

	/**
	 * @see org.selralio.azahar.services.IService#stop()
	 */
	public void stop() throws Exception {

		// Set before finishSMS so the loop exits once the current getMessage call returns.
		finish = true;
		// A second stop, or a stop before start, skips all native calls because ntv is then null.
		if(ntv!=null) {
			ntv.finishSMS();
			// getMessage may stay blocked until the next sms arrives, so the wait is bounded.
			if (thread != null)
				thread.join(1000);
			ntv.dllUnregister();
			ntv=null;
		}

	}

	//------------ ISmsService ------------

	/**
	 * @see org.selralio.azahar.services.IService#getServiceInterface()
	 */
	public String getServiceInterface() {
		if(smsServiceClass == null)
			try {
				smsServiceClass= Class.forName("org.selralio.azahar.services.sms.ISmsService");
			}catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		return smsServiceClass.getName();
	}

	/**
	 * @see org.selralio.azahar.services.notifications.INotificatorService#getNotificationHandler()
	 */
	public String getNotificationHandler() {
		return APPLICATION;
	}

	/**
	 * @see org.selralio.azahar.services.notifications.INotificatorService#createNotification(
	 * java.lang.String)
	 */
	public INotification createNotification(String notification) throws WrongNotificationFormatException {
		// For "12:x;;y" the index is 2, giving contact id "12" and sms text "x;;y"; a missing
		// separator or an unknown contact id raises WrongNotificationFormatException.
		int index = notification.indexOf(CONTACT_SEPARATOR);
		if (index < 0)
			throw new WrongNotificationFormatException();
		Contact2 contact = ContactBase.getInstance().getByID(notification.substring(0, index));
		if (contact == null)
			throw new WrongNotificationFormatException();

		Sms sms = Sms.parseSms(notification.substring(index + CONTACT_SEPARATOR.length()));
		return new SmsNotification(contact, sms);
	}

	/**
	 * @see org.selralio.azahar.services.sms.ISmsService#send(
	 * org.selralio.azahar.core.contacts.Contact2, org.selralio.azahar.services.sms.Sms)
	 */
	public void send(final Contact2 contact, final Sms sms) {
		send(contact, sms.toString());
	}

	/**
	 * @see org.selralio.azahar.services.sms.ISmsService#send(
	 * org.selralio.azahar.core.contacts.Contact2, java.lang.String)
	 */
	public void send(final Contact2 contact, final String sms) {
		// The text goes to the contact's stored number as given, with no picto validation.
		ntv.send(contact.getNumber(),sms);		
	}

	/**
	 * @see org.selralio.azahar.services.sms.ISmsService#getSmsDb()
	 */
	public SmsDB getSmsDb() {
		return smsDb;
	}

	/**
	 * @see org.selralio.azahar.services.sms.ISmsService#getIncomingSms()
	 */
	public SmsStored getIncomingSms() {
		// Read and clear, so a second call returns null until another notification is accepted.
		SmsStored r = incomingSms;
		incomingSms = null;
		return r;
	}

	//--------------------- Runnable ----------------------

	public void run() {
		SmsStored smsStored = null;
		Contact2 contact = null;
		String text = null, number = null;
		String msg[] = null;
		// Any Throwable from one message is logged and the loop moves on, so a single bad sms does
		// not end the thread; a null message is skipped.
		while (!finish) {
			try {
				smsStored = ntv.getMessage();
				
				log.logDebug("Mensaje Recibido: "+smsStored);
				if (smsStored == null) {
					continue;
				}
				number = smsStored.getSender();
				text = smsStored.getText();

				///Separo el texto recibido para obtener el numero de pictos que tiene.
				msg = Strings.split(text, ";;");
				log.logDebug("Validar el texto del mensaje "+msg);
				
				//1.Validar el texto.
				String validatedMsg=validateMessage(msg);

				if (validatedMsg != null) {
					
					//2.Extraer el numero.
					log.logDebug("Extraer/validar el numero de telefono");
					// The sender number is only parsed once the text has passed validation.
					number = extractNumber(number);

					//3.Comprobar el numero para ver si pertenece a un contacto (si falla, el contacto es null).
					contact = ContactBase.getInstance().getByNumber(number);
															
					if (contact != null) {
						log.logDebug("contact: "+contact);
						log.logDebug("text: '"+validatedMsg+"'");
						
						///Se guarda el SmsStored
						smsStored=new SmsStored(contact, validatedMsg);
						
						//guardar el sms en la smsdb.
						smsDb.add(smsStored);

						//generate sms notification.
						notificationService.notify(new SmsNotification(contact, Sms.parseSms(smsStored.getText())));
					} else {
						log.logError("el emisor no está en la agenda de contactos");
					}
				} else {
					log.logError("No existe alguna de los pictos/imagenes del sms recibido");
				}
			} catch (Throwable t) {
				log.logThrowable(t);
			}
		}//fin del bucle principal.
		log.logInfo("Ha terminado correctamente");
	}

	/**
	 * Comprobación de pictos para detectar substituciones. Es decir. If palabra_ocr E diccionario (palabra) = verdadero 
	 * ----else---- Existe en la lista de pictos.
	 * @param sms
	 * @return String
	 */
	private String validateMessage(String sms[]){
		// Returns null when there are more than four parts, when spelling correction gives null
		// for a word, or when a word is not a picto name; otherwise returns the corrected words
		// joined by ";;". The array is changed in place. If the dictionary cannot be read, words
		// are checked unchanged. Example: "Casa;;Perro" becomes "casa;;perro" when both are
		// dictionary entries and picto names.
		String res=null;
		if(sms.length<=4){
			PictoBase pictoBase=PictoBase.getInstance();
			boolean allExists=true;
			StringBuffer text = new StringBuffer();
			
			///Primero validar el texto con una comprobacion de palabras.
			Spelling spelling=null;
			try {
				spelling = new Spelling(DICTIONARY);
			} catch (IOException io) {
				log.logThrowable(io);
			}

			for (int i = 0; i < sms.length; i++) {
				log.logDebug("Comprobar sms["+i+"]='"+sms[i]+"'");
				
				if(spelling!=null){
					///Cambia la palabra por correccion de palabras
					sms[i]=spelling.correct(sms[i]);
					log.logDebug("palabra corregida '"+sms[i]+"'");
					if(sms[i] == null){
						allExists=false;
						log.logError("La palabra no existe en el diccionario");
						break;
					}		
				}

				log.logDebug("Buscar en PictoBase...");
				
				if (pictoBase.isNameUsed(sms[i])){
					log.logInfo("es un picto ");
					text.append(sms[i]);
				}else{
					log.logInfo("no es un picto");
					allExists=false;
					break;
				}
				
				// Separators go only between parts, so the result has no trailing ";;".
				if (i < sms.length - 1)
					text.append(";;");	
			}//fin del FOR

			if (allExists) {
				res = text.toString();
			}

		}else{
			log.logError("El sms tiene mas de 4 pictos ("+sms.length+")");
			//sms incorrecto.
		}	

		return res;
	}
	
	/**
	 * Writes one picto name per line. IO errors are logged and not thrown, so start goes on even
	 * if the file is incomplete.
	 */
	private void createDicc(){
		log.logInfo("Creando el fichero de diccionario");
		Picto[] pictos=PictoBase.getInstance().getPictoList();

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(DICTIONARY));
			
			for(int i=0;i<pictos.length;i++){
				bw.write(pictos[i].getName());
				bw.newLine();
			}
		}
		catch (IOException e) {
			log.logThrowable(e);
		}
		finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {
					log.logThrowable(e);
				}
		}
	}

    /**
     * Extracts and returns the first number or phone number in the passed string.
     *
     */
	private String extractNumber(String number) {
		// Tries three rules in order and takes the first non-null result: "Ana <+34600111222>"
		// gives "+34600111222", "+34 600" gives "+34", and "600abc" gives "600". Text with none of
		// these gives "".
		String res;

		log.logDebug("original number='"+number+"'");

		res = getNumberBetweenBrackets(number);
		if (res == null)
			res = getNumberAfterPlus(number);
		if (res == null)
			res = getNumberUntilNotANumber(number);

		log.logDebug("al final en number='"+number+"'");

		return res;
	}

	private static String getNumberBetweenBrackets(String number) {
		int indexBracketOne = number.indexOf('<'), indexBracketTwo = number.indexOf('>');
		String res;

		// The bracket content must parse as a long, with an optional leading "+". Empty brackets
		// throw IndexOutOfBoundsException, and "<abc>" fails to parse; both return null.
		if ((indexBracketOne >= 0) && (indexBracketTwo >= 0) && (indexBracketTwo > indexBracketOne)) {
			res = number.substring(indexBracketOne + 1, indexBracketTwo);
			try {
				if (res.charAt(0) == '+')
					Long.parseLong(res.substring(1));
				else
					Long.parseLong(res);
				return res;
			} catch (NumberFormatException e) {
			} catch (IndexOutOfBoundsException e) {
			}
		}
		return null;
	}

	private static String getNumberAfterPlus(String number) {
		int indexPlus, end;

		// Takes the first "+" plus the digits right after it, so a lone "+" is returned as "+".
		indexPlus = number.indexOf('+');
		if (indexPlus >= 0) {
			end = indexPlus + 1;
			while ((end < number.length()) && (isNumber(number.charAt(end)))) {
				end++;
			}
			return number.substring(indexPlus, end);
		} else
			return null;
	}

	private static String getNumberUntilNotANumber(String number) {
		int end;

		end = 0;
		// Takes only the leading digits, so input that starts with a non-digit gives "".
		while ((end < number.length()) && isNumber(number.charAt(end))) {
			end++;
		}
		return number.substring(0, end);
	}

	/**
	 * Accepts ASCII digits '0' to '9' only.
	 */
	private static final boolean isNumber(char c) {
		if (('0' <= c) && (c <= '9'))
			return true;
		return false;
	}

}
