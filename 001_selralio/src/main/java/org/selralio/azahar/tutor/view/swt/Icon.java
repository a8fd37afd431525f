/*
 * Draws a picture on a canvas with a background fill, a red selection frame and, while the picture
 * is being prepared, a centered waiting animation. The SWT image is built lazily: the first paint
 * that has image data but no image asks the shared AsyncImageLoader for a copy sized to the client
 * area. The UpdateImage callback then builds the image on the display thread and repaints.
 * Changing the data or the background color discards the built image, so the next paint requests a
 * new one, and disposing the canvas releases the image and the waiting-animation subscription.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class Icon extends Canvas implements PaintListener, DisposeListener
{
  // Loader shared by every icon.
  private static final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

  protected SWTImage imageData;
  protected Color bgColor;
  protected boolean isSelected;
  protected boolean keepAspectRatio;
  /**
   * Picture built for the current client size and background color; it is null until a load
   * finishes and is reset by disposeImage.
   */
  protected Image image;
  /**
   * Callback of the load in progress, or null when none is pending; callbacks compare themselves
   * against it, so results from abandoned loads are ignored.
   */
  private UpdateImage imageLoadingListener;
  /**
   * Set when the last load failed, so paint stops requesting loads until the data or the color
   * changes.
   */
  private boolean imageError = false;

  public Icon(Composite parent)
  {
    this(parent, null, null);
  }

  public Icon(Composite parent, SWTImage imageData, Color bgColor)
  {
    super(parent, SWT.NO_BACKGROUND | SWT.BORDER);

    this.addPaintListener(this);
    this.addDisposeListener(this);

    this.imageData = imageData;
    this.bgColor = bgColor;
    this.keepAspectRatio = true;
  }

  public Icon(Composite parent, int style)
  {
    super(parent, style);

    this.addPaintListener(this);
    this.addDisposeListener(this);

    this.keepAspectRatio = true;
  }

  public void setImageData(SWTImage data)
  {
    // Only a different data object resets state: clearing imageLoadingListener turns the pending
    // callback into a no-op, and freeing the image makes the next paint load the new data. No
    // repaint is triggered here.
    if (imageData != data)
      {
        imageData = data;
        if (imageLoadingListener != null)
          SWTUtilities.getWaitingImage().removeListener(this);
        imageLoadingListener = null;
        disposeImage();
      }
  }

  public SWTImage getImageData()
  {
    return imageData;
  }

  public void setBackgroundColor(Color bgColor)
  {
    // A new color also discards the built image, because the loader result is composed onto that
    // background.
    if (this.bgColor != bgColor)
      {
        this.bgColor = bgColor;
        disposeImage();
      }
  }

  public Color getBackgroundColor()
  {
    return bgColor;
  }

  public void setSelection(boolean enabled)
  {
    this.isSelected = enabled;
  }

  public boolean getSelection()
  {
    return isSelected;
  }

  public void setKeepAspectRatio(boolean enabled)
  {
    this.keepAspectRatio = enabled;
  }

  public boolean getKeepAspectRatio()
  {
    return this.keepAspectRatio;
  }

  public void paintControl(PaintEvent e)
  {
    Rectangle iconRect = getClientArea();

    // Draw background
    if (bgColor != null && this.isEnabled())
      {
        // A temporary SWT color is made from the RGB values and disposed right after the fill.
        org.eclipse.swt.graphics.Color swtColor = new org.eclipse.swt.graphics.Color(e.display, bgColor.r, bgColor.g,
            bgColor.b);
        e.gc.setBackground(swtColor);
        e.gc.fillRectangle(iconRect);
        swtColor.dispose();
      }
    else
      {
        e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        e.gc.fillRectangle(iconRect);
      }

    // Draw image
    if (image != null)
      {
        if (this.isEnabled())
          {
            SWTImage.drawImage(this.image, e.gc, iconRect, keepAspectRatio);
          }
        else
          {
            // A disabled icon draws a grayed copy that is created on each paint and freed right
            // away; the keepAspectRatio flag is not passed on this path.
            org.eclipse.swt.graphics.Image disabledImage = new org.eclipse.swt.graphics.Image(e.display, this.image,
                SWT.IMAGE_DISABLE);
            SWTImage.drawImage(disabledImage, e.gc, iconRect);
            disabledImage.dispose();
          }
      }
    else if (imageData != null && !imageError)
      {
        // Only the first paint starts a load, registering with the shared waiting animation and
        // requesting the current client size, e.g. 64x64. Later paints while it is pending only
        // draw the waiting image.
        if (imageLoadingListener == null)
          {
            imageLoadingListener = new UpdateImage();
            SWTAnimatedImage imgLoading = SWTUtilities.getWaitingImage();
            imgLoading.addListener(this, null);
            asyncImageLoader.loadImage(imageData, imageLoadingListener, new Point(iconRect.width, iconRect.height));
          }
        // Draw loading image in center.
        SWTAnimatedImage loading = SWTUtilities.getWaitingImage();
        org.eclipse.swt.graphics.Image loadingImage = loading.getImage();
        Rectangle imgBounds = loadingImage.getBounds();
        // Centers the waiting image: for a 100x80 area at 0,0 and a 32x32 image, the center is
        // 50,40 and the image is drawn at 34,24.
        org.eclipse.swt.graphics.Point rectCenter = new org.eclipse.swt.graphics.Point(iconRect.x + iconRect.width / 2,
            iconRect.y + iconRect.height / 2);
        org.eclipse.swt.graphics.Point imgPos = new org.eclipse.swt.graphics.Point(rectCenter.x - imgBounds.width / 2,
            rectCenter.y - imgBounds.height / 2);
        e.gc.drawImage(loadingImage, imgPos.x, imgPos.y);
      }

    // Draw selection box
    if (this.isEnabled() && isSelected)
      {
        // The 4-pixel red frame is drawn only on enabled, selected icons.
        e.gc.setLineWidth(4);
        e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_RED));
        e.gc.drawRectangle(iconRect);
      }
  }

  /**
   * Frees the built image and clears the error flag, so any change of data or color retries a load
   * that failed.
   */
  private void disposeImage()
  {
    if (image != null)
      {
        if (!image.isDisposed())
          image.dispose();
        image = null;
      }
    imageError = false;
  }

  /**
   * On disposal the pending callback is detached, the waiting-animation subscription is dropped
   * and the image is freed.
   */
  public void widgetDisposed(DisposeEvent e)
  {
    if (imageLoadingListener != null)
      {
        imageLoadingListener = null;
        SWTUtilities.getWaitingImage().removeListener(this);
      }
    disposeImage();
  }

  /**
   * Receives loader results, keeps them in its fields and hands itself to the display through
   * syncExec, so the image is built on the display thread. Each step first checks that the canvas
   * is alive and that this is still the current callback.
   */
  private final class UpdateImage implements Runnable, AsyncImageLoader.AsyncImageLoaderListener
  {
    // Data shared between run() and imageLoaded()
    private ImageData imageData;
    private Point requestSize;

    public void imageLoadError(org.selralio.azahar.core.ui.Image image, Point requestSize)
    {
      if (!isDisposed() && imageLoadingListener == this)
        {
          // A null imageData tells run that the load failed.
          imageData = null;
          this.requestSize = requestSize;
          getDisplay().syncExec(this);
        }
    }

    public void imageLoaded(org.selralio.azahar.core.ui.Image image, ImageData imageData, Point requestSize)
    {
      if (!isDisposed() && imageLoadingListener == this)
        {
          this.imageData = imageData;
          this.requestSize = requestSize;
          getDisplay().syncExec(this);
        }
    }

    public void run()
    {
      if (!isDisposed() && imageLoadingListener == this)
        {
          Rectangle bounds = getClientArea();

          // Check size still matches
          if (bounds.width == requestSize.x && bounds.height == requestSize.y)
            {
              disposeImage();

              if (imageData != null)
                {
                  org.eclipse.swt.graphics.Image bgImage = new org.eclipse.swt.graphics.Image(getDisplay(), imageData);
                  // The target keeps the loaded size when its width plus height fits within the
                  // client's, otherwise it takes the client size. For example, 40x40 data in a
                  // 64x64 area gives a 40x40 image, while 100x50 data gives a 64x64 image because
                  // 150 exceeds 128.
                  if (imageData.width + imageData.height <= bounds.width + bounds.height)
                    image = new org.eclipse.swt.graphics.Image(getDisplay(), imageData.width, imageData.height);
                  else
                    image = new org.eclipse.swt.graphics.Image(getDisplay(), bounds.width, bounds.height);

                  // The background is painted first and the loaded picture is drawn over it, so
                  // transparent parts show the icon color.
                  GC gc = new GC(image);
                  Rectangle dstRect = image.getBounds();
                  if (bgColor != null)
                    {
                      org.eclipse.swt.graphics.Color color = SWTUtilities.createColor(bgColor);
                      gc.setBackground(color);
                      gc.fillRectangle(dstRect);
                      color.dispose();
                    }
                  else
                    {
                      gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                      gc.fillRectangle(dstRect);
                    }
                  SWTImage.drawImage(bgImage, gc, dstRect);
                  gc.dispose();

                  bgImage.dispose();
                }
              else
                {
                  // After a failure, paint shows only the background and requests no further
                  // loads.
                  imageError = true;
                }

              imageLoadingListener = null;

              SWTAnimatedImage imgLoading = SWTUtilities.getWaitingImage();
              imgLoading.removeListener(Icon.this);
              System.gc();

              redraw();
              // redraw schedules a repaint and update makes it happen immediately.
              update();
            }
          else
            {
              imageLoadingListener = null;
              SWTUtilities.getWaitingImage().removeListener(Icon.this);
              redraw();
            }
        }
    }
  }

}
