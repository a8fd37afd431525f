package org.selralio.azahar.updater;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;

public class Updater{

    private static final String VERSION_1_0 = "1.0";

    private static final String VERSION_1_1 = "1.1";

    private static final String VERSION_1_2 = "1.2";

    private static final String PICTOBASE_FILE = "PictoBase.xml";

    private static final String MANAGER_FILE = "manager.xml";

    private static final String MARK = "|";

    private static final String APPMAINMENU = "AppMainMenu";

    private static final String EXTENSION_JAR = ".jar";

    private static final String FILE_UPDATE_LOG = "updater";

    private static final String DIR_IMAGES_OLD = Utils.DIR + "images/";
    
    private static final String ATT_NAME = "name";

    private static final String ATT_COLOR = "color";

    private static final String ATT_IMAGE = "image";

    private static final String ATT_SOUND = "sound";

    private static final String ATT_SYSTEM= "system";

    private static final String ATT_APPS = "apps";

    private static final String EXTENSION_SVG = ".svg";

    private static final String EXTENSION_MP3 = ".mp3";

    private static final String PREFRIX_P = "p_";
  
    private static final String NAME = "name";
    
    private static final String ATT_STATE = "state";
    
    private static File dirImagesOld;

	/**
	 * Main execution method of the updater.
	 * @param args the first argument is the version to update to.
	 */
	public static void main(String[] args) {
		
		Log.init(FILE_UPDATE_LOG);
		
		dirImagesOld = new File(DIR_IMAGES_OLD);

		// Only one branch can run, since each compares args[0] with a different version string.
		// Each version's steps are carried out by that branch alone.
		if (args[0] != null && args[0].equals(VERSION_1_0)){
			addNumberPictos();
		}
		
		if (args[0].equals(VERSION_1_1)){
			installAppJar();
			if(dirImagesOld.exists()){
				moveDirImages();
			}
		}
		
		if (args[0].equals(VERSION_1_2)){
			installAppJar();
			addPictoSystem();
			deleteCacheTiny();
			modifyAppMainMenu();
		}
	}

	/**
	 * Add the numbers pictos (1 to 25) that aren't registered yet.
	 * A number picto is considered already added when its scalable
	 * vector image name is found in the configuration.
	 */
	private static void addNumberPictos() {
		File pictobase = new File(Utils.DIR_CONFIG, PICTOBASE_FILE);
        Config cPictobase = XMLConfig.load(pictobase);
        Config cPictos = cPictobase.getSection("pictos");

        // The stored size starts from this value and goes up once for each picto added, so it
        // grows by the number of new sections.
        int count = cPictos.getIntValue("size");
        
        // The "p_" prefix at indexes 0 and 1 is kept through every pass, and only the tail after
        // it is rebuilt.
        StringBuffer sb = new StringBuffer(10);
        sb.append("p_");
        
		for(int i = 1; i <= 25; i++) {
			sb.delete(2, sb.length());
			sb.append(i).append(".svg");
			String image = sb.toString();
			// This drops the 4 characters of ".svg" so the sound name shares the stem. For
			// example, i = 7 gives "p_7.svg" and then "p_7.mp3".
			sb.delete(sb.length()-4, sb.length());
			sb.append(".mp3");
			String sound = sb.toString();
			
			// Numbers whose image is already listed are skipped, so running this again adds
			// nothing twice.
			if(!isImageUsed(cPictos, image)) {
				createPictoConfig(cPictos, image, sound);
				count++;
			}
		}
		
		cPictos.setIntValue("size", count);
		
		XMLConfig.save(cPictobase, pictobase);
		
		Log.logDebug("Numbers added.");
	}
	
	/**
	 * Detects if the image name is already registered in
	 * the configuration.
	 * @param cPictos the section with the pictos.
	 * @param imgFilename the image file name to compare.
	 * @return it's true if the image filename is found.
	 */
	private static boolean isImageUsed(Config cPictos, String imgFilename) {
		Iterator<?> it = cPictos.getSections("picto").iterator();
		Config cPicto;
		
		// An empty list returns false. The loop stops at the first section whose image matches.
		do {
			if (!it.hasNext()) {
				return false;
			}
			cPicto = (Config) it.next();
		} while (!imgFilename.equals(cPicto.getValue("image")));
		
		return true;
	}  
	
	/**
	 * Add the Picto config at the end of the pictos configuration.
	 * @param cPictos the pictos section.
	 * @param imgFileName the image Filename.
	 * @param soundFileName the sound Filename.
	 */
	private static void createPictoConfig(
		Config cPictos, String imgFileName, String soundFileName) {
		
		Config cPicto = new Config("picto", cPictos);
		// The name is the image file name itself, for example "p_3.svg".
		cPicto.setValue(ATT_NAME, imgFileName);
		cPicto.setValue(ATT_IMAGE, imgFileName);
		// White, written as "R;G;B".
		cPicto.setValue(ATT_COLOR, "255;255;255");
		cPicto.setValue(ATT_SOUND, soundFileName);
		cPicto.setValue(ATT_APPS, "Musica");
	}
	
