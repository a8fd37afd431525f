package org.selralio.azahar.core;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.selralio.azahar.Framework;
import org.selralio.azahar.Platform;
import org.selralio.azahar.apps.mainmenu.AppMainMenu;
import org.selralio.azahar.apps.notifications.AppNotification;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.StubAudioPlayer;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.internal.ApplicationContext;
import org.selralio.azahar.core.internal.ServiceManager;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridData;
import org.selralio.azahar.core.ui.GridLayout;
import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.IRunningTaskDialogImpl;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.LinkedStack;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Stack;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.internal.AppJarReader;
import org.selralio.azahar.internal.AppManagerModel;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.lang.impl.LanguageBundleFactory;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.alarms.IAlarmsService;
import org.selralio.azahar.services.alarms.scheduled.ScheduledAlarmsService;
import org.selralio.azahar.services.camera.CameraService;
import org.selralio.azahar.services.camera.ds.DirectShowCameraService;
import org.selralio.azahar.services.camera.impl.CameraServiceImpl;
import org.selralio.azahar.services.gps.GpsService;
import org.selralio.azahar.services.gps.wince.WinMobileGps;
import org.selralio.azahar.services.log.LogService;
import org.selralio.azahar.services.mediaplayer.MediaPlayer;
import org.selralio.azahar.services.mediaplayer.impl.MediaPlayerImpl;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.impl.NotificationService;
import org.selralio.azahar.services.os.OSService;
import org.selralio.azahar.services.os.win32.WinXPService;
import org.selralio.azahar.services.scheduler.IScheduler;
import org.selralio.azahar.services.scheduler.impl.Scheduler;
import org.selralio.azahar.services.sms.ISmsService;
import org.selralio.azahar.services.sms.wince.MockSmsService;
import org.selralio.azahar.services.sms.wince.SmsService;
import org.selralio.azahar.services.telephony.TelephonyManager;
import org.selralio.azahar.services.telephony.wince.TAPIManager;
import org.selralio.azahar.services.time.ITimeService;
import org.selralio.azahar.services.time.system.SystemTimeService;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;

/**
 * Entidad principal en el sistema. Se encarga de gestionar su display, 
 * el gestor de arranque y eventos, el gestor de estados, el de servicios
 * y toda la comunicación con el exterior. Es el responsable de lanzar 
 * las aplicaciones.
 */
public final class Manager extends Entity {
	private static final String APP_NAME_NOTIFICATION = "-notification";
	
	private static final String RESOURCE_BUNDLE_NAME = "org.selralio.azahar.core.Azahar";
	
	private static final String TITLE_WARNING = "title_warning";
	private static final String MESSAGE_CANNOT_LOAD_AUDIO_LIB = "message_cannot_load_audio_lib";
	private static final String MESSAGE_INIT_CACHE = "message_init_cache";
	
	private static LanguageBundle langBundle;
	
	private static Manager instance;
	private static AudioPlayer audioPlayer;
	
	private AppManagerModel appManagerModel;
	private ServiceManager serviceManager;
	private ScreenManager screenManager;
	private NotificationService notificationService;
	
	private AzaharClassLoader clLoader = new AzaharClassLoader();
	
	private IRunningTaskDialog loadingDialog;

	/** Lock and flag used to wait until the first state is shown. */
	private final Object firstStateLock = new Object();
	private boolean firstStateShown;

	private Platform platform;
	
	
	
	private StatesController statesController;

	/** El gestor de las notificaciones. */
	private NotificationHandler notificationHandler;
	
	private boolean highPriorityMode;	
	private List lowPriorityMessages = new LinkedList();
	
	/** El registro de las aplicaciones, una entrada se crea con el nombre de clase. */
	private final Map applicationRegistry = new HashMap();
	
	/** Pila de aplicaciones activas. */
	private final Stack applicationStack = new LinkedStack();

	/** Constructor privado para evitar su inicialización. */
	private Manager() {
		platform = Platform.getInstance();
	}
	
