/*
 * Starts the tutor application and wires its models, views and per-application controllers. `main`
 * sets up logging and directories, then `run` builds the application manager, models and config
 * crawler before showing a progress dialog. The dialog's task loads each jar from the applications
 * directory, builds the SWT view and sets up a controller for each application the manager lists.
 * Loaded application models go into a shared registry that the parameter finder reads, so jars
 * parsed later can resolve parameters of earlier ones. After startup, the manager's observer keeps
 * the registry, controllers, config crawler and item panel in step as applications are installed
 * or uninstalled.
 */
package org.selralio.azahar.tutor;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.selralio.azahar.Framework;
import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.IRunningTaskDialogImpl;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.lang.impl.LanguageBundleFactory;
import org.selralio.azahar.tutor.controller.AppController;
import org.selralio.azahar.tutor.language.Locale;
import org.selralio.azahar.tutor.model.AppModelRegistry;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.DependencySolver;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.model.ParameterFinder;
import org.selralio.azahar.tutor.model.ServicesModel;
import org.selralio.azahar.tutor.model.TutorState;
import org.selralio.azahar.tutor.observer.ItemSelectionSubscriber;
import org.selralio.azahar.tutor.view.AbstractItemView;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.AbstractTutorView;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

public class Tutor
{
	private static final String AZAHAR_LANG_BUNDLE = "org.selralio.azahar.core.Azahar";
	private static final String TUTOR_LANG_BUNDLE = "org.selralio.azahar.tutor.Tutor";

	private final LanguageBundleFactory langFactory;
	private final LanguageBundle rootLanguage;
	private final ModelFactory modelFactory;
	private AppModelRegistry appModelRegistry;
	private ApplicationManager appManager;
	private AbstractTutorView tutorView;
	private ConfigCrawler configCrawler;
	private Locale locale;

	/**
	 * Maps an application class name to its `AppController`. Entries are put in `createAppMVC` and
	 * removed in `deleteAppMVC`, both under this map's own monitor.
	 */
	private final HashMap appControllers = new HashMap();

	/**
	 * The tutor bundle is created with the azahar bundle as its second argument and this class's
	 * loader. The `Locale` wraps that combined bundle, so every string lookup in this class goes
	 * through `rootLanguage`.
	 */
	protected Tutor()
	{
		this.langFactory = new LanguageBundleFactory();

		final LanguageBundle azaharLangBundle = this.langFactory.createLanguageBundle(AZAHAR_LANG_BUNDLE);
		this.rootLanguage = this.langFactory.createLanguageBundle(TUTOR_LANG_BUNDLE, azaharLangBundle, this
				.getClass().getClassLoader());

		this.locale = new Locale(this.rootLanguage);
		this.modelFactory = new ModelFactory();
	}

	public LanguageBundle getLang()
	{
		return this.rootLanguage;
	}

	public AbstractTutorView getTutorView()
	{
		return this.tutorView;
	}

	public Locale getLocale()
	{
		return this.locale;
	}

	public MainMenuModel getMainMenuModel()
	{
		return this.modelFactory.mainMenuModel;
	}

	public ContactsModel getContactsModel()
	{
		return this.modelFactory.contactsModel;
	}

	public ServicesModel getServicesModel()
	{
		return this.modelFactory.serviceModel;
	}

	public PictoBase getPictoBase()
	{
		return this.modelFactory.pictoBase;
	}

	public ApplicationManager getAppManager()
	{
		return this.appManager;
	}

	public ConfigCrawler getConfigCrawler()
	{
		return this.configCrawler;
	}

