package org.selralio.azahar;

import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.JARInspector;

/**
 * <p>Registro de informaci√≥n sobre el framework Azahar.</p>
 */
public final class Framework
{
    /** Instancia del framework. */
    private static Framework instance = new Framework();

    /** Directorio ra’z de Azahar. */
    public static final int KEY_ROOT   = 0;
    /** Directorio de aplicaciones. */
    public static final int KEY_APPS   = 1;
    /** Directorio de sonidos wave. */
    public static final int KEY_AUDIO  = 2;
    /** Directorio de cach‚ de Azahar. */
    public static final int KEY_CACHE  = 3;
    /** Directorio de XML's de configuraci¢n. */
    public static final int KEY_CONFIG = 4;
    /** Directorio de picto's. */
    public static final int KEY_ICONS  = 5;
    /** Directorio de imagenes. */
    public static final int KEY_IMAGES = 6;
    /** Directorio de librerias jar. */
    public static final int KEY_LIB    = 7;
    /** Directorio de archivos de log. */
    public static final int KEY_LOG    = 8;
    /** Directorio de archivos de audio midi. */
    public static final int KEY_MUSIC  = 9;

    /**
     * Indexed by the KEY_* constants, so entries must stay in the same order as their values.
     * Index 0 is the installation root itself, and KEY_IMAGES is nested inside the icons
     * directory.
     */
    private static final String[] SUBDIR_VALUES =
    {
            "",              // root
            "apps",          // KEY_APPS
            "audio",         // KEY_AUDIO
            "cache",         // KEY_CACHE
            "config",        // KEY_CONFIG
            "icons",         // KEY_ICONS
            "icons/images",  // KEY_IMAGES
            "lib",           // KEY_LIB
            "log",           // KEY_LOG
            "music"          // KEY_MUSIC
    };

    /** Directorio instalaci¢n de Azahar. */
    private final String AZAHAR_DIR;

    /** Version del azahar. */
    private final String azaharVersion;


    /**
     * <p>Devuelve la referencia a la unica instancia de esta clase.</p>
     * @return instancia de la clase.
     */
    public static Framework getInstance()
    {
        // Created eagerly when the class loads, so Utils.DIR must already be set the first time
        // Framework is touched.
        return instance;
    }

    /**
     * <p>Inicializa el framework.</p>
     */
    private Framework()
    {
        // Paths are built by plain concatenation, so Utils.DIR is expected to end with a
        // separator.
        AZAHAR_DIR = Utils.DIR;

        JARInspector insp = new JARInspector(Utils.DIR + "core.jar"); //$NON-NLS-1$
        azaharVersion = insp.getManifestValue("Azahar-Version"); //$NON-NLS-1$
        // Closed right after the single manifest read; the version is cached for the life of the
        // instance.
        insp.close();
    }

    /**
     * <p>Devuelve la versi¢n del framework principal.</p>
     * @return version del framework.
     */
    public String getAzaharVersion()
    {
        return azaharVersion;
    }

    /**
     * <p>Devuelve el path a partir del directorio instalaci¢n.</p>
     * @param key constante KEY_<nombre_unidad>
     * @return directorio principal decl de Azahar.
     */
    public String getAzaharDirName(int key)
    {
        // Out-of-range keys yield null instead of throwing, so callers must check the result.
        if (key < KEY_ROOT || key >= SUBDIR_VALUES.length)
            return null;
        return SUBDIR_VALUES[key];
    }

    /**
     * <p>Devuelve el path a partir del directorio instalaci¢n.</p>
     * @param key constante KEY_<nombre_unidad>
     * @return directorio principal decl de Azahar.
     */
    public String getAzaharPath(int key)
    {
        if (key < KEY_ROOT || key >= SUBDIR_VALUES.length)
            return null;
        // For example, KEY_IMAGES gives AZAHAR_DIR + "icons/images/", always with a trailing
        // slash.
        return AZAHAR_DIR + SUBDIR_VALUES[key] + "/";
    }
}
