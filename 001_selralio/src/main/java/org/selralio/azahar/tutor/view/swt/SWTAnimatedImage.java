package org.selralio.azahar.tutor.view.swt;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.selralio.azahar.core.utilities.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A SWTAnimatedImage is a class that renders animated images.
 */
public class SWTAnimatedImage
    implements Runnable
{
    /** Display object for the owner control. */
    protected final Display display;
    /** The image data for the images composing the animated image. */
    protected final ImageData[] imageData;
    /** Index of the current displayed frame of the animation. */
    protected int frameIndex;
    /** Listeners associated to this animated images. */
    protected final WeakHashMap listeners;
    /** the background color index of the image. */
    protected final int backgroundPixel;
    /** The image buffer used to draw each frame. */
    protected final Image imageBuffer;
    /** Image backup. */
    protected Image oldImage;
    /** The size of the animated image. */
    protected final Point imageSize;
    
    /**
     * Constructs an animated image by means of an image data array.
     * 
     * @param display the owner display for the animated image.
     * @param imageData the image data array with the images for the frames of the
     *                  animation.
     * @param backgroundPixel the index of the background color pixel for the image.
     */
    public SWTAnimatedImage(
        Display display, ImageData[] imageData, int backgroundPixel)
    {
        this.listeners = new WeakHashMap(2);
        this.display = display;
        this.imageData = imageData;
        this.backgroundPixel = backgroundPixel;
        this.frameIndex = 0;
        this.oldImage = null;
        // Every frame is drawn into this single buffer, and listeners always repaint from it.
        this.imageBuffer = new Image(display, imageData[0]);
        this.imageSize = new Point(imageData[0].width, imageData[0].height);
        // Initialize the animation if needed
        if (imageData.length > 1) {
            // oldImage is created only for multi-frame data. run returns immediately while it is
            // null, so a single-frame image never animates.
            oldImage = new Image(display, imageData[0]);
            for (int i = 0; i < imageData.length; i++) {
                // Frame delays are converted from hundredths of a second to the milliseconds
                // timerExec expects; for example, 5 becomes 50 ms. The caller's ImageData array is
                // modified in place.
                imageData[i].delayTime *= 10;
            }
        }
    }
    
    /**
     * @return the actual image to display.
     */
    public Image getImage()
    {
        return imageBuffer;
    }
    
    /**
     * Adds a control to this image. When the image is updated
     * the control will be refreshed.
     * 
     * @param control object to notify when the image is updated.
     * @param rect area of the control to redraw, or null to redraw the whole control.
     */
    public void addListener(Control control, Rectangle rect)
    {
        synchronized(listeners) {
            // The timer is started only when the first listener arrives. run reschedules itself
            // while listeners remain.
            if (listeners.size() == 0) {
                display.timerExec(imageData[frameIndex].delayTime, this);
            }
            listeners.put(control, rect);
        }
    }
    
    /**
     * Removes a control from the update list.
     * 
     * @param control the control to remove.
     */
    public void removeListener(Control control)
    {
        synchronized(listeners) {
            listeners.remove(control);
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        if (imageBuffer.isDisposed() || oldImage == null || display.isDisposed())
            return;
        
        ImageData oldImageData = imageData[frameIndex];
        try {
            GC gc = new GC(imageBuffer);
            // The disposal method of the frame just shown decides how its area is cleared before
            // the next frame is drawn. Other methods leave the buffer as it is.
            switch(oldImageData.disposalMethod) {
            case SWT.DM_FILL_BACKGROUND:
                Color bgColor = null;
                // A backgroundPixel of -1 means no palette index, so black is used.
                if (backgroundPixel != -1) {
                    bgColor = 
                        new Color(
                            display,
                            oldImageData.palette.getRGB(backgroundPixel));
                        gc.setBackground(bgColor);
                    } else {
                        gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
                    }
                gc.fillRectangle(
                        oldImageData.x,
                        oldImageData.y,
                        oldImageData.width,
                        oldImageData.height);
                // The color is created for each fill and released right away.
                if (bgColor != null) bgColor.dispose();
                break;
            case SWT.DM_FILL_PREVIOUS:
                gc.drawImage(
                    oldImage, 0, 0,
                    oldImageData.width, oldImageData.height,
                    oldImageData.x, oldImageData.y,
                    oldImageData.width, oldImageData.height);
                break;
            }
            
            // The previous frame's image is released before the next one is created, so at most
            // one frame Image exists besides the buffer.
            oldImage.dispose();
            oldImage = null;
            frameIndex = (frameIndex + 1) % imageData.length;
            ImageData nextFrameData = imageData[frameIndex];
            Image nextImage = new Image(display, nextFrameData);
            gc.drawImage(nextImage, nextFrameData.x, nextFrameData.y);
            oldImage = nextImage;
            gc.dispose();
            
            synchronized(listeners) {
                for (Iterator itr = listeners.entrySet().iterator();
                    itr.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)itr.next();
                    Control control = (Control)entry.getKey();
                    // Disposed controls are dropped here, so a listener does not need explicit
                    // removal.
                    if (control == null || control.isDisposed()) {
                        itr.remove();
                        continue;
                    }
                    Rectangle rect = (Rectangle)entry.getValue();
                    if (rect != null) {
                        // Passing false limits the redraw to this control and not its children.
                        // update then paints immediately.
                        control.redraw(rect.x, rect.y, rect.width, rect.height, false);   
                    } else {
                        control.redraw();
                    }
                    control.update();
                }
                // The next tick uses the delay of the frame just drawn. With no listeners left,
                // the timer stops.
                if (listeners.size() > 0) {
                    display.timerExec(imageData[frameIndex].delayTime, this);
                }
            }
        } catch (Exception se) {
            // An exception before the reschedule ends the timer chain, and addListener does not
            // restart it while listeners remain.
            Log.logThrowable(se);
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    public void finalize()
    {
        if ((oldImage != null) && !oldImage.isDisposed()) {
            oldImage.dispose();
        }
        if ((imageBuffer != null) && !imageBuffer.isDisposed()){
            imageBuffer.dispose();
        }
    }
}
