package org.selralio.azahar.services.telephony.wince;

import java.lang.reflect.Method;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.audio.AudioPlayer;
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
import org.selralio.azahar.core.utilities.GenericThreadedNotifier;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.services.telephony.AudioManager;
import org.selralio.azahar.services.telephony.Call;
import org.selralio.azahar.services.telephony.MissedCallBase;
import org.selralio.azahar.services.telephony.NetworkStatus;
import org.selralio.azahar.services.telephony.TelephonyManager;

/**
 * Phone Service implementation. Control and manage calls.
 * When someone calls and a contact exist for this phone number,
 * then notify the manager.
 * 
 */
public class TAPIManager implements TelephonyManager, INotificatorService {
	/*
	 * Application which handles/process the notification.
	 */
	private static final String APPLICATION = "org.selralio.azahar.apps.ring.AppRing";

	/**
	 * Passed to TAPI at init and used as the sender of messages to APPLICATION.
	 */
	final String APP_TAPI_NAME = "AzaharTelephonyService";

	/**
	 * Media mode used when opening the default line.
	 */
	private static final int DW_MEDIA_MODE = 4; // LINEMEDIAMODE_INTERACTIVEVOICE
	private static final int DW_DEFAULT_LINE_ID = 0;
	private static final int DW_DEFAULT_PHONE_ID = 0;

	private static final String ATT_PICTO_ACCEPT = "pictoAccept";
	private static final String ATT_PICTO_CANCEL = "pictoCancel";

	private GenericThreadedNotifier notifier;

	/*
	 * methods to notify the listeners of an incomming or outgoing call
	 */
	private Method incomingCallMethod;
	private Method outgoingCallMethod;

	private Log log;

	private TAPICallCenter callCenter;

	private TAPILine defaultLine;

	private TAPIPhone defaultPhone;

	private Config config;

	private ListenerCall telephonyListener;

	private INotificationService notificationService;

	private IServiceContext context;

	/*
	 * Country code of the country where the device is located
	 */
	private int countryCode;

	// -----------------------------------------------------------