	/**
	 * Function to get the applications jar from the old directory
	 * and put it in the new "apps" directory. It reads the apps name
	 * from the manager.xml.
	 */
	private static void installAppJar(){
		/* Get the applications names from the manager.xml*/
		File managerFile = new File (Utils.DIR_CONFIG, MANAGER_FILE);
		Config cManager = XMLConfig.load(managerFile);
		String cApps = cManager.getValue(ATT_APPS);
		String[] apps = Strings.split(cApps, MARK);
		
		/* If the apps directory doesn't exist, it is created */
		File dirApps = new File(Utils.DIR_APPS);
		if (!dirApps.exists()){
			dirApps.mkdir();
		}
		
		/* Copy each jar application file */
		for (int i = 0 ; i < apps.length ; i++){
			// AppMainMenu is never copied, whatever the case of its entry. Every other listed name
			// is expected as a jar of that name.
			if (!apps[i].equalsIgnoreCase(APPMAINMENU)){
				try {
					Log.logDebug("copiamos "+apps[i]);
					Files.copyFile(
							new File(Utils.DIR, apps[i]+EXTENSION_JAR),
							new File(Utils.DIR_APPS, apps[i]+EXTENSION_JAR)
						);
				} catch (IOException e) {
					// A failed copy is only logged, and the remaining applications are still
					// copied.
					Log.logThrowable(e);
				}
			}
		}
	}
	
	/**
	 * Function to turn the old images directory into the new one.
	 */
	private static void moveDirImages() {
		File dirImages = new File(Utils.DIR_IMAGES);
		
		/* Create the new diectory */
		dirImages.mkdir();
		
		/* Copy each file into the old diectory to the new one*/
		String[] filesImages = dirImagesOld.list();
		
		File src = null;
		
		for(int i = 0 ; i < filesImages.length ; i++){
			try {
				src = new File(DIR_IMAGES_OLD, filesImages[i]);
				Log.logDebug("se ha movido "+src);
				// The source is deleted only after its copy succeeds. When the copy throws, the
				// old file stays in place.
				Files.copyFile(src, new File(Utils.DIR_IMAGES, filesImages[i]));
				Utils.deleteFile(src);
			} catch (IOException e) {
				Log.logThrowable(e);
			}
		}
		// The old directory is deleted even if some copies failed.
		Utils.deleteFile(dirImagesOld);
	}
	
	/**
	 * Add the new available system pictos. The system property will be "true".
	 */
	private static void addPictoSystem(){
		
		PictoBase pictoBase = PictoBase.getInstance();
		Picto picto;
		String name;
		String image;
		String sound;
		Color color;
		
		final String SISTEMA = " sistema";
		
		String[] namesSystem = {"escuchar", "movil", "crear mensaje", "mensaje nuevo", "musica", 
				"elegir", "llamar por telefono", "llamada nueva", "no mensaje", "mensaje", "comunicar",
				"alarma nueva", "eventos","construir frases", "ojo", "reloj", "mensajes recibidos"};

		for (int i = 0 ; i < namesSystem.length ; i++){
			picto = pictoBase.getPicto(namesSystem[i]);
			
			// Pictos missing from the base get default values: image "p_<name>.svg", no sound and
			// white.
			if( picto == null ){
				name = namesSystem[i] + SISTEMA;
				if(namesSystem[i].equals("elegir")){
					// Only "elegir" uses the image "p_elegirP.svg".
					image = PREFRIX_P + namesSystem[i] + "P" + EXTENSION_SVG;
				} else {
					image = PREFRIX_P + namesSystem[i] + EXTENSION_SVG;
				}
				sound = "";
				color = new Color (255,255,255);
			} else {
				image = picto.image;
				// Every system picto is named "<name> sistema", for example "eventos sistema".
				// modifyAppMainMenu relies on that name.
				name = picto.name + SISTEMA;
				sound = picto.sound;
				color = picto.color;
			}

			Log.logDebug("name "+name+" image "+image+" sound "+sound);
			
			pictoBase.createPicto(
					name, 
					image, 
					sound, 
					color, 
					null, 
					null, 
					true
				);
		}
		pictoBase.addListTagApp("Eventos");
		
		pictoBase.save();
		
		Log.logDebug("Picto system added.");

	}
	
