package org.selralio.azahar.core;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Clase que se encarga de cachear los recursos de la aplicacion.
 */
public class ResourceCache {

    /**
     * Created eagerly, so every caller of getInstance shares one cache.
     */
    private static final ResourceCache instance = new ResourceCache();

    /**
     * Values are SoftReferences, so the GC may clear a resource under memory pressure. The key
     * stays mapped with an empty reference.
     */
    private final Map resources = new HashMap();

    /**
     * Obtiene el recurso almacenado con la clave dada.
     *
     * @param key la clave del recurso.
     * @return <code>null</code> si no existe tal recurso o si fue recolectado por
     * el GC; el recurso en caso contrario.
     */
    public Object getResource(Object key) {
        Object res = null;
        SoftReference ref;

        // Only the map access is locked. Reading the referent afterwards needs no lock because
        // SoftReference.get is thread-safe.
        synchronized (resources) {
            ref = (SoftReference) resources.get(key);
        }

        // A missing key and a collected resource both yield null, so callers must be ready to
        // rebuild the resource.
        if (ref != null) {
            res = ref.get();
        }

        return res;
    }

    /**
     * Almacena el recurso en la cache con la clave dada.
     *
     * @param key      la clave del recurso.
     * @param resource el recurso a cachear.
     */
    public void putResource(Object key, Object resource) {
        // Storing under an existing key replaces the earlier reference.
        synchronized (resources) {
            SoftReference ref = new SoftReference(resource);
            resources.put(key, ref);
        }
    }

    /**
     * Devuelve la instancia global de la cache.
     *
     * @return la cache.
     */
    public static ResourceCache getInstance() {
        return instance;
    }

    /**
     * Obtiene un recurso de la cache global.
     *
     * @param key la clave del recurso.
     * @return el recurso solicitado o <code>null</code> si no existe o fue borrado
     * por el GC.
     */
    public static Object getGlobalResource(Object key) {
        return getInstance().getResource(key);
    }

    /**
     * Almacena el recurso en la cache global.
     *
     * @param key      la clave del recurso.
     * @param resource el recurso a cachear.
     */
    public static void putGlobalResource(Object key, Object resource) {
        getInstance().putResource(key, resource);
    }
}
