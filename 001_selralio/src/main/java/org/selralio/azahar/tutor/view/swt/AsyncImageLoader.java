package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Runner;
import org.eclipse.swt.graphics.ImageData;

/**
 * Loads image data on a background thread, one request after another in the order they are made,
 * and reports each result to the listener of the request from that thread.
 */
public class AsyncImageLoader
{
  /**
   * Receives the result of a load request.
   */
  public interface AsyncImageLoaderListener
  {
    void imageLoaded(Image image, ImageData imageData, Point requestSize);

    void imageLoadError(Image image, Point requestSize);
  }

  private final Runner runner = new Runner("AsyncImageLoader");

  /**
   * Queues the load and returns at once.
   *
   * @param image image to load
   * @param listener receives the result
   * @param requestSize wanted size of the image data
   */
  public void loadImage(final SWTImage image, final AsyncImageLoaderListener listener, final Point requestSize)
  {
    runner.asyncExec(new Runnable()
      {
        public void run()
        {
          ImageData imageData = null;
          try
            {
              imageData = image.getImageData(requestSize.x, requestSize.y);
            }
          catch (Exception e)
            {
              Log.logThrowable(e);
            }

          // An exception escaping here would end the loader thread for every icon.
          try
            {
              if (imageData != null)
                listener.imageLoaded(image, imageData, requestSize);
              else
                listener.imageLoadError(image, requestSize);
            }
          catch (Exception e)
            {
              Log.logThrowable(e);
            }
        }
      });
  }
}
