package org.selralio.azahar.apps.tictac;

import java.net.URL;

/**
 * Loads a resource using a logical path and returns its URL.
 * 
 */
interface ResourceLoader {
    /**
     * @param path the path of the resource.
     * @return a URL object from which is possible to get binary data.
     */
    URL load(String path);
}
