package org.selralio.azahar.tutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.GenericNotifier;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.internal.AppManagerModel;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

/**
 * Installs and uninstalls application JARs in the applications folder and notifies
 * AppModelObserver listeners through reflected methods.
 */
public class ApplicationManager extends AppManagerModel
{
    /**
     * Name passed to XMLConfig when loading and saving the manager configuration.
     */
    private static final String MANAGERFILE = "Manager";
    private final File appsDir;
    private Method onAppInstallMethod;
    private Method onAppUninstall;
    private final GenericNotifier notifier;
    private final Tutor tutor;

    /**
     * Shared by all instances. The first constructor that resolves each class fills it.
     */
    static Class cachedObserverClass = null;
    static Class cachedAppInfoClass = null;
    

    public interface AppModelObserver
    {
        void onAppInstall(ApplicationInfoEx info);
        void onAppUninstall(ApplicationInfoEx info, boolean deleteConfig);
    }
    

    protected ApplicationManager(String appsDir, AppJarReaderEx reader, Tutor tutor)
    {
        super(reader, XMLConfig.load(MANAGERFILE));
        this.appsDir = new File(appsDir);
        this.tutor = tutor;
        
	  //* Inicializar el notificador de listeners.
	  //* Las clases se obtienen por nombre y se guardan en caché.
	  
    	 Class observerClass = cachedObserverClass;

		 // If the class cannot be found here, construction ends with NoClassDefFoundError. The
		 // same error thrown inside the try below is only logged.
		 if (observerClass == null)
		 {
			 String className = "org.selralio.azahar.tutor.ApplicationManager$AppModelObserver";
    	
			 try {observerClass = Class.forName(className);} 
			 catch(ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
    	
			 cachedObserverClass = observerClass;
		 }

		 notifier = new GenericNotifier(observerClass);
         
        try 
        {
            //* Cargar métodos para ejecutar en el notificador de listeners.
            Class[] paramTypes;

		    //* INSTALL 
		    Class cls = observerClass;
            	    	
		    Class appInfoClass = cachedAppInfoClass;
		    
		    if (appInfoClass == null)
		    {
		        String className = "org.selralio.azahar.tutor.ApplicationInfoEx";
		        try {appInfoClass = Class.forName(className);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
		        
		        cachedAppInfoClass = appInfoClass;
		    }
		    
		    
		    paramTypes = new Class[] { appInfoClass };	    			   				    
		   	// getMethod only finds public methods. Interface methods always are public.
		   	onAppInstallMethod = cls.getMethod("onAppInstall", paramTypes);
            
	        //* UNINSTALL
            appInfoClass = cachedAppInfoClass;
            
            if (appInfoClass == null)
            {
                String className = "org.selralio.azahar.tutor.ApplicationInfoEx";
                try {appInfoClass = Class.forName(className);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
                
                cachedAppInfoClass = appInfoClass;
            }
            
            // The primitive boolean type is required so that the lookup matches
            // onAppUninstall(ApplicationInfoEx, boolean).
            paramTypes = new Class[] { appInfoClass,  boolean.class };                 
            onAppUninstall = cls.getMethod("onAppUninstall", paramTypes);
        }
        catch (Throwable t)
        {
            // On failure the method fields stay null and the manager is still built.
            Log.logThrowable(t);
        }
    }
    
    
    public void addObserver(AppModelObserver observer)
    {
        notifier.addListener(observer);
    }
    
    
    public void removeObserver(AppModelObserver observer)
    {
        notifier.removeListener(observer);
    }
    
    
    /**
     * Guarda la configuración de la clase en un archivo XML.
     */
    public void saveManagerConfig()
    {
        XMLConfig.save(createConfig(), MANAGERFILE);
    }
    

    /** 
     * Instala un JAR como aplicación de TutorAAC. En caso de que exista una versión más antiga 
     * de la aplicación se preguntará al usuario si desea continuar con la instalación.<br/> 
     * Si ya hay una versión instalada, se desinstala antes de instalar la nueva,
     * conservando su archivo de configuración.  
     * 
     * @param jarPath   Ruta l archivo JAR a instalar.
     * @return El objeto ApplicationInfoEx con la información de la aplicación si 
     * la instalación fue exitosa; null en otro caso.
     */
    public ApplicationInfo installAppJar(String jarPath)
    {
        ApplicationInfoEx info;
        ApplicationInfoEx auxInfo;
        LanguageBundle lang = tutor.getLang();
        
        File srcJar = new File(jarPath);
        File dstJar = new File(appsDir, srcJar.getName());
        
        // The paths are equal when the chosen JAR already sits in the applications folder. Copying
        // it onto itself is refused.
        if (dstJar.getAbsoluteFile().equals(srcJar.getAbsoluteFile()))
        {
            tutor.getTutorView().showLocalizedMessageBox("title_error", "message_app_already_used");
            return null;
        }
        
        try
        {
            //* Parsear el archivo del JAR y crear el objeto con la
            //* información de la aplicación.
            auxInfo = (ApplicationInfoEx)getReader().parseJARFile(jarPath);
            
            //* En caso de ser una versión anterior de alguna aplicación instalada
            //* se preguntará al usuario si está seguro de continuar.
            info = (ApplicationInfoEx)getAppInfoByClassName(auxInfo.getAppClass());
            
            if (info != null)
            {
                // A negative result means the new JAR is older. Equal or newer versions replace
                // the installed one without asking.
                int cmpRes = Strings.compareVersions(auxInfo.getAppVersion(), info.getAppVersion());
                
                if (cmpRes < 0)
                {
                    String errTitle = lang.getString("message_warning");   
                    String errMsg = lang.getStringWithParam("message_new_app_ver_older", info.getLocalAppName());
                    // 12: cuadro con botones sí/no
                    AbstractMessageBox mb = tutor.getTutorView().createMessageBox(errTitle, 
                                                                                  errMsg, 
                                                                                  12, 
                                                                                  lang);
                    // 8: botón "no"
                    if (mb.open() == 8)
                        return null;
                }
                
                // The older version is removed before copying, and its config file is kept. If the
                // copy or the load below fails, that version stays uninstalled.
                boolean uninstall = uninstallAppJar(info.getAppClass(), false);
                if (uninstall == false)
                {
                    AbstractMessageBox mb = tutor.getTutorView().createMessageBox(lang.getString("title_error"), 
                                              lang.getStringWithParam("message_error_uninstall_older_app", info.getLocalAppName()), 
                                              1, 
                                              lang);
                    mb.open();
                    return null;
                }
            }
            
            try
            {
                Files.copyFile(srcJar, dstJar);
            }
            catch (IOException io)
            {
                Log.logError("error copying file '" + srcJar.getAbsolutePath() + "' to '" + dstJar.getAbsolutePath() + "'");
                Log.logThrowable(io);
                
                // Informar que ocurrió en error al usuario.
                String errTitle = lang.getString("title_error");   
                String errMsg = lang.getStringWithParam("message_error_copying_file", jarPath);
                errMsg += ":\n" + io.getLocalizedMessage();
                tutor.getTutorView().showMessageBox(errTitle, errMsg);
                return null;
            }

            // cargar aplicación
            loadApplicationJar(dstJar.getAbsolutePath());

            //* Obtener ApplicationInfoEx de la aplicación instalada
            info = (ApplicationInfoEx)getAppInfoByClassName(auxInfo.getAppClass());
            
            // Si no existe, extraer/copiar un archivo de configuración.
            checkHasConfigFile(info);
            
            // Informar que se instaló la aplicación
            notifier.notify(onAppInstallMethod, new Object[] {info});
            
            return info;
        }
        catch (Throwable e)
        {
            // Catches Throwable, so parsing errors, failed casts and errors from the reflected
            // observer calls all end in a message box and a null return.
            StringBuffer sbLog = new StringBuffer("cannot install jar file: ");
            sbLog.append(jarPath);
            
            Log.logError(sbLog.toString());
            Log.logThrowable(e);
            
            // Informar al usuario.
            String errTitle = lang.getStringWithParam("title_error_loading_jar", jarPath);
            String errMsg = e.getMessage();
            
            AbstractMessageBox mb = tutor.getTutorView().createMessageBox(errTitle, errMsg);
            mb.open();
            return null;
        }
    }
    
    
    /**
     * Desinstala una aplicación de TutorAAC y borra el archivo JAR correspondiente.
     * 
     * @param appClass El nombre de la clase de la aplicación a desinstalar.
     * @return <b>true</b> si se desinstaló la aplicación y se eliminó el JAR; <b>false</b> en otro caso.
     */
    public boolean uninstallAppJar(String appClass)
    {
        return uninstallAppJar(appClass, true);
    }
    

    /**
     * With deleteConfig false the config file is kept, as an upgrade requires. Returns false
     * without changing anything when the class is not registered or its JAR cannot be deleted.
     */
    private boolean uninstallAppJar(String appClass, boolean deleteConfig)
    {
        ApplicationInfo appInfo = getAppInfoByClassName(appClass);
        
        if (appInfo != null)
        {
            File jarFile = new File(appInfo.getJarPath());
            
            // The JAR is deleted first, so an application whose file cannot be removed stays
            // registered. The Boolean passed to observers is unwrapped by reflection into the
            // boolean parameter.
            if (jarFile.delete())   // Eliminar JAR físicamente
            {
                //* Desregistrar aplicación
                removeApplication(appClass);
                
                //* Informar que se desinstaló la aplicación
                notifier.notify(onAppUninstall, new Object[] {appInfo, new Boolean(deleteConfig)});
                
              //* Eliminar archivo de configuración, sino se desea dejarlo.
                if (deleteConfig)
                {
                  //* Obtener el archivo de configuración para esa aplicación.
                    File cfgFile = getConfigFile(appInfo);
                    
                    //* Borrar el archivo de configuración de la aplicación.
                    cfgFile.delete();
                }
                
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Verifica si existe un archivo de configuración asociado a la aplicación y,
     * si no existe, extrae el archivo de configuración correspondiente 
     * desde dentro del JAR y lo almacena en la carpeta de configuración.
     * 
     * @param info  La información de la aplicación de la cual
     *              se verficará el archivo de configuración.
     */
    public void checkHasConfigFile(ApplicationInfo info)
    {
        //* Obtener el archivo de configuración para esa aplicación
        File dest = getConfigFile(info);
        
        // Only a missing file is extracted, so a config kept across an upgrade is not overwritten.
        if (!dest.exists())                
            extractConfFile(info);
    }
    
    
    /**
     * The config file is named after the simple class name of the application.
     */
    private File getConfigFile(ApplicationInfo info)
    {
        String appConfig = Strings.getSimpleClassName(info.getAppClass());
        return XMLConfig.getConfigFile(appConfig);
    }
    
    
    /**
     * Extrae el archivo de configuración contenido en el JAR de la 
     * aplicación y le aplica el lenguaje de la aplicación.<br/>
     * El archivo de configuración extraído tendrá para su nombre
     * el nombre simple de la clase de la aplicación especificado en el 
     * ApplicationInfo.
     * 
     * @param info  El ApplicationInfo con la información de la aplicación.
     */
    private void extractConfFile(ApplicationInfo info)
    {
        // Reads the config shipped in the JAR under the simple class name, translates it with the
        // application's language bundle and saves it. An IOException is logged, and the inspector
        // is closed in that case too.
        JARInspector jarInspector = new JARInspector(info.getJarPath());
        
        try 
        {
           String appName = Strings.getSimpleClassName(info.getAppClass());
           InputStream is = jarInspector.loadResource(XMLConfig.getFilename(appName));
           
           // The stream is closed right after loading, before translation.
           Config config = XMLConfig.load(is);
           is.close();
           
           // Traducir la configuración usando el lenguaje de la aplicación.
           config.translate(info.getLanguageBundle());
           
           XMLConfig.save(config, appName);
        }
        catch (IOException e) 
        {
            Log.logThrowable(e);
        } 
        
        jarInspector.close();
    }
}