	/**
	 * We suppose the contact is already checked to exist. This class is the
	 * notification of an incomming call. Conforms the notification which will
	 * shown at the notifications area of the desktop.
	 */
	private class CallNotification implements INotification,
			Call.CallListener {
		/**
		 * Set by setCall after construction. isActive, accept and cancel dereference it, so
		 * setCall must come first.
		 */
		Call call;
		final Contact2 contact;
		Manager manager;

		// Default picto to signal the call request.
		final String CALL_PICTO = "llamar por telefono sistema";

		CallNotification(Contact2 contact, Manager manager) {
			this.contact = contact;
			this.manager = manager;
		}

		/**
		 * Sets the call that will be managed. Adds to the call a CallListener
		 * 
		 * @param call
		 */
		public void setCall(Call call) {
			this.call = call;
			// Registering as a listener lets DISCONNECTED remove this notification from the
			// notification area.
			this.call.addCallListener(this);

		}

		/**
		 * If the call is not disconnected, then it is active
		 * 
		 * @return
		 */
		public boolean isActive() {
			// Any state other than DISCONNECTED (3) counts as active.
			if (call.getState() != 3) // DISCONNECTED
				return true;
			else
				return false;
		}

		/**
		 * Process the acceptance of the notification made by the user. Shows
		 * the application process this notification. Defined as the "ring",
		 * "dialing" application.
		 */
		public void accept() { // process the acceptance
			log.logDebug("Acepta la llamada call " + call + " manager "
					+ manager);
			// The message goes to APPLICATION and carries the state reference, this notification
			// and the call.
			StateReference stateRef = new StateReference(APPLICATION, null);
			Object[] data = { stateRef, this, null, call };
			Message msg = new Message(APP_TAPI_NAME, APPLICATION,
					2, 1, data);

			manager.putMessage(msg);
		}

		/**
		 * Process the cancelation, the rejection of the notification.
		 */
		public void cancel() {
			log.logDebug("el contacto de la llamada es " + contact
					+ " y call " + call);
			// The missed call is recorded before terminate, so it is stored even when terminate
			// throws.
			MissedCallBase
					.getInstance().create(null, contact.getID(), true);
			
			try {
				call.terminate();
			} catch (Call.CallException e) {
				log.logThrowable(e);
			}
		}

		/**
		 * Gets the picto that will be used to show the options for
		 * this notification.
		 * 
		 * @return the accept and cancel pictos, as configured.
		 */
		public Picto[] getConfirmationPictos() {

			PictoBase pb = PictoBase.getInstance();

			Picto[] pictos = new Picto[2];
			// Picto names come from the configuration keys pictoAccept and pictoCancel.
			pictos[0] = pb.getPicto(config.getValue(ATT_PICTO_ACCEPT));
			pictos[1] = pb.getPicto(config.getValue(ATT_PICTO_CANCEL));

			return pictos;
		}// getConfirmationPictos

		/**
		 * Gets the service associated with this notification. In this case it
		 * will be the PhoneService.
		 * 
		 * @return
		 */
		public INotificatorService getService() {

			return TAPIManager.this;
		}// getService

		/**
		 * Gets the picto which will be the one used for representing the call.
		 * 
		 * @return
		 */
		public Picto getPicto() {
			return contact.getPicto();// TODO Hacer bonito
		}// getPicto

		/**
		 * Creates an Panel with the notification. Designs its on way to show
		 * how is the notification. Two icons are shown: one representing the
		 * contact and the other representing the call.
		 */
		public Panel createNotificationPanel(Panel parent,
				ScreenConfiguration scrConfig) {
			Panel panel = new GroupPanel(parent, new GroupPanel.Data(1, 2, 1));

			log.logInfo("en createNotificationPanel");
			Point size = scrConfig.getDefaultIconSize();
			Icon icon;
			icon = new Icon(panel, contact.getPicto());//TODO Icono Bonito
			icon.setEnabled(false);
			icon.setBackground(contact.getPicto().getColor());
			// Both icons take their height from the screen's default icon size.
			icon.setLayoutData(new GridCenterData(-1, size.y));
			PictoBase pb = PictoBase.getInstance();
			icon = new Icon(panel, pb.getPicto(CALL_PICTO));
			icon.setEnabled(false);
			icon.setLayoutData(new GridCenterData(-1, size.y));

			return panel;
		}// createNotificationPanel

		public String toString() {
			return contact.getID();
		}// toString
		
		/**
		 * Process a change of the state of the call by a user. The different
		 * state of a notification are:
		 * ACTIVE,IDLE, DIALING, RINGING, FAILED, ONHOLD, DISCONNECTED It is
		 * necessary know when the user start talking and when the user hang up
		 * the call
		 * 
		 * @param call
		 *            is the call which is now talking
		 * @param oldState
		 *            the old state of the call
		 * @param newState
		 *            the new state of the call
		 * @param reason
		 *            why the state of the call change
		 */
		public void onStateChange(Call call, int oldState, int newState, int reason) {
			log.logDebug("oldState =" + oldState + " newState=" + newState);

			switch (newState) {
			case 1: // ACTIVE
				log.logInfo("Linea Activa");
				break;
			case 2: // ONHOLD
				log.logInfo("On hold...");
				break;
			case 6: // RINGING
				log.logInfo("Sonando...");
				// The contact's tone is played asynchronously each time the call enters RINGING.
				AudioPlayer.getInstance().asyncPlay(Utils.DIR_TONE + contact.getTone(),null);
				break;
			case 3: // DISCONNECTED
				log.logInfo("Fin de llamada...");
				// The notification is withdrawn when the call ends, whether or not the user
				// accepted it.
				notificationService.cancelNotification(this);
				break;
			case 4: // DIALING
				log.logInfo("Llamando...");
				break;
			case 5: // TONE
				log.logInfo("Tonos...");
				break;
			default:
				break;
			}
		}

	}

	// ---------------------------------------------------------

	/**
	 * Class which handles notification of incoming calls. Captures the event of
	 * an incoming call. Verify if the contact is in the address book, if it is,
	 * creates the notification and asks to send it.
	 * 
	 */
	private class ListenerCall implements TelephonyManager.TelephonyListener {

		public void onOutgoingCall(Call call) {
		}

