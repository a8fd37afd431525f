/*
 * Shows one image stretched to the component's size, keeping the aspect ratio unless told
 * otherwise. The image comes from a filename under Utils.DIR_IMAGES, loaded lazily on paint or
 * eagerly by setImage, or from an Image handed in directly; the previous image is disposed when
 * replaced.
 */
package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

public class Img extends Component {

    private String filename;
    private Image image;
    private boolean keepAspectRatio = true;

    public Img(Panel parent) {
        this(parent, null);
    }

    public Img(Panel parent, String filename) {
        super(parent);
        this.filename = filename;
        addPaintListener(new PaintListener() {

            @Override
            public void onPaintComponent(PaintEvent event) {
                // Loads on first paint when a filename was given to the constructor.
                if (image == null && Img.this.filename != null) {
                    image = loadImage();
                }
                if (image != null) {
                    Point size = getSize();
                    event.gc.drawImage(image, 0, 0, size.x, size.y, keepAspectRatio);
                }
            }
        });
    }

    public void setImage(String filename) {
        // The same filename ignoring case, or two nulls, keeps the current image and skips the
        // reload.
        if ((filename != null && filename.equalsIgnoreCase(this.filename)) || (filename == null && this.filename == null)) {
            return;
        }
        setImage(filename, null);
    }

    public void setImage(Image image) {
        setImage(null, image);
    }

    /**
     * Disposes the old image, then keeps the given image or loads the filename; passing an Image
     * clears the filename.
     */
    private void setImage(String filename, Image image) {
        this.filename = filename;
        if (this.image != null) {
            this.image.dispose();
        }
        if (image != null) {
            this.image = image;
        } else {
            this.image = filename != null ? loadImage() : null;
        }
        redraw();
    }

    public Image getImage() {
        return image;
    }

    /**
     * Width divided by height, e.g. 200 by 100 gives 2.0, and 0 with no image; the image is loaded
     * first if only the filename is known.
     */
    public float getAspectRatio() {
        float result = 0;
        if (image == null && filename != null) {
            image = loadImage();
        }
        if (image != null) {
            Point size = image.getSize();
            result = (float) size.x / size.y;
        }
        return result;
    }

    public void setKeepAspectRatio(boolean keepAspect) {
        this.keepAspectRatio = keepAspect;
    }

    private Image loadImage() {
        return Image.loadImage(Utils.DIR_IMAGES + filename);
    }
}
