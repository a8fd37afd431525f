package org.selralio.azahar.core.ui;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.selralio.azahar.core.ResourceCache;
import org.selralio.azahar.core.ui.swt.ImageCached;
import org.selralio.azahar.core.ui.swt.ImageRaster;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * A image is a class that encapsulate different formats into one format. It
 * allows direct use of image files in the application without worrying about
 * the format they are in. An image is created automatically when loading with
 * {@link #loadImage(String)}. It returns an image depending on where the file
 * is and its format.
 * 
 * @see ImageCached
 * @see ImageRaster
 */
public abstract class Image {
    /**
     * The cache of resources used by images.
     */
    protected final static ResourceCache dataCache = new ResourceCache();
    /**
     * Full path of the Azahar folder.
     */
    private final static String AZAHAR_PATH = new File(Utils.DIR)
            .getAbsolutePath();
    // static initializer
    static {
        // The resolved folder is logged once, when the class loads.
        Log.logDebug("Image.AZAHAR_PATH: " + AZAHAR_PATH);
    }
    /**
     * URL of the image file.
     */
    private final URL imageURL;
    /**
     * Construye un nuevo Image a partir de la URL indicada.
     * 
     * @param imageURL
     *            URL de la imagen. No puede ser null.
     */
    public Image(URL imageURL) {
        // A null URL is rejected, so getURL() never returns null.
        if (imageURL == null) {
            throw new IllegalArgumentException("Image url cannot be null");
        }
        this.imageURL = imageURL;
    }
    /**
     * Returns URL of this image.
     * 
     * @return URL of this image. Cannot be null.
     */
    public URL getURL() {
        return this.imageURL;
    }
    /**
     * Returns size of this image. A single point containing width and height.
     * 
     * @return Image size.
     */
    public abstract Point getSize();
    /**
     * Disposes correctly this Image. Any resource taken by this Image should be
     * released.
     */
    public void dispose() {
        // void
    }
    /**
     * Carga una imagen en un nuevo Image en Azahar. Devolver\u00E1 un Image si
     * se carga correctamente la imagen, null cualquier otro caso.
     * 
     * @param url
     *            URL a la imagen
     */
    public static Image loadImage(URL url) {
        return loadImage(url, true);
    }
    /**
     * Carga una imagen en un nuevo Image en Azahar. Devolver\u00E1 un Image si
     * se carga correctamente la imagen, null cualquier otro caso.
     * 
     * @param path
     *            Ruta de la imagen a abrir.
     */
    public static Image loadImage(String path) {
        return loadImage(path, true);
    }
    /**
     * Carga una imagen en un nuevo Image en Azahar. Devolver\u00E1 un Image si
     * se carga correctamente la imagen, null cualquier otro caso.
     * 
     * @param url
     *            URL a la imagen
     * @param useCache
     *            Indica si queremos usar la cach\u00E9 de im\u00E1genes.
     * 
     */
    public static Image loadImage(URL url, boolean useCache) {
        if (url == null) {
            throw new IllegalArgumentException();
        }
        Image res = null;
        // The cache is tried first. ImageNotCachedException is not an error; loading just falls
        // back to reading the URL.
        if (useCache && isCached(url)) {
            try {
                res = new ImageCached(url);
            } catch (ImageCached.ImageNotCachedException e) {
                // no need to log this.
            }
        }
        if (res == null) {
            try {
                // The stream is opened so that an unreadable URL fails here. The failure is logged
                // and the method returns null.
                final InputStream is = url.openStream();
                final String path = url.getPath();
                // Only non-SVG files are loaded directly. An SVG that the cache cannot provide
                // yields null.
                if (!isSvg(path)) {
                    res = new ImageRaster(url);
                }
                is.close();
            } catch (Throwable e) {
                Log.logThrowable(e);
            }
        }
        return res;
    }
    /**
     * Carga una imagen en un nuevo Image en Azahar. Devolver\u00E1 un Image si
     * se carga correctamente la imagen, null cualquier otro caso.
     * 
     * @param path
     *            Ruta de la imagen a abrir.
     * @param useCache
     *            Indica si queremos usar la cach\u00E9 de im\u00E1genes.
     * 
     */
    public static Image loadImage(String path, boolean useCache) {
        URL imageURL;
        try {
            // A relative path is resolved against the current working directory.
            imageURL = new File(path).toURL();
            return loadImage(imageURL, useCache);
        } catch (MalformedURLException e) {
            Log.logThrowable(e);
        }
        return null;
    }
    /**
     * Determines if specified <i>filePath</i> is a SVG image.
     * 
     * @param filePath
     *            Path of the file to recognise.
     * @return true if file is a SVG file, false otherwise.
     */
    private static boolean isSvg(String filePath) {
        // The comparison ignores case, so "LOGO.SVG" counts as SVG.
        String path = filePath.toLowerCase();
        return path.endsWith(".svg");
    }
    /**
     * Determines if specified <i>url</i> is cached by Azahar: files inside the
     * Azahar folder, or SVG images inside a <i>jar</i> file.
     * 
     * @param url
     *            URL of the image resource.
     * @return <code>true</code> if image is cached, <code>false</code>
     *         otherwise.
     */
    private static boolean isCached(URL url) {
        boolean res = false;
        if ("file".equals(url.getProtocol())) {
            final File f = new File(url.getFile());
            final String imagePath = f.getAbsolutePath();
            // This is a plain string prefix test on the absolute path. Any path whose text begins
            // with AZAHAR_PATH counts as inside the folder.
            res = imagePath.startsWith(AZAHAR_PATH);
        } else if ("jar".equals(url.getProtocol())) {
            // Raster images inside a jar are never treated as cached.
            final String path = url.getPath();
            if (isSvg(path)) {
                // SVG images inside a jar are always cached.
                return true;
            }
        }
        return res;
    }
}
