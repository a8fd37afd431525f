package org.selralio.azahar.core.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Resource;

/**
 * Azahar utilities.
 */
public class SWTUtilities {
  /**
   * Save a SWT Image in a file.
   * @param image image to save.
   * @param path path where the image will be saved.
   */
  public static final void saveImage(Image image, String path) {
    ImageLoader loader = new ImageLoader();
    // A single frame is written as PNG, with the logical screen equal to the image size.
    loader.data = new ImageData[] { image.getImageData() };
    loader.logicalScreenWidth = loader.data[0].width;
    loader.logicalScreenHeight = loader.data[0].height;
    
    loader.save (path, SWT.IMAGE_PNG);
  }

  /**
   * Dispose a resource if is not disposed and not null.
   * @param resource resource to dispose.
   */
  public static final void disposeResource(Resource resource) {
    // Null and already disposed resources are skipped, so this may be called more than once.
    if (resource != null && !resource.isDisposed())
      resource.dispose();
  }
}
