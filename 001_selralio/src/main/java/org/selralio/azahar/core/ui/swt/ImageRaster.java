/*
 * Loads an image from its URL at its original resolution and keeps the decoded ImageData in
 * dataCache keyed by the URL. getSize reads its dimensions from that same data.
 */
package org.selralio.azahar.core.ui.swt;

import java.io.InputStream;
import java.net.URL;

import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;
import org.eclipse.swt.graphics.ImageData;

public class ImageRaster extends SWTImage {

    public ImageRaster(URL imageURL) {
        super(imageURL);
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.swt.SWTImage#getImageData(int, int)
     */
    @Override
    public ImageData getImageData(int width, int height) {
        // The requested width and height are ignored; the full decoded image is always returned.
        ImageData res = null;
        Object cached = dataCache.getResource(getURL());
        if (cached != null && cached instanceof ImageData) {
            res = (ImageData) cached;
        }
        if (res == null) {
            try {
                InputStream is = getURL().openStream();
                try {
                    res = new ImageData(is);
                } finally {
                    is.close();
                }
                dataCache.putResource(getURL(), res);
            } catch (Exception e) {
                Log.logThrowable(e);
            }
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see org.selralio.azahar.core.ui.Image#getSize()
     */
    @Override
    public Point getSize() {
        Point res = null;
        // 0x0 is passed because getImageData ignores the size. The result is null when the image
        // could not be loaded.
        ImageData imgData = getImageData(0, 0);
        if (imgData != null) {
            res = new Point(imgData.width, imgData.height);
        }
        return res;
    }

}