	/**
	 * Function that replaces the application names in AppMainMenu by their classes
	 * and registers every application as a service.
	 * 
	 * The next methods modify the files:
	 * services.xml, AppHola.xml, AppMainMenu.xml.
	 * 
	 */
	private static void modifyAppMainMenu() {
		
		File services = new File(Utils.DIR_CONFIG, "services.xml");
		
		if (!services.exists()){
			Log.logDebug("no existe el fichero services.xml");
			// Without services.xml, neither AppMainMenu.xml nor AppHola.xml is changed.
			return;
		}
		Config servicesConf = XMLConfig.load(services);
		List listServices = servicesConf.getSections("service");
		
		final String NO_INTERRUPT = "NO_INTERRUPT";
		final String APP_SMS = "Mensajes";
		final String APP_HOLA = "org.selralio.azahar.apps.hola.AppHola";
		final String APP_NOTIFICATION = "org.selralio.azahar.apps.notifications.AppNotification";
		
		Log.logDebug("leemos el manager.xml");
		File manager = new File(Utils.DIR_CONFIG, "manager.xml");
		Config managerConf = XMLConfig.load(manager);
		String nameApps = managerConf.getValue("apps");
		String nameClass = managerConf.getValue("appsClass");
		// applications and appClass are paired by position. Entry i of apps maps to entry i of
		// appsClass.
		String[] applications = Strings.split(nameApps, "|");
		String[] appClass = Strings.split(nameClass, "|");
		Config newService = null;

		// Only the first service section is rebuilt. All of its sections are cleared, so
		// AppNotification always comes first, followed by one entry per class.
		Config serviceSection = (Config)listServices.get(0);
		Log.logInfo("Se borran las applications del services.xml");
		serviceSection.removeAllSections();
		Log.logDebug("se añade "+APP_NOTIFICATION);
		newService = new Config("application");
		newService.setValue("name", APP_NOTIFICATION);
		newService.setValue("mode", NO_INTERRUPT);
		serviceSection.addSection(newService);

		// The loop runs over appClass, so applications must have at least as many entries as
		// appClass.
		for (int i=0; i < appClass.length ; i++){
			Log.logDebug("Manager applications "+applications[i]+" appClass "+appClass[i]);
			
			newService = new Config("application");
			newService.setValue("name", appClass[i]);
			newService.setValue("mode", NO_INTERRUPT);
			serviceSection.addSection(newService);
					
			if (appClass[i].equals(APP_HOLA)){
				// This runs once for each matching entry, and each run rewrites AppHola.xml.
				modifyAppHola();
			}

		}
		Log.logInfo("Guardado de services.xml");
		XMLConfig.save(servicesConf, services);
		
		File appMainMenu = new File(Utils.DIR_CONFIG, "AppMainMenu.xml");
		Config appConf = XMLConfig.load(appMainMenu);
		Config stateSection = appConf.getSection(ATT_STATE);
		// This must match the name given by addPictoSystem, which runs before this in main.
		stateSection.setValue("notificationPicto", "eventos sistema");

		Config aplicationsSection = stateSection.getSection("applications");
		List listApplications = aplicationsSection.getAllSections();
		Iterator it = listApplications.iterator();
		while (it.hasNext()){
			Config appSection = (Config)it.next();
			Log.logDebug("MainMenu appSection "+appSection.getValue(NAME));
			
			for (int i=0 ; i< applications.length ; i++){
				// An application entry whose name is in the apps list is replaced by the class at
				// the same position. Names that are not listed are left as they are.
				if (appSection.getValue(NAME).equals(applications[i])){
					appSection.setValue(NAME, appClass[i]);
					Log.logDebug("se cambia "+applications[i]+" por "+appClass[i]);
				}
			}
		}
		
		XMLConfig.save(appConf, appMainMenu);
		
		Log.logDebug("AppMainMenu modified and Services added.");
	}
	
	/**
	 * Sets the columns value of the "phrase" state in AppHola.xml.
	 */
	private static void modifyAppHola(){
		final String PHRASE = "phrase";
		final String COLUMNS = "columns";
		final String SEMICOLON = ";";
		final String VALUECOLUMNS = "%config_phrase_columns=su;verb;pred";

		File appHola = new File(Utils.DIR_CONFIG, "AppHola.xml");
		Config appConf = XMLConfig.load(appHola);
		List listStates = appConf.getSections("state");
		Iterator it = listStates.iterator();

		while(it.hasNext()){
			Config stateConf = (Config)it.next();
			// Only the first "phrase" state is changed. The file is saved even when no such state
			// exists.
			if(!stateConf.getValue(NAME).equals(PHRASE)){
				continue;
			}
			
			Log.logDebug("cambiamos el valor de columns en AppHola.xml");
			stateConf.setValue(COLUMNS, VALUECOLUMNS);
			String columns = stateConf.getValue(COLUMNS);
			Log.logDebug("columns " + columns);
			
			break;
		}
		
		XMLConfig.save(appConf, appHola);
		
	}
	
	/**
	 * Deletes the cache directory and the libraries no longer needed.
	 */
	private static void deleteCacheTiny(){
		final String DIR_TINY = Utils.DIR + "J9/lib/jclFoundation11/ppro11";
		
		File cache = new File (Utils.DIR, "cache");
		if (cache.exists()){
			// The whole cache directory is removed.
			Files.deletes(cache, null);
		}
		Log.logDebug("cache borrada");
		
		/* The file "tinylinepp.zip" is removed when the updater exits. */
		new File(DIR_TINY, "tinylinepp.zip").deleteOnExit();
		Log.logDebug("borrado tinylinepp.zip");
		
		Utils.deleteFile(new File(Utils.DIR_LIB, "Scale.dll"));
		Log.logDebug("borrado Scale.dll");
		
		File wince = new File(Utils.DIR_LIB,"winceutilities.dll");
		if (wince.exists()){
			Utils.deleteFile(wince);
			Log.logDebug("borrado winceutilities.dll");
		}
		
	}
}
