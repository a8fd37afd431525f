/*
 * Upgrades an installed copy's XML configuration and pictogram base to the 2.0.1 layout, starting
 * from the version string passed as args[0]. main picks a chain of steps by that version: older
 * installs run every later step as well, so an install at 1.0 or 1.1 ends with the same 2.0 and
 * 2.0.1 steps as a 1.3 install. Each step loads one XML file with XMLConfig, edits its sections
 * and saves it back, or goes through the PictoBase singleton for pictograms. The static locale and
 * ResourceBundle set at the start of main supply every display name, image and sound key, so no
 * step may run before main has set them. updatePictoBase writes PictoBase.xml directly and then
 * clears the singleton by reflection, so that later PictoBase calls see the new entries.
 */
package org.selralio.azahar.updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;

/**
 * Holds only static members and keeps no per-instance state; the whole upgrade runs from main in
 * one pass.
 */
public class Updater {

	 /**
	  * Resource bundle keys for application tag names; each is turned into a localized tag through
	  * langAppTag.getString before it is stored on a picto.
	  */
	 private static final String APP_VIDEO				= "app_video";
	 private static final String APP_EXTERNAS 			= "app_externas";
	 private static final String APP_RADIO				= "app_radio";
	 private static final String APP_ALARMAS			= "app_alarmas";
	 private static final String APP_FOTOS				= "app_fotos";
	 private static final String APP_MENSAJES			= "app_mensajes";
	 private static final String APP_MUSICA				= "app_music";
	 private static final String APP_GUIAPERSONAL		= "app_guiapersonal";
	 private static final String APP_HOLA				= "app_hola";

	 
	 /**
	  * Bundle key for the tag attached to the sample photo pictos in updatePictoBase.
	  */
	 private static final String TAG_ALBUM_FOTOS		= "tag_album_fotos";
	 
	 /**
	  * Versions compared against args[0] in main. VERSION_2_0 is typed Object, but String.equals
	  * compares it by content, so it matches "2.0" like the others.
	  */
	 private static final String VERSION_1_0					= "1.0";
	 private static final String VERSION_1_1					= "1.1";
	 private static final String VERSION_1_2					= "1.2";
	 private static final String VERSION_1_3					= "1.3";
	 private static final Object VERSION_2_0					= "2.0";
	 
	 /**
	  * File names resolved against Utils.DIR_CONFIG by the step that edits each one.
	  */
	 private static final String HOLA_FILE 			= "AppHola.xml";
	 private static final String PICTOBASE_FILE 	= "PictoBase.xml";
	 private static final String MANAGER_FILE 		= "Manager.xml";
	 private static final String SERVICES_FILE 		= "services.xml";
	 private static final String TICTAC_FILE 		= "AppTictac.xml";
	 private static final String PHOTO_FILE 		= "AppPhotoAlbum.xml";
	 private static final String EXTERNAS_FILE 		= "AppExternApp.xml";
	 private static final String NOTIFICATION_FILE 	= "AppNotification.xml";
	 private static final String SCREENMANAGER_FILE	= "ScreenManager.xml";
	 
	 
	 
	 /**
	  * Separator of the parallel "apps" and "appsClass" lists in Manager.xml.
	  */
	 private static final String MARK 				= "|";
	 private static final String APPMAINMENU 		= "AppMainMenu";
	 private static final String FILE_UPDATE_LOG	= "updater";


	 /**
	  * Image directory of older installs, which moveDirImages empties into Utils.DIR_IMAGES.
	  */
	 private static final String DIR_IMAGES_OLD	= Utils.DIR + "images/";

	private static final String ATT_NAME 		= "name";
	private static final String ATT_COLOR			= "color";
	private static final String ATT_IMAGE			= "image";
	private static final String ATT_SOUND			= "sound";
	private static final String ATT_APPS			= "apps";
	private static final String APPS_CLASS			= "appsClass";

	private static final String EXTENSION_SVG = ".svg";
	private static final String EXTENSION_MP3 = ".mp3";
	private static final String EXTENSION_PNG = ".png";
	private static final String EXTENSION_JPG = ".jpg";

	/**
	 * addNumberPictos relies on this prefix being exactly two characters, because it truncates its
	 * buffer back to length 2 on each pass.
	 */
	private static final String PREFRIX_P = "p_";
	private static final String NAME= "name";
	/**
	 * KEY_NAME and IMG are appended to a picto key to form bundle keys: "radio" + IMG gives
	 * "radio_img", the base of the image and sound file names.
	 */
	private static final String KEY_NAME= "_name";
	private static final String ATT_STATE= "state";
	/**
	 * The leading space matters: system pictos are named "<name> sistema", and updatePictoBase
	 * strips exactly this suffix back off.
	 */
	private static final String SISTEMA= " sistema";
	private static final String IMG = "_img";

	
	/**
	 * Set in main and read by main and moveDirImages.
	 */
	private static File dirImagesOld;
	
	 /**
	  * Loaded in main; getString throws MissingResourceException for a key the bundle lacks, which
	  * no step catches.
	  */
	 private static ResourceBundle langAppTag;

	/**
	 * Written by addHeadEncondig above any config file whose first line is not already an XML
	 * declaration.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Language code from user.language; updatePictoBase applies its Spanish-only fixes when it
	 * equals "es".
	 */
	private static String local;

	 
	 


	 

	/**
	 * Needs the installed version in args[0]; with no arguments the args[0] read on the logging
	 * line throws before any step runs. Each version branch is a separate if, and because the
	 * version strings differ at most one branch runs.
	 */
	public static void main(String[] args) {

		Log.init(FILE_UPDATE_LOG);
		local= System.getProperty("user.language");
		Locale currentLocale = new Locale(local);
		Log.logDebug("currentLocale "+currentLocale);
		// ResourceBundle falls back to less specific bundles when none matches this locale.
		langAppTag = ResourceBundle.getBundle("org.selralio.azahar.updater.updater", currentLocale);
		Log.logInfo("locale "+local+" version instalada "+args[0]);

		dirImagesOld =new File(DIR_IMAGES_OLD);

		// Number pictos are added only when upgrading from 1.0, before any PictoBase work.
		if ((args[0]!= null)&&(args[0].equals(VERSION_1_0))){
			addNumberPictos();
		}
		// 1.0 and 1.1 also move the old image directory first, when it exists, so later steps find
		// images in the new place.
		if (args[0].equals(VERSION_1_0) || args[0].equals(VERSION_1_1)){
			if(dirImagesOld.exists()){
				moveDirImages();
			}
			// addPictoSystemTo_1_3 must come before modifyAppMainMenu, which points
			// notificationPicto at the "eventos sistema" picto it creates.
			addPictoSystemTo_1_3();
			deleteCacheTiny();
			modifyAppMainMenu();	
			updateTo_2_0();
			updateTo_2_0_1();
			
		}
		if(args[0].equals(VERSION_1_2)){
			addPictoSystemTo_1_3();
			deleteCacheTiny();
			modifyAppMainMenu();
			updateTo_2_0();
			updateTo_2_0_1();
		}
		if(args[0].equals(VERSION_1_3)){
			deleteCacheTiny();
			updateTo_2_0();
			updateTo_2_0_1();
		}
		if(args[0].equals(VERSION_2_0)){
			deleteCacheTiny();
			updateTo_2_0_1();
		}
	}

