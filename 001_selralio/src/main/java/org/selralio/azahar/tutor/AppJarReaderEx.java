package org.selralio.azahar.tutor;

import java.io.InputStream;
import java.net.URL;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.internal.AppJarReader;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.tutor.model.AppModel;
import org.selralio.azahar.tutor.model.layout.AbstractLayoutReader;
import org.selralio.azahar.tutor.model.layout.AppLayout;
import org.selralio.azahar.tutor.model.layout.LayoutReaderFactory;
import org.selralio.azahar.util.JARInspector;

/**
 * Adds to the basic application data the icon, layout and model described by extra manifest
 * attributes of the application JAR.
 */
public class AppJarReaderEx extends AppJarReader
{
    // Definición de Atributos adicionales del archivo 
    // de información de la aplicación.
    private static final String ATT_LAYOUT_FILE    = "App-Layout-File";
    /**
     * Optional attribute: when it is absent the default layout reader is used.
     */
    private static final String ATT_LAYOUT_READER  = "App-LayoutReader-Class";
    private static final String ATT_APP_ICON       = "App-Icon";
    
    
    public AppJarReaderEx(Tutor tutor) 
    {
        super(tutor.getLang());
    }


    /**
     * Returns null when the base reader gives no info. Throws when the layout or the icon cannot
     * be obtained, so a returned object always has both. The inspector is closed before returning
     * or throwing.
     */
    public ApplicationInfo parseJARFile(String filePath) throws Exception 
    {
        //* Hacer inspección del JAR        
        ApplicationInfoEx infoEx = null;
        JARInspector inspector = new JARInspector(filePath);
        try
        {
        
        //* Cargar los datos básicos
        ApplicationInfo info = super.parseJARFile(inspector);
        
        if (info != null)
        {
            AppLayout appLayout;
            AppModel appModel;
            URL imageURL;
            
            //* Cargar el layout de la aplicación                     
            appLayout = loadAppLayout(inspector);    
            // A missing layout is only logged here. The exception is raised after the icon check,
            // so both problems reach the log.
            if (appLayout == null)
                Log.logError("error loading app layout");
            
            //* Crear el modelo de la aplicación
            appModel = new AppModel(info.getLocalAppName(), 
                                    info.getAppClass(),
                                    appLayout);
            
            //* Obtener la imagen de ícono de la aplicación
            imageURL = getAppIconURL(inspector);
            if (imageURL == null)
                Log.logError("application has no icon");
            
            //* Verificar si ocurrió algún error.
            if ((appLayout == null) || ((appModel == null)) || (imageURL == null))
            {
                //* El inspector se libera en el bloque finally.
                
                String text = langBundle.getStringWithParam("message_error_corrupted_jar", inspector.getJarFilePath());
                throw new Exception(text);
            }
            
            infoEx = new ApplicationInfoEx(info, imageURL, appLayout, appModel);
        }
        
        }
        finally
        {
            inspector.close();
        }
        return infoEx;
    }
    
    
    /**
     * Extrae la imagen de ícono de la aplicación descrita
     * por el archivo de manifiesto del JAR. La imagen se encuentra
     * dentro del propio JAR de la aplicación.<br/>
     * Existirán definido un atributo con el nombre contenido 
     * en ATT_APP_ICON, el cual tiene como valor el nombre del 
     * archivo (incluyendo directorio) de la imagen de ícono.<br/>
     * Por ejempo:<br/>
     *      App-Icon: img/app.png   <br/>
     *      
     * @param inspector    El inspector del JAR
     * @return Una URL a la imagen de ícono.
     */
    private URL getAppIconURL(JARInspector inspector)
    {
        //* Obtener el nombre del archivo dentro del JAR
        String resourcePath = inspector.getManifestValue(ATT_APP_ICON);
        // The manifest value is a path inside the JAR, for example "App-Icon: img/app.png".
        return inspector.getResource(resourcePath);
    }
    
    
    /**
     * Extrae el modelo de un archivo de configuración 
     * de la aplicación descrita en el archivo de manifiesto del JAR.<br/>
     * El modelo se encuentra dentro del propio JAR de la aplicación
     * y se define por la clase del lector de layout y el archivo del layout dentro
     * del JAR.<br/>El lector del layout es el especificado en ATT_LAYOUT_READER, 
     * y el archivo de layout en ATT_LAYOUT_FILE.<br/>
     *  
     * El JAR no tiene por qué definir el lector de layout, 
     * en dicho caso se usa el lector por defecto.<br/>
     * 
     * @param inspector   El inspector del archivo del JAR.
     * @return El layout leído, o null si ocurrió un error.
     */
    private AppLayout loadAppLayout(JARInspector inspector)
    {
        // Stays null on any failure, which parseJARFile reports as a corrupted JAR.
        AppLayout appLayout = null;
        try 
        {   
            //* Obtener el nombre de la clase del lector de layout
            AbstractLayoutReader layoutReader;
            String clazz = inspector.getManifestValue(ATT_LAYOUT_READER);
            
            //* Obtener nombre del archivo del modelo
            String layoutPath = inspector.getManifestValue(ATT_LAYOUT_FILE);
            
            //* Cargar el archivo de layout
            InputStream layoutStream = inspector.loadResource(layoutPath);
            try
            {
          
            // A reader class named in the manifest is loaded through a class loader created by the
            // inspector, so it may be packaged in the application JAR.
            if (clazz != null)
            {
                //* Si se especificó explícitamente el lector en el manifiesto
                //* se carga usando su propio class loader.              
                ClassLoader classLoader = inspector.createClassLoader();
                
                layoutReader = LayoutReaderFactory.createReader(clazz, 
                                                                classLoader, 
                                                                layoutStream);
            }
            else
            {
                //* Sino, se usa el lector por defecto, y se le anexa el stream.                
                layoutReader = LayoutReaderFactory.createDefaultReader(layoutStream);                
            }

            // When there is no reader, the layout stays null but the stream is still closed.
            if (layoutReader != null)
                appLayout = layoutReader.read();
            
            }
            finally
            {
                layoutStream.close();
            }
        }
        catch (Exception e) 
        {
            // Exceptions are logged and not rethrown, so the caller only sees a null layout.
            Log.logThrowable(e);
        } 
        
        return appLayout;
    }
}