		/**
		 * Only callers whose number matches a stored contact get a notification; other calls are
		 * ignored here.
		 */
		public void onIncomingCall(Call call) {

			CallNotification cn = null;
			try {
				log.logDebug("onIncomingCall call = " + call
						+ " getCountryCode " + getCountryCode());
				String phoneNumber = call.getRemoteAddress();

				String number;
				// A leading "+" is stripped before lookup, e.g. "+441234" becomes "441234". The
				// country code is only logged.
				if (call.getRemoteAddress().startsWith("+"))
					number = phoneNumber.substring(1, phoneNumber.length()); //Quita el "+" del comienzo para poder encontrar el contacto, que lo tiene guardado sin "+".
				else
					number = phoneNumber;
				log.logDebug("onIconmingCall number = " + number);

				Contact2 ct = ContactBase.getInstance()
						.getByNumber(number);
				log.logDebug("onIncomingCall contact = " + ct);
				if (ct != null) { // The contact is stored in the Address Book
					// The cast holds because createNotification only returns CallNotification. It
					// throws if no contact has that id.
					cn = (CallNotification) createNotification(ct.getID());
					cn.setCall(call);
					notificationService.notify(cn);
					AudioPlayer.getInstance().asyncPlay(
							Utils.DIR_MSGCALL + ct.getMsgCall(), null);
				}
			} catch (WrongNotificationFormatException e) {
				log.logThrowable(e);
			}
		}
	}

