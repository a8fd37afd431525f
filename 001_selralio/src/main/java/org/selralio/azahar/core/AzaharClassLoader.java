package org.selralio.azahar.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;

/** Especializacion de ClassLoader para el cargador de aplicaciones */
class AzaharClassLoader extends URLClassLoader {
    /** Crea un nuevo AzaharClassLoader. */
    AzaharClassLoader() {
        super(formURLs());
    }

    /**
     * Forma un array con todas las direcciones (URL) de todos los jars que hay en la carpeta
     * de las aplicaciones. Si no los puede formar devuelve null.
     * El classLoader le añade esas URL a su repositorio, y es capaz de cargar las clases que hay en dichos jars.
     */
    private static URL[] formURLs() {
        final File appDir = new File(Utils.DIR_APPS);

        // Obtiene el nombre de todos los Jar de las aplicaciones
        final File[] app = appDir.listFiles(Files.jarnameFilter());
        // One URL per jar, in the order listFiles returns them, which is also the order this
        // loader searches.
        final URL[] urls = new URL[app.length];

        try {
            // Forma todas las URL de los jar con su dirección.
            for (int i = 0; i < app.length; i++) {
                urls[i] = app[i].toURL();
            }
        } catch (MalformedURLException e) {
            // One malformed path makes the whole result null instead of skipping that jar.
            return null;
        }

        return urls;
    }
}