	/**
	 * Work run by the progress dialog started in `initTutor`. It reads `appManager`,
	 * `configCrawler` and `tutorView`, so `run` and `initTutor` must have set them before `doTask`
	 * is called.
	 */
	private IRunningTaskDialog.ITask task = new IRunningTaskDialog.ITask()
	{
		int perc = 50;
		int inc = 10;

		private void updateDialog(IRunningTaskDialogImpl dialog, String text)
		{
			// The percentage counts up from 50, where loadApplications stops, in steps of 10 on
			// each call.
			this.perc += this.inc;
			dialog.setProgressValue(this.perc);
			dialog.setText(text);
		}

		public int runTask(IRunningTaskDialogImpl dialog) throws InterruptedException
		{
			// Initialize models
			// Parsing a jar already resolves the dependencies of its parameters, so the solver is
			// set up before the jars are loaded.
			Tutor.this.appModelRegistry = new AppModelRegistry();

			// Process ParameterFinder
			final ParameterFinder parameterFinder = new ParameterFinder(Tutor.this.appModelRegistry);
			DependencySolver.getInstance().setParameterFinder(parameterFinder);
			DependencySolver.getInstance().setTutorState(new TutorState());

			// Moves the progress bar from 0 toward 50, one step per jar.
			Tutor.this.loadApplications(dialog);

			// START Initialize controllers
			final SWTTutorView view = (SWTTutorView) Tutor.this.tutorView;

			// Appmanager --> appModelObserver -- AppMVC
			// appManager alters appControllers and modelFactory.mainMenuModel
			Tutor.this.appManager.addObserver(Tutor.this.appModelObserver);
			// END Initialize controllers

			Manager.createCache(dialog, 10, view.getCacheSizes());
			Tutor.this.tutorView.build();

			// On selection, the item string is used as an application class name to find both the
			// item view and the `ApplicationInfo`. The window title becomes the `title_tutor`
			// string, then " - ", then the local application name.
			Tutor.this.tutorView.getItemPanel().subscribeItemSelected(new ItemSelectionSubscriber()
			{
				public void onItemSelected(String item)
				{
					final AbstractItemView appView = Tutor.this.tutorView.getItemView(item);
					final ApplicationInfo info = Tutor.this.appManager.getAppInfoByClassName(item);
					Tutor.this.tutorView.setTitle(Tutor.this.rootLanguage.getString("title_tutor") + " - "
							+ info.getLocalAppName());
					appView.show();
				}
			});
			// From here on, changes to the main menu model are pushed to the item panel.
			Tutor.this.modelFactory.mainMenuModel.addObserver(Tutor.this.tutorView.getItemPanel()); // Load
			// MainMenu

			updateDialog(dialog, Tutor.this.rootLanguage.getString("message_info_load_parameter"));

			updateDialog(dialog, Tutor.this.rootLanguage.getString("message_info_load_contactsmodel"));

			updateDialog(dialog, Tutor.this.rootLanguage.getString("message_info_load_applications"));
			// Mensaje Cargando aplicaciones
			view.getShell().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					try
					{

						final Iterator itr = Tutor.this.appManager.getAppList().iterator();
						while (itr.hasNext())
						{
							final ApplicationInfoEx appInfo = (ApplicationInfoEx) itr.next();
							// MVC Set up
							Tutor.this.createAppMVC(appInfo);
						}

					}
					catch (final Exception e)
					{
						Log.logThrowable(e);
					}
				}
			});

			// After the 80 reached above, the bar jumps straight to 100.
			dialog.setText(Tutor.this.rootLanguage.getString("message_info_completed"));
			dialog.setProgressValue(100);
			view.getShell().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					// The main shell is opened only after every controller has been set up.
					view.getShell().open();
				}
			});
			return 0;
		}
	};

	private void initTutor()
	{
		this.tutorView = new SWTTutorView(this);

		// prepare trabajos para el runningTaskDialog
		final IRunningTaskDialog dialog = this.tutorView.createTaskDialog(this.task, 30);

		// Image
		final String loadingString = "res/" + this.rootLanguage.getString("loading") + ".jpg";
		final URL loadingImageURL = this.getClass().getClassLoader().getResource(loadingString);
		final Image image = Image.loadImage(loadingImageURL);

		dialog.setImage(image);

		dialog.doTask();
	}

	/**
	 * The order matters: `appManager`, the models and `configCrawler` must exist before
	 * `initTutor` runs the task that uses them. The untranslated-key report is printed only after
	 * `tutorView.open()` returns.
	 */
	protected void run()
	{
		final AppJarReaderEx reader = new AppJarReaderEx(this);
		this.appManager = new ApplicationManager(Utils.DIR_APPS, reader, this);
		this.modelFactory.build(this.appManager);
		this.configCrawler = new ConfigCrawler(this.modelFactory.contactsModel, this.modelFactory.serviceModel);

		this.initTutor();

		try
		{
			this.tutorView.open();
		}
		catch (final Exception e)
		{
			Log.logThrowable(e);
		}

		// Each key missing from the bundle is printed on its own line, wrapped in single quotes.
		final Object[] keys = this.rootLanguage.getUntranslatedKeys();
		if (keys.length > 0)
		{
			System.out.println("------ Untranslated keys -------");
			for (int i = 0; i < keys.length; i++)
			{
				System.out.print('\'');
				System.out.print(keys[i]);
				System.out.println('\'');
			}
			System.out.println("--------------------------------");
		}
	}

	/**
	 * A failed log setup is only reported, and startup goes on. If the directories cannot be
	 * created, the process exits with status 1. Any other `Throwable` is logged and `main`
	 * returns.
	 */
	public static void main(String[] args)
	{
		try
		{
			if (!Log.init("tutor"))
			{
				System.err.println("Log initialization has failed. No log service during this execution.");
			}
			if (!Utils.createDirectories())
			{
				Log.logError("Cannot create directories");
				System.exit(1);
			}

			Log.logInfo("Run Tutor");
			(new Tutor()).run();
		}
		catch (final Throwable e)
		{
			Log.logThrowable(e);
		}
	}

	/***************************************************************************
	 * Load applications
	 **********************************************************************/
	private void loadApplications(IRunningTaskDialogImpl dialog)
	{
		// Jars share the 0–50 range equally. With 4 jars, `perc` is 12.5, so the bar shows 0, 13,
		// 25 and 38 as each jar starts; `Math.round` turns 12.5 into 13 and 37.5 into 38.
		float perc = 0;
		// Cargar el listado de aplicaciones
		final File[] jarList = JARInspector.listJarFiles(Utils.DIR_APPS);
		// With no jars the step stays 0, which avoids a division by zero.
		if (jarList.length > 0)
		{
			perc = 50f / jarList.length;
		}
		for (int i = 0; i < jarList.length; i++)
		{
			dialog.setText(this.rootLanguage.getString("message_info_load_jar") + jarList[i].getName());
			dialog.setProgressValue(Math.round(perc * i));

			this.loadApp(jarList[i].getAbsolutePath());
		}
	}

	/**
	 * The item view must be created before the controller, because the controller receives it.
	 */
	private AppController createAppController(ApplicationInfoEx appInfo, ConfigHandler cHandler)
	{
		Log.logInfo("se crea el AppItem: appInfo=" + appInfo);
		final AbstractItemView view = this.tutorView.createItemView(appInfo);

		// Creacion del controlador
		final AppController res = new AppController(this, appInfo, view, cHandler);
		Log.logDebug("controlador de " + appInfo + " creado");
		return res;
	}

	private ConfigHandler createConfigHandler(ApplicationInfoEx appInfo)
	{
		// Inicializar consultor de configuracion
		final String configFilename = Strings.getSimpleClassName(appInfo.getAppClass());
		final ConfigHandler cHandler = new ConfigHandler(configFilename);
		return cHandler;
	}

	/***************************************************************************
	 * Creation of an application
	 * 
	 * @param jarPath path of the application jar to load
	 **********************************************************************/
	private void loadApp(String jarPath)
	{
		// `appInfo` stays null if `loadApplicationJar` throws. The error title then names the jar
		// path instead of the application.
		ApplicationInfoEx appInfo = null;

		try
		{
			appInfo = (ApplicationInfoEx) this.appManager.loadApplicationJar(jarPath);
			// The jars parsed later find the parameters of this application through the registry.
			if (appInfo != null)
				this.appModelRegistry.addEntry(appInfo.getModel().getName(), appInfo.getModel());
		}
		catch (final Exception e)
		{
			Log.logThrowable(e);

			String errorMessage;
			if (e.getMessage() != null)
			{
				errorMessage = e.getMessage();
			}
			else
			{
				errorMessage = "Internal error";
			}

			final String[] params;

			if (appInfo != null)
			{
				params = new String[]
				{
					appInfo.getLocalAppName()
				};
			}
			else
			{
				params = new String[]
				{
					jarPath
				};
			}

			final String title = this.rootLanguage.getStringWithParameters("title_error_loading_application",
					params);
			final String message = errorMessage;
			((SWTTutorView) this.tutorView).getShell().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					final AbstractMessageBox msgBox = Tutor.this.tutorView.createMessageBox(title, message);
					msgBox.open();
				}
			});
		}
	}

	/***************************************************************************
	 * Create and Init MVC
	 **********************************************************************/
	private void createAppMVC(ApplicationInfoEx appInfo)
	{
		try
		{
			Log.logDebug("create application controller: " + appInfo.getAppClass() + " localName='"
					+ appInfo.getLocalAppName() + "'");

			// The config file is checked before the handler that reads it is built.
			this.appManager.checkHasConfigFile(appInfo);

			final ConfigHandler configHandler = this.createConfigHandler(appInfo);
			final AppController appController = this.createAppController(appInfo, configHandler);

			synchronized (this.appControllers)
			{
				this.appControllers.put(appInfo.getAppClass(), appController);
			}

			// Add consultor de la aplicacion
			this.configCrawler.addApplicationConfigCrawler(appInfo.getAppClass(), appInfo.getModel(), appInfo
					.getLayout(), configHandler);
		}
		catch (final Exception e)
		{
			Log.logThrowable(e);

			String errorMessage;

			if ((errorMessage = e.getMessage()) == null)
			{
				errorMessage = "Internal error";
			}
			// The title uses the same `title_error_loading_application` key as `loadApp`, filled
			// with the local application name.
			final AbstractMessageBox msgBox = this.tutorView.createMessageBox(this.rootLanguage
					.getStringWithParameters("title_error_loading_application", new String[]
					{
						appInfo.getLocalAppName()
					}), errorMessage);
			msgBox.open();
		}
	}

	/**
	 * Undoes `createAppMVC` and the registry entry: the crawler, registry entry, controller and
	 * menu item are removed. Menu access is removed and saved only when `deleteConfig` is true.
	 * The cached directory for the jar is always deleted.
	 */
	private void deleteAppMVC(ApplicationInfoEx appInfo, boolean deleteConfig)
	{
		this.configCrawler.removeApplicationConfigCrawler(appInfo.getAppClass());
		this.appModelRegistry.deleteEntry(appInfo.getModel().getName());

		synchronized (this.appControllers)
		{
			this.appControllers.remove(appInfo.getAppClass());
		}

		this.tutorView.getItemPanel().removeItem(appInfo.getAppClass());

		if (deleteConfig)
		{
			this.modelFactory.mainMenuModel.removeAccess(appInfo.getAppClass());
			this.modelFactory.mainMenuModel.save();
		}

		// Borrar el cache
		final Framework framework = Framework.getInstance();
		final File jarFile = new File(appInfo.getJarPath());
		// The cache directory is found by appending the jar's file name to the framework path.
		Scale.deleteCachedDir(framework.getAzaharPath(1) + jarFile.getName());
	}

	/**
	 * `onAppInstall` follows the startup sequence: the model goes into the registry first, then
	 * the MVC is created. `onAppUninstall` passes `wipeConfig` on as `deleteConfig`.
	 */
	private final ApplicationManager.AppModelObserver appModelObserver = new ApplicationManager.AppModelObserver()
	{
		public void onAppInstall(ApplicationInfoEx appInfo)
		{
			Tutor.this.appModelRegistry.addEntry(appInfo.getModel().getName(), appInfo.getModel());
			Tutor.this.createAppMVC(appInfo);
		}

		public void onAppUninstall(ApplicationInfoEx appInfo, boolean wipeConfig)
		{
			Tutor.this.deleteAppMVC(appInfo, wipeConfig);
		}
	};
}