	/**
	 * Adds a picto for each of p_1.svg through p_25.svg (tope is exclusive) whose image no picto
	 * uses yet, each with a matching mp3 and the localized music app tag. For i = 7 the buffer
	 * goes "p_" to "p_7.svg" (image), then loses its last four characters and gains ".mp3", giving
	 * "p_7.mp3" (sound). The stored "size" is increased once per added picto, so existing pictos
	 * keep their count.
	 */
	private static void addNumberPictos() {
		File pictobase 	= new File(Utils.DIR_CONFIG, PICTOBASE_FILE);
		Config cPictobase = XMLConfig.load(pictobase);
		Config cPictos 	= cPictobase.getSection("pictos");
		int count 		= cPictos.getIntValue("size");
		int tope 		= 26;
		StringBuffer sb = new StringBuffer(10);
		String image;
		String sound;
		sb.append(PREFRIX_P);
		for (int i=1; i< tope; i++)	{
			// Keeps the two-character "p_" prefix and drops the previous number and extension.
			sb.delete(2, sb.length());
			sb.append(i).append(EXTENSION_SVG);
			image = sb.toString();
			// Removes ".svg", which is four characters, so the same stem takes ".mp3".
			sb.delete(sb.length()-4, sb.length());
			sb.append(EXTENSION_MP3);
			sound = sb.toString();
			if (!isImageUsed(cPictos, image)) {
				createPictoConfig(cPictos, image, sound, langAppTag.getString(APP_MUSICA));
				count++;
			}
		}
		cPictos.setIntValue("size", count);
		XMLConfig.save(cPictobase, pictobase);
		Log.logDebug("Numbers added.");
	}

	/**
	 * Linear scan that stops at the first "picto" section whose image equals the name; with no
	 * picto sections it returns false.
	 */
	private static boolean isImageUsed(Config cPictos, String imgFilename) {
		boolean used = false;
		for (Iterator it= cPictos.getSections("picto").iterator(); it.hasNext() && !used;) {
			Config cPicto = (Config) it.next();
			used= imgFilename.equals(cPicto.getValue(ATT_IMAGE));
		}
		return used;
	}

	/**
	 * The picto's name is its image file name; colour is kept as an "R;G;B" string, here 255 in
	 * all three channels.
	 */
	private static void createPictoConfig(Config cPictos, String imgFileName, String soundFileName, String tagApp) {
		Config cPicto = new Config("picto", cPictos);
		
		cPicto.setValue(ATT_NAME, imgFileName);
		cPicto.setValue(ATT_IMAGE, imgFileName);
		cPicto.setValue(ATT_COLOR, "255;255;255");
		cPicto.setValue(ATT_SOUND, soundFileName);
		cPicto.setValue(ATT_APPS, tagApp);
	}
	
	/**
	 * Each file is copied and then its source deleted, rather than renamed; an IOException on one
	 * file is logged and the loop goes on with the next.
	 */
	private static void moveDirImages() {
		Log.logInfo("moveDirImages");
		File dirImages = new File(Utils.DIR_IMAGES);
		// mkdir creates only the last directory level; its false result when the directory already
		// exists is ignored.
		dirImages.mkdir();
		String[] filesImages=dirImagesOld.list();
		File src=null;
		for (int i=0; i < filesImages.length; i++){
			try {
				src=new File(DIR_IMAGES_OLD, filesImages[i]);	
				Log.logDebug("se ha movido "+src);
				Files.copyFile(src, new File(Utils.DIR_IMAGES, filesImages[i]));
				src.delete();
			} catch (IOException e) {
				Log.logThrowable(e);
			}
		}
		Files.deletes(dirImagesOld, null);
		Log.logInfo("movido el directorio Images");
	}


	/**
	 * Creates a "<name> sistema" picto for each listed name. When a picto with the plain name
	 * exists, its image, sound and colour are copied; otherwise the image defaults to
	 * p_<name>.svg, the sound to "" and the colour to 255,255,255. The "elegir" default image has
	 * a "P" before the extension: p_elegirP.svg. The "Eventos" tag is created and everything is
	 * saved once, after the loop.
	 */
	private static void addPictoSystemTo_1_3() {
		Log.logInfo("addPictoSystem");
		PictoBase pictoBase = PictoBase.getInstance();
		String[] namesSystem = {"escuchar", "movil", "crear mensaje","mensaje nuevo","musica", "elegir", "llamar por telefono", "llamada nueva"
				, "no mensaje", "mensaje", "comunicar","alarma nueva", "eventos", "construir frases", "ojo", "reloj", "mensajes recibidos"};

		for (int i = 0; i < namesSystem.length; i++) {
			Picto picto = pictoBase.getPicto(namesSystem[i]);
			String name;
			String image;
			String sound;
			Color color;
			if (picto == null) {
				name= namesSystem[i] + SISTEMA;
				if (namesSystem[i].equals("elegir")) {
					image= PREFRIX_P + namesSystem[i] + "P" + EXTENSION_SVG;
				} else {
					image= PREFRIX_P + namesSystem[i] + EXTENSION_SVG;					
				}
				sound= "";
				color=new Color(255,255,255);
			} else {
				image= picto.getImage();
				name = picto.getName() + SISTEMA;
				sound= picto.getSound();
				color= picto.getColor();
			}
			Log.logDebug("name "+name+" image "+image+" sound "+sound);
			pictoBase.createPicto(name, image, sound, color, null, null);
		}
		
		pictoBase.createTag("Eventos");
		pictoBase.save();
		Log.logDebug("Picto system added.");
	}