	/**
	 * Devuelve la instancia del Sistema Azahar.
	 * 
	 * @return la instancia del Sistema Azahar.
	 */
	public static Manager getInstance() {
		// Lazy creation. The name and the config are set only on the first call, and the config
		// file is the simple class name.
		if (instance == null) {
			instance = new Manager();
			instance.setName(Strings.getSimpleClassName(Manager.class.getName()));
			instance.setConfig(loadConfig(Manager.class.getName()));
		}
		return instance;
	}
	
	/**
	 * Returns the country-specific language bundle.
	 * 
	 * @return the country-specific language bundle.
	 */
	public static LanguageBundle getLangBundle() {
		if (langBundle == null) {
			langBundle = new LanguageBundleFactory().createLanguageBundle(RESOURCE_BUNDLE_NAME);
		}
		return langBundle;
	}
	
	/**
	 * Returns the audio player of Azahar.
	 * 
	 * @return the audio player of Azahar.
	 */
	public static AudioPlayer getAudioPlayer() {
		if (audioPlayer == null) {
			audioPlayer = AudioPlayer.getInstance();
		}
		return audioPlayer;
	}
	
	/**
	 * Create the cache for icons
	 * 
	 * @param dialog
	 *            the loading dialog
	 * @param pertentage
	 *            the pertentage for completion of the cache
	 * @param cacheSizes
	 *            the points of the toolbar and iconbar
	 * @throws InterruptedException 
	 */
	public static void createCache(final IRunningTaskDialogImpl dialog,
			final int pertentage, final Point cacheSizes [])
			throws InterruptedException {
		Scale.setResolution(cacheSizes);
		final Framework framework = Framework.getInstance();
		boolean exitsDir = Scale
				.existsCachedDir(framework.getAzaharDirName(5));
		// The cache is built only when its directory is missing. The task runs right here on the
		// calling thread, and any exception from Scale is logged, not thrown. The dialog text is
		// hidden on both paths.
		if (!exitsDir) {
			IRunningTaskDialog.ITask taskCache;
			dialog.setText(getLangBundle().getString(MESSAGE_INIT_CACHE));
			Log.logDebug("No existe la cache de icons");

			taskCache = new IRunningTaskDialog.ITask() {
				public int runTask(final IRunningTaskDialogImpl dialog)
						throws InterruptedException {
					try {
						Log.logInfo("dentro de runTask cache");
						Scale sca = new Scale(true, dialog, pertentage);
						sca.run();
					} catch (Exception ex) {
						Log.logThrowable(ex);
					}
					return 0;
				}
			};

			taskCache.runTask(dialog);
			Log.logInfo("creamos la tarea de crear la cache");
		}
		dialog.showText(false);
	}

	/**
	 * Returns the screen of this entity.
	 * 
	 * @return the screen of this entity.
	 */
	public ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * Returns if the specified main class of the application is installed. In
	 * general, given an application Foo, the main class name is
	 * 
	 * org.selralio.azahar.apps.foo.App
	 * 
	 * @param applicationClassName
	 *            the main class name of the application to check.
	 * @return <code>true</code> if the specified application is installed,
	 *         <code>false</code> otherwise.
	 */
	public boolean isApplicationInstalled(final String applicationClassName) {
		if (applicationClassName == null) {
			throw new IllegalArgumentException();
		}
		// Entries with null info count as installed.
		return applicationRegistry.containsKey(applicationClassName);
	}

	/**
	 * Returns the name of the application that has the focus.
	 * 
	 * @return the name of the application that has the focus.
	 */
	public String getCurrentApplication() {
		// This returns the full class name, not the entity name. NotificationHandler matches it
		// against the "name" attribute of each application section.
		return activeApplication().getClass().getName();
	}

	/**
	 * @return the object to retrieve country-specific values.
	 */
	public LanguageBundle getLanguageBundle() {
		return getLangBundle();
	}

	/**
	 * Ask the state process a interruption signal.
	 * 
	 * Returns <code>false</code> if the current application is in one of the
	 * following cases:
	 * <ul>
	 * <li>Is not possible to interrupt this application due it is configuretly
	 * this behaviour.</li>
	 * <li>A notification is being processed.</li>
	 * </ul>
	 * 
	 * @return <code>true</code> if the focus has been lost,
	 *         <code>false</code> otherwise.
	 */
	public boolean interrupt() {
		final Application application = activeApplication();
		// A rule of two parts: the application must allow interruption, and it must not already be
		// handling a notification. Only then does it get a priority 2 type 8 message.
		final boolean interruptable = application.isInterruptable()
				&& !application.getContext().isProcessingNotification();
		if (interruptable) {
			final Message msg = new Message(getName(), activeApplication()
					.getName(), 2, 8, null);
			activeApplication().putMessage(msg);
		}
		return interruptable;
	}

