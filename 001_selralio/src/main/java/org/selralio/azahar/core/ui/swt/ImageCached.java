/*
 * Turns an image URL into a set of pre-scaled PNG copies under Utils.DIR_CACHE, one folder per
 * cache size, and serves the copy nearest to a requested size. The static block works out the
 * cache sizes, either from the running screen manager or from a ScreenConfiguration built from the
 * display bounds, and the thresholds between them. The constructor maps a file or jar URL onto a
 * relative name, and if a size's file is missing it asks Scale to produce the cached images.
 * getImageData and getSize then pick a size and read the PNG through loadFromCache, which keeps
 * decoded data in dataCache keyed by path.
 */
package org.selralio.azahar.core.ui.swt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ImageCached extends SWTImage {

    /**
     * Thrown by the constructor when no cache sizes were loaded, or when the URL is neither a file
     * URL nor a jar URL whose jar lies under azaharDirPath.
     */
    public static final class ImageNotCachedException extends Exception {
        /**
         * The serialVersionUID
         */
        private static final long serialVersionUID = -3437176551456843154L;

        public ImageNotCachedException(String detailMessage) {
            super(detailMessage);
        }
    }

    private static final String EXTENSION_CACHE = "png";

    /**
     * Utils.DIR as a URL path, used as the prefix cut from image URL paths; it keeps the raw
     * Utils.DIR string if the conversion fails.
     */
    private static final String azaharDirPath;

    private static final Scale scale;

    /**
     * Sizes of the cached copies; getPreferredCacheSize returns an index into this array. If
     * loading the configuration failed it stays null, and every constructor call then throws.
     */
    private static Point[] cacheSizes = null;

    /**
     * Holds one entry fewer than cacheSizes; entry i separates size i from size i+1.
     */
    private static Point[] cacheThresholds = null;

    static {
        if (cacheSizes == null || cacheThresholds == null) {
            if (Application.screenManager != null) {
                cacheSizes = Application.screenManager.getConfig().getCacheSizes();
            } else {
                try {
                    ScreenConfiguration config = new ScreenConfiguration();
                    final Point[] screenSize = new Point[1];
                    // The display bounds are read inside syncExec because SWT widgets may only be
                    // queried on the UI thread; the one-element array carries the result out of
                    // the anonymous Runnable.
                    final Display display = Display.getDefault();
                    display.syncExec(new Runnable() {
                        public void run() {
                            Rectangle displayRect = display.getBounds();
                            screenSize[0] = new Point(displayRect.width, displayRect.height);
                        }
                    });
                    config.loadConfig("ScreenManager", screenSize[0], Platform.getInstance());
                    cacheSizes = config.getCacheSizes();
                    // Only this branch passes the sizes to Scale.setResolution; the screen-manager
                    // branch just reads them.
                    Scale.setResolution(cacheSizes);
                } catch (Exception e) {
                    Log.logThrowable(e);
                }
            }
            if (cacheSizes != null) {
                String cstr = "Cache thresholds: ";
                // each threshold lies halfway between two consecutive cache sizes
                cacheThresholds = new Point[cacheSizes.length - 1];
                for (int i = 0; i < cacheThresholds.length; i++) {
                    // Example: sizes 100x100, 200x200 and 400x400 give thresholds 150x150 and
                    // 300x300; integer division truncates, so widths 100 and 201 give 150.
                    cacheThresholds[i] = new Point((cacheSizes[i + 1].x + cacheSizes[i].x) / 2, (cacheSizes[i + 1].y + cacheSizes[i].y) / 2);
                    cstr += " " + cacheThresholds[i];
                }
                Log.logDebug(cstr);
            } else {
                Log.logError("cacheSizes == null, no cache images");
            }
        }
        String azaharDir = Utils.DIR;
        try {
            // path of Utils.DIR in URL form, to compare with image URL paths
            azaharDir = new File(Utils.DIR).toURL().getPath();
        } catch (MalformedURLException e) {}
        azaharDirPath = azaharDir;
        scale = new Scale();
    }
    private final String filename;

    private Point minimumSize = null;

    /**
     * Derives the cache-relative name of the image, then makes sure the cached copies exist before
     * any size is requested.
     */
    public ImageCached(URL imageURL) throws ImageNotCachedException {
        super(imageURL);
        String resPath = null;
        String resName = null;
        if (cacheSizes == null) {
            throw new ImageNotCachedException("No cacheSizes");
        }
        String path = imageURL.getPath();

        // The file path is taken to start with azaharDirPath; the rest, e.g. "img/icons/a.gif",
        // splits into resPath "img/icons/" and resName "a.gif", and a name with no slash gets an
        // empty resPath.
        if ("file".equals(imageURL.getProtocol())) {
            String relDir = path.substring(azaharDirPath.length());
            int lastSlash = relDir.lastIndexOf('/');
            if (lastSlash != -1) {
                resPath = relDir.substring(0, lastSlash + 1);
            } else {
                resPath = "";
            }
            resName = relDir.substring(lastSlash + 1);
        } else if ("jar".equals(imageURL.getProtocol()) && path.startsWith("file:/")) {
            // Dropping the five characters "file:" keeps the leading slash so the path can be
            // compared with azaharDirPath. Example: "<dir>lib/x.jar!/res/a.png" gives jarFile
            // "lib/x.jar", resPath "lib/x.jar/res/" and resName "a.png".
            path = path.substring(5);
            if (path.startsWith(azaharDirPath)) {
                int prefixLen = azaharDirPath.length();
                int endIdx = path.indexOf('!');
                if (endIdx != -1) {
                    String jarFile = path.substring(prefixLen, endIdx);
                    String resource = path.substring(endIdx + 1);
                    int resPathIdx = resource.lastIndexOf('/');
                    if (resPathIdx != -1) {
                        resPath = jarFile + resource.substring(0, resPathIdx + 1);
                        resName = resource.substring(resPathIdx + 1);
                    } else {
                        resPath = jarFile;
                        resName = resource;
                    }
                }
            }
        }
        // resName is still null for other protocols, for jars outside azaharDirPath and for jar
        // paths with no '!' separator.
        if (resName == null) {
            throw new ImageNotCachedException("Unsupported protocol: " + imageURL);
        }
        // The extension is dropped because every cached copy is stored as PNG; "img/icons/a.gif"
        // becomes filename "img/icons/a".
        int ptIdx = resName.lastIndexOf('.');
        if (ptIdx != -1) {
            filename = resPath + resName.substring(0, ptIdx);
        } else {
            filename = resPath + resName;
        }

        // Stops at the first cache size whose file is missing and runs one caching pass for it; if
        // every file exists nothing is done.
        for (Point size : cacheSizes) {
            File file = new File(getImagePath(size, filename));
            if (!file.exists()) {
                Log.logDebug("create cache file='" + file.getAbsolutePath() + "', url='" + imageURL + "'");
                try {
                    // Opening and closing the stream only checks that the source can be read; if
                    // it cannot, the error is logged and no caching is attempted.
                    InputStream is = imageURL.openStream();
                    is.close();
                    // Jar resources go through cacheJarFile, which copies them out first; file
                    // resources are handed to Scale by their relative path.
                    if ("jar".equals(imageURL.getProtocol())) {
                        cacheJarFile(resPath, resName);
                    } else {
                        cacheImage(resPath, resName);
                    }
                } catch (IOException e) {
                    Log.logError("image '" + imageURL + "' doesn't exists");
                }
                break;
            }
        }

    }

    private void cacheImage(String resPath, String resName) {
        scale.cacheImage(resPath + resName);
    }

    /**
     * Copies the jar entry to DIR_CACHE/temp/ plus resPath and resName, hands it to
     * Scale.cacheTempImage, and deletes the whole temp tree in the finally block whether or not
     * the copy worked. IO failures are logged, not thrown.
     */
    private void cacheJarFile(String resPath, String resName) {
        File temp = new File(Utils.DIR_CACHE + "temp/");
        File dir = new File(temp, resPath);
        dir.mkdirs();
        try {
            InputStream is = getURL().openStream();
            try {
                File tmpFile = new File(dir, resName);
                OutputStream os = new FileOutputStream(tmpFile);
                try {
                    Files.copyStream(is, os);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            scale.cacheTempImage(resPath, resName);
        } catch (IOException io) {
            Log.logThrowable(io);
        } finally {
            Files.deletes(temp, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.swt.SWTImage#getImageData(int, int)
     */
    @Override
    public ImageData getImageData(int width, int height) {
        // Picks the cached copy whose threshold covers the requested size, then loads that PNG.
        Point cacheSize = cacheSizes[getPreferredCacheSize(width, height)];
        return loadFromCache(cacheSize);
    }

    public Point getSize() {
        // Computed once from the first cache size and kept; if loading fails it stays null and is
        // retried on the next call.
        if (minimumSize == null) {
            ImageData imgData = loadFromCache(cacheSizes[0]);
            if (imgData == null) {
                minimumSize = null;
            } else {
                minimumSize = new Point(imgData.width, imgData.height);
            }
        }
        return minimumSize;
    }

    /**
     * Returns the index of the first threshold that covers both width and height. If none covers
     * them, returns the last cache size.
     */
    private int getPreferredCacheSize(int width, int height) {
        // Defaults to the last size when no threshold is large enough. With sizes 100, 200 and 400
        // (thresholds 150 and 300), a 250x120 request fails threshold 0 on width and passes
        // threshold 1, giving index 1 (200x200); 500x500 gives index 2. With one cache size there
        // are no thresholds and the result is 0.
        int cacheSizeIndex = cacheSizes.length - 1;
        for (int i = 0; i < cacheThresholds.length; i++) {
            if ((cacheThresholds[i].x >= width) && (cacheThresholds[i].y >= height)) {
                cacheSizeIndex = i;
                break;
            }
        }
        return cacheSizeIndex;
    }

    private String getImagePath(Point cacheSize, String filename) {
        // Example: size 200x200 and filename "img/icons/a" give DIR_CACHE +
        // "200x200/img/icons/a.png".
        return Utils.DIR_CACHE + cacheSize.x + "x" + cacheSize.y + '/' + filename + '.' + EXTENSION_CACHE;
    }

    private ImageData loadFromCache(Point cacheSize) {
        ImageData res = null;
        String imagePath = getImagePath(cacheSize, filename);
        // Decoded data is shared through dataCache under the full path, so a later request for the
        // same size and image reuses it instead of reading the file again.
        Object cachedImage = dataCache.getResource(imagePath);
        if (cachedImage != null && cachedImage instanceof ImageData) {
            res = (ImageData) cachedImage;
        }
        if (res == null) {
            try {
                res = new ImageData(imagePath);
                dataCache.putResource(imagePath, res);
            } catch (SWTException e) {
                // A missing or unreadable cache file is logged and yields null; nothing is stored,
                // so the next call tries again.
                Log.logError("error in file " + imagePath);
            }
        }
        return res;
    }

}