	/**
	 * Rewrites services.xml so that its first service holds the notification application plus one
	 * entry per class in Manager.xml's "appsClass", all in NO_INTERRUPT mode. When the hello
	 * application's class is among them, its config is also edited. Then, in AppMainMenu.xml, each
	 * application entry named like an "apps" item is renamed to the class at the same index.
	 * Example: apps "hola|music" with appsClass "x.Hola|y.Music" renames an entry "music" to
	 * "y.Music".
	 */
	private static void modifyAppMainMenu() {
		Log.logInfo("modifyAppMainMenu");

		Log.logDebug("leemos el manager.xml");
		File manager = new File(Utils.DIR_CONFIG, MANAGER_FILE);
		Config managerConf = XMLConfig.load(manager);
		String nameApps = managerConf.getValue(ATT_APPS);
		String nameClass = managerConf.getValue(APPS_CLASS);
		// "apps" and "appsClass" are parallel "|"-separated lists: entry i of one belongs to entry
		// i of the other. The main-menu loop below indexes appClass with the index of
		// applications, so appClass must not be shorter than applications.
		String[] applications= Strings.split(nameApps ,MARK);
		String[] appClass= Strings.split(nameClass ,MARK);

		File services = new File(Utils.DIR_CONFIG, SERVICES_FILE);
		if (services.exists()){
			Log.logDebug("se modifica el fichero "+SERVICES_FILE);
			Config servicesConf = XMLConfig.load(services);
			List listServices = servicesConf.getSections("service");
			final String NO_INTERRUPT= "NO_INTERRUPT";
			final String APP_HOLA= "org.selralio.azahar.apps.hola.AppHola";
			final String APP_NOTIFICATION= "org.selralio.azahar.apps.notifications.AppNotification";
			Config newService=null;
			// Only the first "service" section is rebuilt; services.xml must contain at least one.
			Config serviceSection= (Config) listServices.get(0);
			Log.logInfo("Se borran las applications del "+SERVICES_FILE);
			// Clearing first means the list ends up exactly as rebuilt below, whatever the file
			// held before.
			serviceSection.removeAllSections();
			
			Log.logDebug("se añade "+APP_NOTIFICATION);
			newService= new Config("application");
			newService.setValue("name", APP_NOTIFICATION);
			newService.setValue("mode", NO_INTERRUPT);
			serviceSection.addSection(newService);
			
			// The loop runs over appClass, not applications, so every class gets a service entry
			// even if "apps" is shorter.
			for (int i = 0; i < appClass.length; i++) {
				Log.logDebug("Manager applications "+appClass[i]+" appClass "+appClass[i]);
				newService= new Config("application");
				newService.setValue("name", appClass[i]);
				newService.setValue("mode", NO_INTERRUPT);
				serviceSection.addSection(newService);
				
				if (appClass[i].equals(APP_HOLA)) {
					modifyAppHola();
				}
			}
			Log.logInfo("Guardado de "+SERVICES_FILE);
			XMLConfig.save(servicesConf, services);
		}

		File appMainMenu = new File(Utils.DIR_CONFIG, APPMAINMENU + ".xml");
		Config appConf = XMLConfig.load(appMainMenu);
		Config stateSection = appConf.getSection(ATT_STATE);
		// Names the system picto that addPictoSystemTo_1_3 built from "eventos".
		stateSection.setValue("notificationPicto", "eventos sistema");
		Config aplicationsSection = stateSection.getSection("applications");
		List listApplications = aplicationsSection.getAllSections();
		Iterator it= listApplications.iterator();
		while (it.hasNext()) {
			Config appSection= (Config)it.next();
			Log.logDebug("MainMenu appSection "+appSection.getValue(NAME));
			// There is no break, so every applications index equal to the entry's current name is
			// checked; the comparison uses the name as updated by any earlier match.
			for (int i = 0; i < applications.length; i++) {
				if (appSection.getValue(NAME).equals(applications[i])) {
					appSection.setValue(NAME, appClass[i]);
					Log.logDebug("se cambia "+applications[i]+" por "+appClass[i]);
				}
			}
		}
		XMLConfig.save(appConf, appMainMenu);
		Log.logDebug("AppMainMenu modified and Services added.");
		
	}
	
	/**
	 * Sets "columns" on the first state named "phrase" and stops looking. The file is saved even
	 * when no such state exists.
	 */
	private static void modifyAppHola() {
		Log.logInfo("modifyAppHola");
		final String PHRASE= "phrase";
		final String COLUMNS= "columns";
		final String VALUECOLUMNS= "%config_phrase_columns=su;verb;pred";
		File appHola= new File(Utils.DIR_CONFIG, HOLA_FILE);
		Config appConf= XMLConfig.load(appHola);
		Config stateConf;
		List listStates= appConf.getSections("state");
		String columns;
		for (Iterator it= listStates.iterator(); it.hasNext();) {
			stateConf= (Config) it.next();
			if (stateConf.getValue("name").equals(PHRASE)) {
				Log.logDebug("cambiamos el valor de " + COLUMNS + " en " + HOLA_FILE);
				stateConf.setValue(COLUMNS, VALUECOLUMNS);
				columns= stateConf.getValue(COLUMNS);
				Log.logDebug("columns " + columns);
				break;
			}
		}
		XMLConfig.save(appConf, appHola);
		Log.logInfo("AppHola saved");
	}
	
	/**
	 * Clears the cache directory and removes bundled native and library files. File.delete returns
	 * false for a missing file without throwing, so Scale.dll needs no existence check.
	 */
	private static void deleteCacheTiny(){
		Log.logInfo("deleteCacheTiny");
		final String DIR_TINY = Utils.DIR + "J9/lib/jclFoundation11/ppro11";


		File cache = new File(Utils.DIR, "cache");
		if(cache.exists()){
			Files.deletes(cache, null);
		}
		Log.logDebug("cache borrada");


		// deleteOnExit only schedules the removal; the zip is deleted when the JVM exits normally,
		// after all steps have run.
		new File(DIR_TINY, "tinylinepp.zip").deleteOnExit();
		Log.logDebug("borrado tinylinepp.zip");

		new File(Utils.DIR_LIB, "Scale.dll").delete();
		Log.logDebug("borrado Scale.dll");
		
		File wince= new File(Utils.DIR_LIB, "winceutilities.dll"); 
		if(wince.exists()){
			wince.delete();
			Log.logDebug("borrado winceutilities.dll");
		}	

		Log.logInfo("terminado deleteCacheTiny");
	}