	// -----------------------------------------------------------
	static Class telephonyManagerClass;
	/**
	 * The Class is looked up once and cached; a missing class surfaces as NoClassDefFoundError.
	 */
	public String getServiceInterface() {
		if (telephonyManagerClass == null) {
			try {
				telephonyManagerClass = Class
					.forName("org.selralio.azahar.services.telephony.TelephonyManager");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
		}
		return telephonyManagerClass.getName();
	}

	static Class logClass;
	static Class telephonyListenerClass;
	static Class callClass;

	/**
	 * Starts the TapiManager: gets the log, initializes the native TAPI and
	 * opens the default line and phone.
	 * 
	 * @param context
	 *            is the context of the service.
	 * @param config
	 *            is the configuration of the class.
	 * @exception if the native TAPI cannot be created or the lines
	 *                cannot be opened.
	 */
	public void start(IServiceContext context, Config config)
			throws Exception {

		// The log is fetched first because every later step, including stop on failure, writes to
		// it.
		if (logClass == null) {
			try {
				logClass = Class
								.forName("org.selralio.azahar.services.log.Log");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		log = (Log) context.getService(logClass.getName());
		
		this.context = context;

		log.logDebug("start()");

		// Order matters: the call center must exist before lines open, and lines must open before
		// listeners and the notifier are set up.
		callCenter = new TAPICallCenter(this, context.getNativeHandle());
		boolean r = callCenter.init(APP_TAPI_NAME);
		if (!r) {
			// Left null so that a later stop skips closeLines and shutdown.
			callCenter = null;
			throw new Exception("Cannot create native tapi");
		}

		log.logDebug("openLines()");
		if (!openLines()) {
			log.logDebug("cannot open lines");
			// stop runs here before the notifier exists; the null check inside it covers that.
			stop();
			throw new Exception("cannot open lines");
		}

		Class[] pt;
		Class TelephonyListenerClass;
		if (telephonyListenerClass == null) {
			try {
				TelephonyListenerClass = Class
					.forName("org.selralio.azahar.services.telephony.TelephonyManager$TelephonyListener");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			telephonyListenerClass = TelephonyListenerClass;
		} else {
			TelephonyListenerClass = telephonyListenerClass;
		}

		if (callClass == null) {
			try {
				pt = new Class[] { Class
					.forName("org.selralio.azahar.services.telephony.Call") };
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			callClass = pt[0];
		} else {
			pt = new Class[] { callClass};
		}

		// Both listener methods take a single Call argument and are invoked reflectively through
		// the notifier.
		incomingCallMethod = TelephonyListenerClass.getMethod(
				"onIncomingCall", pt);
		outgoingCallMethod = TelephonyListenerClass.getMethod(
				"onOutgoingCall", pt);
		notifier = new GenericThreadedNotifier(TelephonyListenerClass,
				"TAPIManagerNotifier", log);

		this.config = config;
		// Read once at start; later changes are not picked up.
		countryCode = callCenter.getCountryCode();
		
		telephonyListener = new ListenerCall();
		// Needs the notifier created above. The manager's own listener turns incoming calls into
		// notifications.
		addTelephonyListener(telephonyListener);
		if (notificationServiceClass == null) {
			try {
				notificationServiceClass = Class
					.forName("org.selralio.azahar.services.notifications.INotificationService");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		notificationService = (INotificationService)context.getService(notificationServiceClass.getName());
	}
	
	/**
	 * Teardown order: listener removal, then lines, then call center, then notifier. The context
	 * is cleared last.
	 */
	public void stop() throws Exception {
		log.logDebug("stop()");
		// the notifier does not exist yet when start() fails to open the lines
		if (notifier != null) {
			removeTelephonyListener(telephonyListener);
		}
		if (callCenter != null) {
			closeLines();
			callCenter.shutdown();
			callCenter = null;
		}
		if (notifier != null) {
			notifier.shutdown();
			notifier = null;
		}
		
		this.context = null;
	}
	
	/*
	 * Method which create a particular kind of notification. This methods will
	 * be called by the notificationService and creates the notification for the
	 * contact with the given id, or throws if no such contact exists.
	 */
	static Class notificationServiceClass;
	/**
	 * Called by the notification service with a contact id. Needs the context set by start; an
	 * unknown id throws.
	 */
	public INotification createNotification(String id)
			throws WrongNotificationFormatException {
		log.logDebug("contact id al crear la notificacion es " + id);
		Contact2 ct = ContactBase.getInstance()
				.getByID(id);

		if (ct != null)
			return new CallNotification(ct, context.getManager());
		else
			throw new WrongNotificationFormatException();
	}
	
	/*
	 * Returns the name of the application which will be linked to this service.
	 * This method must return the name of an existing application which will be
	 * used to process the notifications.
	 */
	public String getNotificationHandler() {
		return APPLICATION;
	}//getNotificationHandler

	/*
	 * Open default phone and line devices
	 */
	protected boolean openLines() {
		// The phone is opened only after the line opens; if either fails, whatever was opened is
		// closed again.
		defaultLine = callCenter.openLine(DW_DEFAULT_LINE_ID, DW_MEDIA_MODE);
		boolean res = false;
		if (defaultLine != null) {
			defaultPhone = callCenter.openPhone(DW_DEFAULT_PHONE_ID);
			if (defaultPhone != null) {
				res = true;
			}
		}
		if (!res) {
			closeLines();
		}
		return res;
	}

	/**
	 * Each device is closed at most once and its field cleared, so repeated calls do nothing.
	 */
	protected void closeLines() {
		if (defaultLine != null) {
			defaultLine.close();
			defaultLine = null;
		}

		if (defaultPhone != null) {
			defaultPhone.close();
			defaultPhone = null;
		}
	}

	/**
	 * Gets the log of the class.
	 * 
	 * @return
	 */
	protected Log getLog() {
		return log;
	}

	// TODO we suppose there is a default line

	public NetworkStatus getNetworkStatus() {
		// Requires the default line opened by start; the field is null after stop or a failed
		// start.
		return defaultLine.getNetworkStatus();
	}
	
	public Call newCall(String address) {
		return defaultLine.newCall(address);
	}

	public Call newEmergencyCall(int emergencyType) {
		return defaultLine.newEmergencyCall(emergencyType);
	}
	
	public void addTelephonyListener(TelephonyListener listener) {
		notifier.addListener(listener);
	}//addTelephonyListener

	public void removeTelephonyListener(TelephonyListener listener) {
		notifier.removeListener(listener);
		
	}//removeTelephonyListener

	public int getCountryCode() {
		return countryCode;
	}
	
	//this method is called from the TAPILine
	void notifyNewCall(Call call){
		
		Object[] args = new Object[] { call };

		// The call's direction picks the listener method; delivery is asynchronous on the notifier
		// thread.
		if (call.isIncomingCall()) {
			notifier.asyncNotify(incomingCallMethod, args);
		} else {
			notifier.asyncNotify(outgoingCallMethod, args);
		}
	}//notifyNewCall
	
	public AudioManager getAudioManager(){
		// Requires the default phone opened by start.
		return defaultPhone.getAudioManager();
	}//getAudioManager
}