	/**
	 * Entrs in the internal loop of this entity.
	 * 
	 * @see org.selralio.azahar.core.Entity#init()
	 */
	protected void init() {
		screenManager = new ScreenManager(this);
		if (!screenManager.start()) {
			Log.logError("Cannot create display");
			stopThread();
		}

		statesController = new StatesController(screenManager);

		Component.setFrameColor(screenManager.getConfig().getFrameColor());

		String imagePath;
		URL loadingImageURL;
		Image image;

		IRunningTaskDialog.ITask task = new IRunningTaskDialog.ITask() {
			public int runTask(final IRunningTaskDialogImpl dialog)
					throws InterruptedException {

				// Progress goes to 35 after the cache, 45 after the audio check, 60 after services
				// start, and 80 before the main menu starts.
				final int cachePercentage = 35;

				createCache(dialog, cachePercentage, screenManager.getConfig()
						.getCacheSizes());

				dialog.setProgressValue(cachePercentage);

				if (getAudioPlayer() instanceof StubAudioPlayer) {
					final String title = getLangBundle()
							.getString(TITLE_WARNING);
					final String message = getLangBundle().getString(
							MESSAGE_CANNOT_LOAD_AUDIO_LIB);
					screenManager.showMessageBox(title, message);
				}

				dialog.setProgressValue(cachePercentage + 10);

				// Applications are registered before services. runServices comes after every
				// registerService call. The notification handler is built after runServices,
				// because it reads the notification service config.
				registerApplications();
				registerServices();

				getServiceManager().runServices();

				dialog.setProgressValue(cachePercentage + 25);

				Application appMain = new AppMainMenu();
				String classname = AppMainMenu.class.getName();
				appMain.setName(Strings.getSimpleClassName(classname));
				
				final String _className = classname;
				
				appMain.setConfig(loadConfig(_className));
				
				// The handler must exist before the main menu starts, since processMsg types 10
				// and 12 call it without a null check.
				notificationHandler = new NotificationHandler(Manager.this,
						appMain, getServiceManager().getServiceConfig(
								INotificationService.class.getName()));

				dialog.setProgressValue(cachePercentage + 45);

				startApp(appMain, null, null, null, null);
				
				// Waits until the first state is shown
				synchronized (firstStateLock) {
					// This wait is released only by processMsg type 7, which sets firstStateShown
					// when the first state is pushed. That is why the task runs on its own thread
					// and not on the thread that handles messages. After that, loadingDialog is
					// set to null, so only the first pushed state releases it.
					while (!firstStateShown) {
						firstStateLock.wait();
					}
				}
				
				return 0;
			}
		};

		// Create the running task dialog.
		loadingDialog = screenManager.createTaskDialog(task, 30);

		imagePath = "res/" + getLangBundle().getString("loading") + ".jpg";
		loadingImageURL = getClass().getClassLoader().getResource(imagePath);
		image = Image.loadImage(loadingImageURL);
		loadingDialog.setImage(image);

		// Start dialog execution
		Runnable run = new Runnable() {
			public void run() {
				try {
					loadingDialog.doTask();
				} catch (Exception e) {
					Log.logThrowable(e);
				}
			}
		};
		// A daemon thread, so the loading task never keeps the JVM alive on its own.
		Thread thread = new Thread(run, "LoadingDialog");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Calls to stop all the active applications and its services.
	 * 
	 * @see org.selralio.azahar.core.Entity#finish()
	 */
	protected void finish() {
		// Applications are stopped from the top of the stack down, and all of them are stopped
		// before services, the screen and the audio player are disposed.
		while (!applicationStack.isEmpty()) {
			finishApp((Application) applicationStack.pop());
		}
		getServiceManager().disposeServices();
		screenManager.destroy();
		getAudioPlayer().dispose();

		Log.logDebug("Hilos en "
				+ Thread.currentThread().getThreadGroup().getName() + ": "
				+ Thread.activeCount());
		// Thread.enumerate drops any threads that do not fit the array, so this debug list may be
		// short if threads start meanwhile.
		Thread[] threads = new Thread[Thread.activeCount()];
		int num = Thread.enumerate(threads);
		for (int i = 0; i < num; i++) {
			Log.logDebug("\t" + threads[i].getName());
		}
	}

	/**
	 * Processes a message. More information details about messages in
	 * {@link org.selralio.azahar.core.Message Message Class}.
	 * 
	 * @param msg
	 *            the message to process.
	 */
	protected void processMsg(Message msg) {
		// The Message constructor takes priority third and type fourth. While a confirmation
		// dialog is open, messages with priority above 2 are held back in arrival order. Priority
		// 2 messages, such as the interrupt (type 8) and the forward (type 9), still run at once.
		if (isHighPriorityMode() && msg.getPriority() > 2) {
			lowPriorityMessages.add(msg);
		} else {
			Log.logInfo("Processing " + msg);

			switch (msg.getType()) {
			case 1: {
				// The data layout is [StateReference, INotification or null, Icon, extra args...].
				// Every element from index 3 on is passed as attachedMessages. For example, a
				// length of 5 gives args of length 2, holding data[3] and data[4]. A length of 3
				// or less gives null.
				Object[] data = (Object[]) msg.getData();

				StateReference sta = (StateReference) data[0];
				INotification notification = (INotification) data[1];
				Icon ico = (Icon) data[2];

				String classname = sta.getApplicationClassName();
				Log.logInfo("MSG_CREATE_APP: " + classname);
				String name = Strings.getSimpleClassName(classname);
				if (notification != null) {
					// A notification-launched instance gets this suffix on its entity name, so it
					// can be told apart from a normal launch of the same class.
					name += APP_NAME_NOTIFICATION;
				}

				// The result is null when the class is not in the registry, fails to load, or is
				// not an Application. In that case nothing is started and the message is only
				// logged.
				Application app = createApplication(classname);
				if (app != null) {
					app.setName(name);
					app.setConfig(loadConfig(classname));
					Log.logDebug("Lanzamos la app " + app);

					Object[] args = null;
					if (data.length > 3) {
						args = new Object[data.length - 3];
						System.arraycopy(data, 3, args, 0, args.length);
					}
					startApp(app, sta.getId(), ico, notification, args);
				}

				break;
			}
			case 4: {
				Log.logInfo("MSG_FINISH(" + msg.getSender() + ")");
				Log.logDebug("Finishing " + activeApplication().getName());

				Application application = activeApplication();
				finishApp(application);

				// This check must come before the pop, because processingNotification reads the
				// top of the stack, which is still the finishing application here.
				if (processingNotification()) {
					INotification notification = application.getContext()
							.getNotification();
					getNotificationService().notificationProcessed(notification);
				}

				// After the pop, the application below gets a priority 2 type 9 message, and its
				// active state is shown again.
				applicationStack.pop();
				activeApplication().putMessage(
						new Message(getName(), activeApplication().getName(),
								2, 9, null));

				// The type 4 data must be a non-null Boolean. TRUE suppresses the transition;
				// FALSE allows it only if the config enables transitions and does not use nav
				// touch.
				boolean transition = !((Boolean) msg.getData()).booleanValue()
						&& screenManager.getConfig().useTransitions()
						&& !screenManager.getConfig().useNavTouch();
				statesController.popState(activeApplication().getActiveState(),
						transition);
				break;
			}
			case 7: {
				if (loadingDialog != null) {
					synchronized (firstStateLock) {
						firstStateShown = true;
						firstStateLock.notifyAll();
					}

					loadingDialog = null;
				}

				Object[] data;

				data = (Object[]) msg.getData();
				statesController.pushState((State) data[0],
						(Boolean) data[1],
						(Icon) data[2]);
				break;
			}
			case 9:
				msg.setDestination(activeApplication().getName());
				activeApplication().putMessage(msg);
				break;
			case 10: {
				Object[] args = (Object[]) msg.getData();
				notificationHandler.processNotification(
						(INotification) args[0], ((Boolean) args[1])
								.booleanValue());
				break;
			}
			case 12:
				notificationHandler
						.notificationCanceled((INotification) msg.getData());
				break;
			case 14: {
				Object[] data;

				data = (Object[]) msg.getData();
				statesController.pushState((State) data[0],
						(Boolean) data[1],
						(Icon) data[2]);
				break;
			}
			case 15:
				statesController.popState((State) msg.getData(),
						screenManager.getConfig().useTransitions()
								&& !screenManager.getConfig().useNavTouch());

				// When popping the state leaves a different application on top, the manager sends
				// itself a type 4 with FALSE to finish the active application.
				if (statesController.isApplicationChanged()) {
					putMessage(new Message(getName(), getName(),
							5, 4, Boolean.FALSE));
				}
				break;
			case 16:	{
				screenManager.createTutorDialog(activeApplication().getActiveState());
				break;
			}
			default:
				break;
			}
		}
	}

	private void setHighPriorityMode(final boolean highPriorityMode) {
		synchronized (lowPriorityMessages) {
			if (highPriorityMode != this.highPriorityMode) {
				this.highPriorityMode = highPriorityMode;
				// Held messages are replayed only when the mode changes from true to false;
				// setting the same value again does nothing. They go back through putMessage, so
				// they pass through processMsg again with the mode already off.
				if (!highPriorityMode) {
					for (Iterator it = lowPriorityMessages.iterator(); it
							.hasNext();) {
						putMessage((Message) it.next());
					}
					lowPriorityMessages.clear();
				}
			}
		}
	}

	private boolean isHighPriorityMode() {
		boolean result;
		// Reads the flag under the same lock that setHighPriorityMode uses for the flag and the
		// held list.
		synchronized (lowPriorityMessages) {
			result = highPriorityMode;
		}
		return result;
	}

	/**
	 * Initialize the registry of applications with the manifest of the jar
	 * files.
	 */
	private void registerApplications() {
		Log.logInfo("Registrando aplicaciones...");
		final File appDir = new File(Utils.DIR_APPS);
		final String[] jarList = appDir.list(Files.jarnameFilter());

		// Each jar has its own try, so a failure on one jar does not stop the later ones.
		// The built-in entries below are still added.
		try {
			final AppJarReader reader = new AppJarReader(getLangBundle());
			appManagerModel = new AppManagerModel(reader, getConfig());
			for (int i = 0; jarList != null && i < jarList.length; i++) {
				try {
				final String jarPath = Utils.DIR_APPS + jarList[i];
				ApplicationInfo appInfo = appManagerModel
						.loadApplicationJar(jarPath);
				// Entries are keyed by the application class name. A second jar with the same
				// class replaces the first. File.list gives no fixed order.
				applicationRegistry.put(appInfo.getAppClass(), appInfo);

				Log.logDebug(appInfo.getLocalAppName() + ":"
						+ appInfo.getAppClass());
				} catch (Exception e) {
					Log.logThrowable(e);
				}
			}
		} catch (Exception e) {
			Log.logThrowable(e);
		}

		// These two built-in applications have no jar. They get null entries so that
		// isApplicationInstalled still accepts them.
		applicationRegistry.put(AppMainMenu.class.getName(), null);
		
		Log.logDebug("AppMainMenu:org.selralio.azahar.apps.mainmenu.AppMainMenu");

		applicationRegistry.put(AppNotification.class.getName(), null);
		Log.logDebug("notificaciones:org.selralio.azahar.apps.notifications.AppNotification");
	}

	private void startApp(final Application application,
			final String firstStateId, final Icon ico,
			final INotification notification, final Object[] attachedMessages) {
		// The application is pushed before its thread starts, so from its first step it is the
		// target of activeApplication(), interrupt() and forwarded messages.
		applicationStack.push(application);
		final String applicationClass = application.getClass()
				.getName();
		final IApplicationContext ctx = new ApplicationContext(this,
				getServiceManager(),
				(ApplicationInfo) applicationRegistry.get(applicationClass),
				ico, firstStateId, notification,
				attachedMessages);
		application.setContext(ctx);
		application.startThread();
	}

	private void finishApp(final Application app) {
		app.stopThread();
	}

	private Application createApplication(final String classname) {
		Application app = null;

		if (!isApplicationInstalled(classname)) {
			Log.logError("Application " + classname
					+ " is not registered.");
		} else {
			Log.logDebug("Application class: " + classname);
			try {
				Class appClass = clLoader.loadClass(classname);
				if (Application.class.isAssignableFrom(appClass)) {
					app = (Application) appClass.newInstance();
				} else {
					Log.logError(appClass + " is not an Application subclass");
				}
			} catch (ClassNotFoundException e) {
				Log.logThrowable(e);
			} catch (IllegalAccessException e) {
				Log.logThrowable(e);
			} catch (InstantiationException e) {
				Log.logThrowable(e);
			}
		}

		return app;
	}

	private static Config loadConfig(final String entityClassname) {
		String filename = Strings.getSimpleClassName(entityClassname);
		return XMLConfig.load(filename);
	}

	private ServiceManager getServiceManager() {
		if (serviceManager == null) {
			serviceManager = new ServiceManager(this,
					XMLConfig.load("services"));
		}
		return serviceManager;
	}

	private NotificationService getNotificationService() {
		if (notificationService == null) {
			ServiceManager serviceManager = getServiceManager();
			// The registered object is cast to the concrete NotificationService, as registered in
			// registerServices.
			notificationService = (NotificationService) serviceManager
					.getService(INotificationService.class.getName());
		}
		return notificationService;
	}

	/** Initializes the services associated to this entity. */
	private void registerServices() {
		ServiceManager serviceManager = getServiceManager();

		serviceManager.registerService(
				INotificationService.class.getName(),
				new NotificationService());

		// Phones also get telephony, SMS and GPS. Windows CE devices get the camera, with the
		// property set and the native library loaded before the service object is built.
		// Non-mobile platforms get the DirectShow camera and the OS service. The services after
		// this block are always registered.
		if (platform.isMobile()) {
			if (platform.isPhone()) {
				Log.logDebug("Se trata de un telefono, no es una PDA.");
				serviceManager.registerService(
						TelephonyManager.class.getName(),
						new TAPIManager());
				serviceManager.registerService(
						ISmsService.class.getName(),
						new SmsService());
				serviceManager.registerService(
						GpsService.class.getName(),
						new WinMobileGps());
			} else {
				Log.logDebug("Es una PDA");
			}
			if (platform.isWindowsCE()) {
				System.setProperty("org.selralio.azahar.services.camera.camera-implementation",
						"org.selralio.azahar.services.camera.wince.WinCECameraImplementation");
				System.load(Utils.DIR_LIB + "camera.dll");
				serviceManager.registerService(
						CameraService.class.getName(),
						new CameraServiceImpl());
			}
		} else {
			serviceManager.registerService(
					CameraService.class.getName(),
					new DirectShowCameraService());
			
			serviceManager.registerService(
					OSService.class.getName(),
					new WinXPService());
		}
		if (!platform.isPhone()) {
			serviceManager.registerService(ISmsService.class.getName(), new MockSmsService());
		}

		serviceManager
				.registerService(
						MediaPlayer.class.getName(),
						new MediaPlayerImpl());

		serviceManager.registerService(
				LogService.class.getName(),
				new LogService());

		serviceManager.registerService(
				ITimeService.class.getName(),
				new SystemTimeService());

		serviceManager.registerService(
				IScheduler.class.getName(),
				new Scheduler());

		serviceManager.registerService(
				IAlarmsService.class.getName(),
				new ScheduledAlarmsService());
	}

	/**
	 * Returns the active application.
	 * 
	 * @return the active application.
	 */
	private Application activeApplication() {
		return(Application) applicationStack.peek();
	}

	/**
	 * Returns <code>true</code> if the active application is processing a
	 * notification, <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if the active application is processing a
	 *         notification, <code>false</code> otherwise.
	 */
	private boolean processingNotification() {
		return activeApplication().getContext().isProcessingNotification();
	}

	/**
	 * A notification handler controls the way the notifications must processed
	 * according the user configuration. The possible modes are:
	 * <ul>
	 * <li>ASK_USER: shows a dialog to configuretly ask the user for notification
	 * confirmation.</li>
	 * <li>NO_INTERRUPT: never interrupts the current application; the
	 * notification is canceled and reported as missed.</li>
	 * <li>Any other mode: tries to interrupt the current application if it is
	 * possible.</li>
	 * </ul>
	 */
	static class NotificationHandler {

		private static final String ATT_CLASSNAME = "name";
		private static final String ATT_MODE = "mode";
		private static final String ELE_APPLICATION = "application";
		private static final String NO_INTERRUPT = "NO_INTERRUPT";
		private static final String ASK_USER = "ASK_USER";

		private final Manager manager;
		private final Application mainMenu;
		private final Config config;
		private ConfirmNotificationDialog currentConfirmationDialog;

		/**
		 * Creates a new notification handler.
		 * 
		 * @param manager
		 *            the manager of this notification handler.
		 */
		public NotificationHandler(final Manager manager,
				final Application mainMenu, final Config config) {
			this.manager = manager;
			this.mainMenu = mainMenu;
			this.config = config;
		}

		/**
		 * Tries to process the given notification.
		 * 
		 * @param notification
		 *            the notification to process.
		 * @param doNotAsk
		 *            if <code>true</code> the handler must not ask to the
		 *            user.
		 */
		public void processNotification(INotification notification,
				boolean doNotAsk) {
			// An inactive notification is reported to the main menu as missed. A notification
			// whose handler application is not installed is canceled without a missed report.
			if (!notification.isActive()) {
				notifyMissedNotification();
				return;
			}

			final String applicationClassName = notification.getService()
					.getNotificationHandler();

			if (!manager.isApplicationInstalled(applicationClassName)) {
				notification.cancel();
				return;
			}

			final String currentApplication = manager.getCurrentApplication();
			Config appConfig = getApplicationConfig(currentApplication);

			// && short-circuits, so with NO_INTERRUPT the interrupt message is never sent. When
			// interrupt() refuses, the notification is canceled and reported missed.
			if (canInterrupt(appConfig) && manager.interrupt()) {
				if (doNotAsk || !isManualInterrupt(appConfig)) {
					notification.accept();
				} else {
					// High-priority mode stays on until close() on the dialog turns it off.
					manager.setHighPriorityMode(true);
					currentConfirmationDialog = new ConfirmNotificationDialog(
							manager.getScreenManager().getScreen(),
							notification);
				}
			} else {
				notification.cancel();
				notifyMissedNotification();
			}
		}

		/**
		 * Called when the specified notification has been canceled by the
		 * service.
		 * 
		 * @param notification
		 *            the notification canceled.
		 */
		public void notificationCanceled(final INotification notification) {
			// Only the dialog for the canceled notification is affected; a cancel for any other
			// notification is ignored.
			if (currentConfirmationDialog != null
					&& currentConfirmationDialog.isDialogFor(notification)) {
				currentConfirmationDialog.enableAcceptIcon(false);
			}
		}

		private Config getApplicationConfig(final String applicationClassName) {
			for (Iterator it = config.getSections(ELE_APPLICATION).iterator(); it
					.hasNext();) {
				Config appConfig = (Config) it.next();
				// The first section whose "name" equals the class name wins. null is returned when
				// there is none.
				if (appConfig.getValue(ATT_CLASSNAME).equals(
						applicationClassName)) {
					return appConfig;
				}
			}
			return null;
		}

		private void notifyMissedNotification() {
			// This is sent straight to the main menu as priority 4 type 11, so it skips the
			// manager's hold-back queue.
			Message msg = new Message(manager.getName(), mainMenu.getName(),
					4, 11, null);
			mainMenu.putMessage(msg);
		}

		private static boolean canInterrupt(final Config appConfig) {
			return appConfig == null
					|| !appConfig.getValue(ATT_MODE).equals(NO_INTERRUPT);
		}

		private static boolean isManualInterrupt(final Config appConfig) {
			return appConfig != null
					&& appConfig.getValue(ATT_MODE).equals(ASK_USER);
		}

		class ConfirmNotificationDialog {

			private final Picto PICTO_CHOOSE = PictoBase.getInstance().getPicto(
					"elegir sistema");

			private final INotification notification;
			private Panel dialogPanel;

			/**
			 * Creates a new confirmation panel.
			 * 
			 * @param parent
			 *            the parent of this panel.
			 * @param notification
			 *            the notification to confirm.
			 */
			public ConfirmNotificationDialog(final Panel parent,
					final INotification notification) {
				this.notification = notification;
				dialogPanel = createContent(parent, notification);
			}

			/**
			 * Disables the icon used to accept the notification.
			 * 
			 * @param enable
			 *            not used; the icon is always disabled.
			 */
			public void enableAcceptIcon(boolean enable) {
				// Child 0 is the accept icon because createContent creates it first.
				Component acceptIcon = dialogPanel.getChild(0);
				acceptIcon.setEnabled(false);
				acceptIcon.setGreyed(true);
			}

			/**
			 * @param notification
			 *            the other notification to compare
			 * @return <code>true</code> if <code>notification</code> is the
			 *         notification associated to this dialog, <code>false</code>
			 *         otherwise.
			 */
			public boolean isDialogFor(final INotification notification) {
				return this.notification.equals(notification);
			}

			private Panel createContent(Panel parent, final INotification notification) {
				// Needs at least two pictos: index 0 accepts and index 1 cancels.
				final Picto[] pictos = notification.getConfirmationPictos();
				final Point pictoSize = parent.getScreen()
						.getScreenConfiguration().getDefaultIconSize();

				final Panel panel = createConfirmationPanel(parent);
				Icon acceptIcon = createIcon(panel, pictos[0], pictoSize);
				Icon cancelIcon = createIcon(panel, pictos[1], pictoSize);
				// This spans both columns of the two-column grid, so it sits on its own row, and
				// it stays disabled.
				Icon chooseIcon = createIcon(panel, PICTO_CHOOSE, pictoSize, 2);
				chooseIcon.setEnabled(false);

				acceptIcon.addMouseListener(new MouseListener() {
					public void onMouseEvent(MouseEvent evt) {
						// If the notification has become inactive in the meantime, accepting acts
						// as a cancel.
						close(notification.isActive());
					}
				});

				cancelIcon.addMouseListener(new MouseListener() {
					public void onMouseEvent(MouseEvent evt) {
						close(false);
					}
				});

				panel.layout();
				return panel;
			}

			// Destroys the dialog. Sets the notification state in behalf of
			// accepted.
			final void close(final boolean accept) {
				// Order matters: leaving high-priority mode replays held messages, and the app
				// panel is re-enabled before accept or cancel. A cancel also sends the manager a
				// priority 2 type 9, which it forwards to the active application.
				dialogPanel.dispose();
				currentConfirmationDialog = null;
				manager.setHighPriorityMode(false);
				manager.screenManager.activeAppPanel(true);
				if (accept) {
					notification.accept();
				} else {
					notification.cancel();
					notifyMissedNotification();
					manager.putMessage(new Message(manager.getName(), manager
							.getName(), 2, 9, null));
				}
			}

			private Panel createConfirmationPanel(final Panel parent) {
				Point dialogSize = parent.getSize();
				Panel panel = new Panel(parent);
				panel.setSize(dialogSize);
				// The panel covers the parent at full size and sits above the other panels. The
				// app panel stays disabled until close().
				panel.moveAbove(null);
				panel.setAlpha(0);
				manager.screenManager.activeAppPanel(false);

				GridLayout gl = new GridLayout(2, true);
				// Margins are a tenth of the width and an eighth of the height. For example,
				// 240x320 gives 24 and 40.
				gl.setMarginWidth(dialogSize.x / 10);
				gl.setMarginHeight(dialogSize.y / 8);
				panel.setLayout(gl);
				return panel;
			}

			private Icon createIcon(final Panel parent, final Picto picto,
					final Point size) {
				return createIcon(parent, picto, size, 1);
			}

			private Icon createIcon(final Panel parent, final Picto picto,
					final Point size, final int horizontalSpan) {
				Icon icon = new Icon(parent, picto);
				GridData gd = new GridData(2, 2,
						true, true, horizontalSpan, 1);
				gd.widthHint = -1;
				// The row height follows the default icon height of the screen.
				gd.heightHint = size.y;
				icon.setLayoutData(gd);
				return icon;
			}
		}
	}
}