	/**
	 * The header step runs after the config edits so that files saved by them also get the
	 * declaration, and before updatePictoBase, which reloads PictoBase.xml.
	 */
	private static void updateTo_2_0() {
		Log.logInfo("***************** update to 2.0 *****************");

		modifyAppNotification();
		modifyAppTictac();
		modifyScreenManager();
		modifyServices();
		
		
		addHeadEncondig();
			
		updatePictoBase(local);
	}
	
	/**
	 * Removes the "pictoRing" property from the notification state; the file is skipped when
	 * missing.
	 */
	private static void modifyAppNotification() {
		Log.logInfo("modifyAppNotification");
		File notification = new File(Utils.DIR_CONFIG, NOTIFICATION_FILE);
		if (!notification.exists()){
			Log.logDebug("no existe el fichero "+SERVICES_FILE);
			return;
		}
		Config notificationConf = XMLConfig.load(notification);
		Config stateNotification = notificationConf.getSection(ATT_STATE);
		stateNotification.removeProperty("pictoRing");
		XMLConfig.save(notificationConf, notification);
		Log.logInfo("AppNofitication saved");
	}
	
	 /**
	  * Blanks both tick sounds in every top-level section of the file.
	  */
	 private static void modifyAppTictac() {
		Log.logInfo("modifyAppTictac");
		File tictac= new File(Utils.DIR_CONFIG, TICTAC_FILE);
		if(!tictac.exists()){
			Log.logDebug("no existe el fichero "+TICTAC_FILE);
			return;
		}
		Config tictacConf= XMLConfig.load(tictac);
		List listSections = tictacConf.getAllSections();
		Iterator it= listSections.iterator();
		while (it.hasNext()) {
			Config section= (Config)it.next();
			section.setValue("audiotictac", "");
			section.setValue("audiotictacfinish", "");
		}
		XMLConfig.save(tictacConf, tictac);
		Log.logInfo("AppTicTac saved");				
	}
	
	/**
	 * Overwrites the navigation settings with fixed values. "atras sistema" and "inicio sistema"
	 * are names updatePictoBase creates later in updateTo_2_0, and only when Platform reports
	 * something other than Windows CE.
	 */
	private static void modifyScreenManager() {
		Log.logInfo("modifyScreenManager");
		File screenManagerFile= new File(Utils.DIR_CONFIG, SCREENMANAGER_FILE);
		if(!screenManagerFile.exists()){
			Log.logDebug("no existe el fichero "+SCREENMANAGER_FILE);
			return;
		}
		Config screenManagerConf= XMLConfig.load(screenManagerFile);
		screenManagerConf.setValue("type_text_navigation", "3");
		screenManagerConf.setValue("text_image_navigation", "false");
		screenManagerConf.setValue("text_image_global", "true");
		screenManagerConf.setValue("steps_teacch_navigation", "false");
		screenManagerConf.setValue("back_picto", "atras sistema");
		screenManagerConf.setValue("back_button", "false");
		screenManagerConf.setValue("touch_navigation", "true");
		screenManagerConf.setValue("up_text_global", "true");
		screenManagerConf.setValue("start_button", "false");
		screenManagerConf.setValue("start_picto", "inicio sistema");
		screenManagerConf.setValue("type_text_global", "3");
		screenManagerConf.setValue("up_text_navigation", "false");
		screenManagerConf.setValue("transitions", "false");
		
		XMLConfig.save(screenManagerConf, screenManagerFile);
		Log.logInfo("ScreenManager saved");
	}
	

	/**
	 * Appends an alarm service section naming its service class and its accept and cancel pictos;
	 * "no alarma sistema" is created by updatePictoBase from "no_alarma".
	 */
	private static void modifyServices() {
		Log.logInfo("modifyServices");
		File servicesFile = new File(Utils.DIR_CONFIG, SERVICES_FILE);
		if(!servicesFile.exists()){
			Log.logDebug("no existe el fichero "+SERVICES_FILE);
			return;
		}
		Config servicesConf= XMLConfig.load(servicesFile);
		Config serviceAlarm= new Config("service", servicesConf);
		servicesConf.addConfig(serviceAlarm);
		serviceAlarm.setValue("pictoAccept", "alarma nueva sistema");
		serviceAlarm.setValue("serviceclass", "org.selralio.azahar.services.alarms.IAlarmsService");
		serviceAlarm.setValue("pictoCancel", "no alarma sistema");
		XMLConfig.save(servicesConf, servicesFile);
		Log.logInfo("Services saved");	
	}

	/**
	 * Works in phases. It appends system picto sections straight into PictoBase.xml and saves,
	 * then resets the PictoBase singleton and, through it, relabels every picto from the bundle.
	 * Next it adds missing application, radio, photo and sample pictos and removes "movil
	 * sistema". After that it applies the Spanish-only tag and file fixes, creates the app tags
	 * and saves.
	 */
	private static void updatePictoBase(String locale) {
		Log.logInfo("updatePictoBase");
		File pictobaseFile = new File(Utils.DIR_CONFIG, PICTOBASE_FILE);
		if(!pictobaseFile.exists()){
			Log.logDebug("no existe el fichero "+PICTOBASE_FILE);
			return;
		}
		Config pictobaseConf = XMLConfig.load(pictobaseFile);
		Config pictosConfig = pictobaseConf.getSection("pictos");
		int size;

		String[] namesPicto = {"no_alarma", "album_de_fotos", "camara", "hacer_foto", "radio", "atras", "inicio"};
		String[] pictosNoMobile = {"carpeta", "mis_cosas", "play", "grabar","video", "aplicacion_video","stop", "grabador_video","pausar"};
		// Off Windows CE the nine desktop pictos are added too, giving 7 + 9 = 16 entries.
		if (!Platform.getInstance().isWindowsCE()){
			namesPicto = concatenateArrays(namesPicto, pictosNoMobile);
		}
		
		size = pictosConfig.getIntValue("size");
		Config pictoConf = null;
		int j;
		for (j = 0; j < namesPicto.length; j++) {
			pictoConf = new Config("picto", pictosConfig);
			
			// New ids continue from the stored size: with size 120 and 7 names the ids are 120 to
			// 126, and size becomes 127.
			pictoConf.setValue("id", String.valueOf(size+j));
			// "no_alarma" becomes the name "no alarma sistema"; image and sound come from the
			// bundle key "no_alarma_img".
			pictoConf.setValue(NAME, replaceUnderscoreBlanck(namesPicto[j]) + SISTEMA);
			pictoConf.setValue(ATT_IMAGE, langAppTag.getString(namesPicto[j]+IMG) + EXTENSION_SVG);
			pictoConf.setValue(ATT_COLOR, "255;255;255");
			pictoConf.setValue("text", langAppTag.getString(namesPicto[j]));
			pictoConf.setValue(ATT_SOUND, langAppTag.getString(namesPicto[j]+IMG) + EXTENSION_MP3);
			pictoConf.setValue("system", "1");
			Log.logDebug("picto "+pictoConf.getValue(NAME));
		}
		size+= namesPicto.length;
		pictosConfig.setIntValue("size", size);
		Log.logDebug("size "+ size);

		XMLConfig.save(pictobaseConf, pictobaseFile);
		// A PictoBase loaded by an earlier step (addPictoSystemTo_1_3) is dropped, so getInstance
		// below reads the pictos just written instead of saving over them.
		try {
			// Clears PictoBase's private static "instance" field by reflection; if that field is
			// not found, the error is logged and the PictoBase already in memory is used.
			Field instance = PictoBase.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			Log.logThrowable(e);
		}

		String[] pictoSistema = {"crear_mensaje","mensaje_nuevo","musica", "elegir", "no_mensaje", "llamar_por_telefono" , "llamada_nueva","escuchar", "mensaje",
				"comunicar", "alarma_nueva", "eventos", "construir_frases", "ojo", "reloj", "mensajes_recibidos",			
				"mensaje_recibido", "mensaje_enviado", "enviar_mensaje", "no_alarma", "album_de_fotos", "camara", "hacer_foto", "radio"};
		String[] pictosNoMobileSistema = {"carpeta", "mis_cosas", "play", "grabar","video", "aplicacion_video","stop", "grabador_video","pausar", "atras", "inicio", };
		if (!Platform.getInstance().isWindowsCE()){
			pictoSistema = concatenateArrays(pictoSistema, pictosNoMobileSistema);
		}
		List listSistema= Arrays.asList(pictoSistema);
		PictoBase pictoBase= PictoBase.getInstance();
		String text;
		String name;
		String key;
		Picto[] pictoArray = pictoBase.getPictoList(true);
		Log.logDebug("tamaño de pictoBase " + pictoArray.length);
		for (int i = 0; i < pictoArray.length; i++) {
			text= pictoArray[i].getName();
			Log.logDebug("nombre picto "+text);
			// Strips " sistema" and then a trailing " M", " H", " F", " 1" or " 2" (two
			// characters, the length of " X") to get the base key. Example: "alarma nueva sistema"
			// gives "alarma nueva" and then the key "alarma_nueva", which is in the list, so the
			// text comes from the bundle.
			if (text.endsWith(" " + "sistema")){
				text= text.substring(0, text.length()-" sistema".length()) ;
			}
			if (text.endsWith(" M") || text.endsWith(" H") || text.endsWith(" F") || text.endsWith(" 1") || text.endsWith(" 2")) {
				text= text.substring(0, text.length()- " X".length());
			}
			key= replaceBlanckUnderscore(text);
			if(listSistema.contains(key)){
				text= langAppTag.getString(key);
			}
			Log.logDebug("se cambia a name "+ pictoArray[i].getName()+ " texto "+ text);
			// Only the text changes; name, image, sound and colour are passed back unchanged. A
			// picto whose key is not in the list gets its stripped name as text.
			pictoBase.modifyPicto(pictoArray[i], pictoArray[i].getName() , pictoArray[i].getImage(), pictoArray[i].getSound(), pictoArray[i].getColor(), text);
		}

		// names and apps are parallel: apps[i] is the app tag key for names[i]. The loop is
		// bounded by names, so apps must be at least as long after both concatenations.
		String[] names = {"album", "camara", "hacer_foto", "medicacion","radio", "despertador", "hora_de_marcharse", "transicion"};
		String[] namesNoMobile = {"juegos", "cuentos", "carpeta", "mis_cosas", "play", "lista_videos", "grabar", "video_por_defecto",
				"aplicacion_video" , "stop", "grabador_video" , "pausar", "video_1", 
				"video_2", "video_3", "video_4" ,"video_5", "video_6", "video_7",
				"video_8", "video_9", "video_10", "video_11", "video_12",
				"video_13", "video_14", "video_15", "video_16", "video_17",
				"video_18", "video_19", "video_20", "video_21", "video_22",
				"video_23", "video_24", "video_25"};
		String[] apps = {APP_FOTOS, APP_FOTOS , APP_FOTOS, APP_ALARMAS, APP_RADIO, APP_ALARMAS, APP_ALARMAS, APP_ALARMAS};
		String[] appsNoMobile = {APP_EXTERNAS, APP_EXTERNAS, APP_EXTERNAS, APP_EXTERNAS, APP_VIDEO, APP_VIDEO, APP_VIDEO,
				APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO , APP_VIDEO , APP_VIDEO , APP_VIDEO , APP_VIDEO, APP_VIDEO,
				APP_VIDEO, APP_VIDEO, APP_VIDEO ,APP_VIDEO , APP_VIDEO , APP_VIDEO , APP_VIDEO , APP_VIDEO, APP_VIDEO,
				APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO,
				APP_VIDEO, APP_VIDEO, APP_VIDEO, APP_VIDEO };

		if (!Platform.getInstance().isWindowsCE()){
			names = concatenateArrays(names, namesNoMobile);
			apps = concatenateArrays(apps, appsNoMobile);
		}

		Picto picto;
		for (int i = 0; i < names.length; i++) {
			picto = pictoBase.getPicto(names[i]);
			if (picto == null) {
				// The picto's name, image, sound, text and app tag all come from bundle keys built
				// from names[i].
				pictoBase.createPicto(langAppTag.getString(names[i]+KEY_NAME), langAppTag.getString(names[i]+IMG)+ EXTENSION_SVG, 
						langAppTag.getString(names[i]+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(names[i]), 
						langAppTag.getString(apps[i]));
			}
		}
		
		// Drops the "movil sistema" picto that addPictoSystemTo_1_3 created.
		Picto movil= pictoBase.getPicto("movil sistema");
		pictoBase.removePicto(movil);
		
		// radioNames and radioImg are parallel; the images are PNG files and the pictos get the
		// radio app tag.
		String[] radioNames= {"Los 40", "Cadena 100"};
		String[] radioImg= {"radio_cuarenta", "radio_cadena100"};
		for (int i = 0; i < radioNames.length; i++) {
			picto= pictoBase.getPicto(radioNames[i]);
			if (picto==null) {
				pictoBase.createPicto(radioNames[i], radioImg[i] + EXTENSION_PNG, radioImg[i]+ EXTENSION_MP3, 
						new Color(255,255,255), radioNames[i], langAppTag.getString(APP_RADIO));
			}
		}
		String[] namesJpg= {"lesorges1", "sanjuandeluz1", "sintra1"};
		
		for (int i = 0; i < namesJpg.length; i++) {
			picto= pictoBase.getPicto(namesJpg[i]);
			if (picto==null) {
				picto= pictoBase.createPicto(namesJpg[i], langAppTag.getString(namesJpg[i]+IMG)+ EXTENSION_JPG, 
						langAppTag.getString(namesJpg[i]+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namesJpg[i]), null);
				// Each newly created sample photo also gets the album tag, which is created near
				// the end of this method.
				pictoBase.pictoAddTag(picto, langAppTag.getString(TAG_ALBUM_FOTOS));
			}
		}
		
		String namePicto= "bigbuckbunny";
		Picto pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(namePicto, langAppTag.getString(namePicto+IMG)+ EXTENSION_JPG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_VIDEO));
		}
		namePicto= "cantante";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(langAppTag.getString(namePicto), langAppTag.getString(namePicto+IMG)+ EXTENSION_JPG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(248,179,86), langAppTag.getString(namePicto), langAppTag.getString(APP_MUSICA));
		}
		
		namePicto= "preaviso";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(langAppTag.getString(namePicto), langAppTag.getString(namePicto+IMG)+ EXTENSION_SVG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color (248,179,86), langAppTag.getString(namePicto), langAppTag.getString(APP_ALARMAS));
		}
		
		namePicto= "emociones";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoOne= pictoBase.createPicto(langAppTag.getString(namePicto), langAppTag.getString(namePicto+IMG)+ EXTENSION_SVG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color (96,137,183), langAppTag.getString(namePicto), langAppTag.getString(APP_HOLA));
			pictoBase.pictoAddTag(pictoOne, langAppTag.getString(namePicto));
		}
		
		namePicto= "adapta_logo";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(namePicto, langAppTag.getString(namePicto+IMG)+ EXTENSION_SVG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_MENSAJES));
		}	
		
		namePicto= "logo_azahar";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(namePicto+EXTENSION_JPG, namePicto+EXTENSION_JPG, langAppTag.getString(namePicto)+EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_EXTERNAS));
		}
		namePicto="maria_y_yo";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null){
			pictoBase.createPicto(langAppTag.getString(namePicto+KEY_NAME), langAppTag.getString(namePicto+IMG)+EXTENSION_JPG,  
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_EXTERNAS));
		}	
		namePicto="paint";
		pictoOne= pictoBase.getPicto(namePicto);
		if (pictoOne == null) {
			pictoBase.createPicto(namePicto, langAppTag.getString(namePicto+IMG)+ EXTENSION_PNG,  
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_EXTERNAS));
		}
			
		// Unlike the others, this picto is created without a prior getPicto check and with a null
		// sound.
		pictoBase.createPicto("Microsoft_Word_2010_Icon", "Microsoft_Word_2010_Icon"+EXTENSION_PNG, null, new Color(255,255,255), "Microsoft_Word_2010_Icon", langAppTag.getString(APP_EXTERNAS));
		
		// Spanish installs only. For each number picto, a file in Utils.DIR_AUDIO named by putZero
		// from its sound is deleted, the "Guia Personal" and "Musica" app tags are replaced by
		// their bundle names, and app tags are re-spelled with accents on every picto.
		if (locale.equalsIgnoreCase("es")){
			String[] numbers= {"uno", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve"};
			for (int i = 0; i < numbers.length; i++) {
				Picto numberPicto= null;
				numberPicto= pictoBase.getPicto(numbers[i]);
				// soundFile is only logged; the file deleted is the zero-padded name.
				File soundFile= new File(Utils.DIR_AUDIO, numberPicto.getSound());
				Log.logDebug("soundFile "+soundFile.getAbsoluteFile());
				File soundRenameFile= new File(Utils.DIR_AUDIO, putZero(numberPicto.getSound()));
				Log.logDebug("soundRenameFile "+soundRenameFile.getAbsoluteFile());

				if (soundRenameFile.exists()) {
					soundRenameFile.delete();
				}
				
				// These tag checks sit inside the number loop; once a pass deletes and replaces a
				// tag, later checks look for the old name again.
				if (pictoBase.existsAppTag("Guia Personal")) {
					pictoBase.deleteAppTag("Guia Personal");
					pictoBase.createAppTag(langAppTag.getString(APP_GUIAPERSONAL));
				}
				if (pictoBase.existsAppTag("Musica")) {
					pictoBase.deleteAppTag("Musica");
					pictoBase.createAppTag(langAppTag.getString(APP_MUSICA));
				}
			}
			Picto albumPicto= pictoBase.getPicto("album de fotos");
			// Corrects the album picto's image file name when it still holds the old spelling.
			if(albumPicto.getImage().equalsIgnoreCase("p_albundefotos.svg")){
				pictoBase.modifyPicto(albumPicto, albumPicto.getName(), "p_albumdefotos.svg", albumPicto.getSound(), albumPicto.getColor(), albumPicto.getText());
			}
			// The list is fetched again so that pictos created above are included.
			pictoArray = pictoBase.getPictoList(true);
			for (int i = 0; i < pictoArray.length; i++) {
				pictoBase.pictoModifyAppTags(pictoArray[i] , "musica", "música");
				pictoBase.pictoModifyAppTags(pictoArray[i] , "guia personal", "guía personal");
			}
		}
		
		if (pictoBase.existsAppTag("Ring")) {
			pictoBase.deleteAppTag("Ring");
		}
		
		// App tags are created in the bundle's language, matching the tags that the pictos above
		// received.
		pictoBase.createAppTag(langAppTag.getString(APP_FOTOS));
		pictoBase.createAppTag(langAppTag.getString(APP_ALARMAS));
		pictoBase.createAppTag(langAppTag.getString(APP_RADIO));
		pictoBase.createAppTag(langAppTag.getString(APP_EXTERNAS));
		pictoBase.createAppTag(langAppTag.getString(APP_VIDEO));
		
		pictoBase.createTag(langAppTag.getString(TAG_ALBUM_FOTOS));
		
		
		pictoBase.save();
		Log.logDebug("PictoBase updated.");		
	}
	

	/**
	 * Turns a picto name into a bundle key, e.g. "alarma nueva" to "alarma_nueva".
	 */
	private static String replaceBlanckUnderscore(String name) {
		return name.replace(' ', '_');
	}
	
	/**
	 * Turns a key back into a name, e.g. "no_alarma" to "no alarma".
	 */
	private static String replaceUnderscoreBlanck(String name) {
		return name.replace('_',' ');
	}
	
	/**
	 * Inserts "0" right after the first underscore: "num_1.mp3" gives pos 4 and returns "num_" +
	 * "01.mp3". A name without "_" leaves pos at -1, which substring rejects with
	 * StringIndexOutOfBoundsException.
	 */
	private static String putZero(String sound){
		int pos= sound.indexOf("_");
		if (pos!= -1){
			pos++;
		}
		String last= "0" + sound.substring(pos);
		String ppio= sound.substring(0, pos);
		return ppio.concat(last);
	}

	/**
	 * Prepends the XML declaration to every file in the config directory whose first line is not
	 * one already. Each file is copied line by line
	 * into name.tmp, the original is deleted, and the copy is renamed over it. Lines are written
	 * with the platform line separator and the default charset.
	 */
	private static void addHeadEncondig(){

	  	File fileList = new File(Utils.DIR_CONFIG);
    	// The listing is not filtered, so every entry is processed, including .tmp files and
    	// directories.
    	String[] listFiles= fileList.list();
		try {
	  		// The try surrounds the whole loop, so the first failure, such as FileReader on a
	  		// directory, is logged and stops the remaining files.
	  		for (int i = 0; i < listFiles.length; i++) {
				File file = new File(Utils.DIR_CONFIG, listFiles[i]);
		  		File fileTmp = new File(Utils.DIR_CONFIG, listFiles[i] +".tmp");
		  		FileReader fr = new FileReader(file);
		  		BufferedReader br = new BufferedReader(fr);
		  		FileWriter fichWriter = new FileWriter(fileTmp);
		  		PrintWriter pw = new PrintWriter(fichWriter);

		  		String linea = br.readLine();
		  		// An empty file receives only the declaration.
		  		if (linea == null || !linea.startsWith("<?xml")) {
		  			pw.println(HEAD);
		  		}
		  		for (; linea != null; linea = br.readLine()) {
					pw.println(linea);
		  		}
		  		
		  		fichWriter.close();
		  		pw.close();
		  		br.close();
		  		fr.close();
		  		// The original is deleted before the rename, and renameTo's boolean result is not
		  		// checked.
		  		file.delete();
		  		fileTmp.renameTo(file);
		  	}
	  	}catch (FileNotFoundException e){
	  		Log.logThrowable(e);
	  	}catch (IOException e){
	  		Log.logThrowable(e);
	  	}catch(SecurityException e){
			Log.logError("denies write access to either the old or new pathnames");
	  		Log.logThrowable(e);
	  	}
	}
	
	/**
	 * Copies a and then b into a new array; i keeps counting from a.length, so lengths 7 and 9
	 * give 16 slots with b at 7 to 15.
	 */
	private static String[] concatenateArrays(String[] a, String[] b){
		String[] res = new String[a.length + b.length];
		int i;
	    for (i = 0; i < a.length; i++) {
			res[i] = a[i];
	    }
	    for (int j = 0; j < b.length; j++) {
	    	res[i++] = b[j];
		}
	    return res;
	}
	
	/**
	 * Adds app tags to existing pictos, then edits the photo album and external application
	 * configs.
	 */
	private static void updateTo_2_0_1()
	{
		Log.logInfo(" ***************** update to 2.0.1 *****************");
		updatePictoBase_2_0_1();
		modifyAppPhotoAlbum();
		modifyAppExternApp();
	}
	

	/**
	 * Looks each listed name up through the bundle key "<name with underscores>_name", e.g.
	 * "alegre H" gives "alegre_H_name", and adds the group's app tag to every picto found. A
	 * NullPointerException ends only the rest of its own group, after the last picto looked up is
	 * logged; a missing bundle key is not caught.
	 */
	private static void updatePictoBase_2_0_1() {
		Log.logInfo("updatePictoBase_2_0_1");
		String[] namePictoRadio= {"alegre H", "alegre M", "ayudar", "cancion", "cantante", "uno", "dos", "tres", "cuatro", "cinco", "seis"
				, "siete", "ocho", "nueve", "diez", "once", "doce", "trece", "catorce", "quince", "dieciseis", "diecisiete", "dieciocho", "diecinueve"
				, "veinte", "veintiuno", "veintidos", "veintitres", "veinticuatro", "veinticinco", "despertar", "dormir", "escuchar", "esperar hablar H", 
				"esperar hablar M", "esperar bullicio M", "esperar bullicio H", "esperar lavar cabeza H", "esperar lavar cabeza M", "esperar medico H",
				"esperar medico M", "esperar banyo M", "esperar banyo H", "esperar television H", "esperar television M", "esperar sentado banyo M",
				"esperar sentado banyo H", "esperar sala medico M", "esperar sala medico H", "esperar salir H", "esperar salir M", "esperar tren M", 
				"esperar tren", "esperar sala dentista H", "esperar sala dentista M", "esperar cortar pelo H", "esperar cortar pelo M", 
				"esperar dentista H", "esperar dentista M", "molestar M", "molestar H", "medico", "musica H", "musica M"};

		String[] namePictoPhoto= {"mirar", "taller", "colegio", "sala_relajacion", "autobus", "centro trabajo", "vater", "habitacion", "piscina",
				"casa", "coche", "piscina M", "piscina H", "ducha", "casa abuelos", "trabajo taller H", "columpios", "cocina", 
				"trabajo taller M", "parque"};
		String[] namePictoAlarm= {"taller", "lavar manos", "ya esta", "silencio", "trabajo M", "trabajo H", "levantar", "colegio", 
				"pintar", "sala relajacion", "llevar H", "autobus", "tarta", "bocadillo", "centro trabajo", "ordenador", "vater", 
				"tren 1", "pausa", "beber", "comer al mediodia", "despertar", "llevar cajas M", "salir", "ver television M", "entrar", 
				"piscina", "lavar dientes", "leche", "ver television H", "ir", "libro", "fruta", "casa", "coche", "parque", "dormir", 
				"mochila", "alarma", "cepillo dientes", "llevar M", "vestirme M", "ducha", "vestirme H", "merendar", "comer", "casa abuelos",
				"llevar cajas H", "tren 2", "trabajo taller H", "desayunar", "alarma nueva", "cocina", "trabajo taller M", "contar",
				"medicacion", "radio", "cuentos", "despertador", "hora de marcharse"};

		PictoBase pictoBase = PictoBase.getInstance();
		
		// One array slot is reused for the radio, photo and alarm groups in turn.
		String[] app= new String[1];
		app[0]= APP_RADIO;
		Picto pictoOne= null;
		try {
			for (int i = 0; i < namePictoRadio.length; i++) {
				pictoOne= pictoBase.getPicto(langAppTag.getString(replaceBlanckUnderscore(namePictoRadio[i])+KEY_NAME));
				if (pictoOne!= null) {
					pictoBase.pictoAddAppTags(pictoOne, langAppTag.getString(app[0]));
				}
			}
		} catch (NullPointerException n) {
			Log.logDebug(" pictoOne Radio "+pictoOne);
			Log.logThrowable(n);
		}
		
		
		app[0]= APP_FOTOS;
		try {
			for (int i = 0; i < namePictoPhoto.length; i++) {
					pictoOne= pictoBase.getPicto(langAppTag.getString(replaceBlanckUnderscore(namePictoPhoto[i])+KEY_NAME));
					if (pictoOne!= null) {
					pictoBase.pictoAddAppTags(pictoOne, langAppTag.getString(app[0]));
				}
			}
		} catch (NullPointerException n) {
			Log.logDebug(" pictoOne Fotos "+pictoOne);
			Log.logThrowable(n);
		}
		String namePicto = "fotos";
		pictoOne= pictoBase.getPicto(langAppTag.getString(namePicto)+KEY_NAME);
		if (pictoOne== null) {
			pictoBase.createPicto(namePicto, langAppTag.getString(namePicto+IMG)+ EXTENSION_PNG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_FOTOS));
		}
		// A separate "fotos sistema" picto uses the SVG image instead of the PNG one.
		pictoOne= pictoBase.getPicto(namePicto + SISTEMA);
		if(pictoOne== null){
			pictoBase.createPicto(namePicto + SISTEMA, langAppTag.getString(namePicto+IMG)+ EXTENSION_SVG, 
					langAppTag.getString(namePicto+IMG)+ EXTENSION_MP3, new Color(255,255,255), langAppTag.getString(namePicto), langAppTag.getString(APP_FOTOS));
		}
		
		app[0]= APP_ALARMAS;
		try {
			for (int i = 0; i < namePictoAlarm.length; i++) {
				pictoOne= pictoBase.getPicto(langAppTag.getString(replaceBlanckUnderscore(namePictoAlarm[i])+KEY_NAME));
				if (pictoOne!= null) {
					pictoBase.pictoAddAppTags(pictoOne, langAppTag.getString(app[0]));
				}
			}
		} catch (NullPointerException n) {
			Log.logDebug(" pictoOne Alarmas "+pictoOne);
			Log.logThrowable(n);
		}

		pictoBase.save();
		Log.logDebug("PictoBase updated to 2.0.1");
	}
	
	/**
	 * Sets mode "Menu" on every section whose class is the album photo state wrapper; the check
	 * ignores case.
	 */
	private static void modifyAppPhotoAlbum(){
		Log.logInfo("modifyAppPhotoAlbum");
		File photoFile= new File(Utils.DIR_CONFIG, PHOTO_FILE);
		if(!photoFile.exists()){
			Log.logDebug("no existe el fichero "+PHOTO_FILE);
			return;
		}
		Config config= XMLConfig.load(photoFile);
		List listSections= config.getAllSections();
		Iterator it= listSections.iterator();
		while(it.hasNext()){
			Config section= (Config)it.next();
			if(section.getValue("class").equalsIgnoreCase("org.selralio.azahar.apps.albumfotos.AlbumPhotoStateWrapper")){
				section.setValue("mode", "Menu");
			}
		}
		XMLConfig.save(config, photoFile);
		Log.logInfo("AppPhotoAlbum saved");			
	}
	
	/**
	 * Puts quotes around the argument part of each "cmd" value. Example: "Rprog a" becomes R"prog
	 * a". Values that are null, start with L" or D", or start with U are left as they are.
	 */
	private static void modifyAppExternApp(){
		final String QUOT= "\"";
		Log.logInfo("modifyAppExternApp");
		File externFile= new File(Utils.DIR_CONFIG, EXTERNAS_FILE);
		if(!externFile.exists()){
			Log.logDebug("no existe el fichero "+EXTERNAS_FILE);
			return;
		}
		Config config= XMLConfig.load(externFile);
		List listSections= config.getAllSections();
		Iterator it= listSections.iterator();
		while(it.hasNext()){
			Config section= (Config)it.next();
			String cmd= section.getValue("cmd");
			if(cmd==null || cmd.startsWith("L"+QUOT) || cmd.startsWith("D"+QUOT) || cmd.startsWith("U")){
				continue;
			}
			cmd.substring(1);
			// Wrap everything after the one-letter command type in quotes
			cmd= cmd.substring(0, 1) +QUOT+cmd.substring(1)+QUOT;
			Log.logDebug("se modifica el comando por "+cmd);
			// The old property is removed before the new value is set.
			section.removeProperty("cmd");
			section.setValue("cmd", cmd);
		}
		XMLConfig.save(config, externFile);
		Log.logInfo("AppExternApp saved");
			
	}


}
