package org.selralio.azahar.core.ui;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Instances of this class represent animated images made of several frames, each one shown for its own delay time.
 * </p>
 */
public final class AnimatedImage {

  /**
   * Position, size and delay of one frame, copied from the loader so a frame can be smaller than
   * the whole image and drawn at its own offset.
   */
  private static class FrameInfo {
    private int x, y, width, height, delayTime;

    private FrameInfo(int x, int y, int width, int height, int delayTime) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.delayTime = delayTime;
    }
  }

  private final List listeners = new LinkedList();

  private org.eclipse.swt.graphics.Image[] imageArray;
  private FrameInfo[] frameInfoArray;
  private int width, height;
  private int frame = 0;
  private Thread thread;
  private boolean stop;

  private AnimatedImage() {
  }

  /**
   * Loads an animated image from the local file path.
   */
  public static AnimatedImage loadImage(String path) throws IOException {

    InputStream is = new FileInputStream(path);
    try {
      return loadImage(is);
    } finally {
      is.close();
    }
  }

  /**
   * Loads an animated image from the specified url.
   */
  public static AnimatedImage loadImage(URL url) throws IOException {

    InputStream is = url.openStream();
    try {
      return loadImage(is);
    } finally {
      is.close();
    }
  }

  /**
   * Loads an animated image from the specified input stream.
   */
  public static AnimatedImage loadImage(InputStream is) {

    if (is == null) {
      throw new IllegalArgumentException();
    }
    ImageLoader loader = new ImageLoader();
    loader.load(is);

    AnimatedImage result = new AnimatedImage();
    // The size is the loader's logical screen, not any single frame's size.
    result.width = loader.logicalScreenWidth;
    result.height = loader.logicalScreenHeight;

    Display display = Display.getDefault();
    // One native image per frame; each holds display resources until dispose() is called.
    org.eclipse.swt.graphics.Image[] imageArray = new org.eclipse.swt.graphics.Image[loader.data.length];
    FrameInfo[] frameInfoArray = new FrameInfo[loader.data.length];
    for (int i = 0; i < loader.data.length; i++) {
      imageArray[i] = new org.eclipse.swt.graphics.Image(display, loader.data[i]);
      frameInfoArray[i] = new FrameInfo(
        loader.data[i].x,
        loader.data[i].y,
        loader.data[i].width,
        loader.data[i].height,
        loader.data[i].delayTime);
    }
    result.imageArray = imageArray;
    result.frameInfoArray = frameInfoArray;
    return result;
  }

  /**
   * Starts the animation.
   */
  public void start() {

    if (isRunning()) {
      return;
    }
    stop = false;
    thread = new Thread(new Runnable() {

      public void run() {

        // The frame is reset on every start, so a restarted animation begins again at the first frame.
        frame = 0;
        while (!stop) {
          notifyNewFrame();
          // stop() notifies on this same monitor, which cuts the wait short so the loop ends
          // without waiting out the current delay.
          synchronized (imageArray) {
              try {
                  imageArray.wait(Math.max(1, frameInfoArray[frame].delayTime) * 10L);
                  // Wraps to the first frame after the last; with 3 frames the order is 0, 1, 2,
                  // 0.
                  frame = frame < imageArray.length - 1 ? frame + 1 : 0;
              } catch (InterruptedException e) {
                  // ignore
              }
          }
        }
        // Clearing the field lets isRunning() report false and start() create a new thread.
        thread = null;
      }
    });
    // As a daemon, a running animation does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Stops the animation.
   */
  public void stop() {

    if (!isRunning()) {
      return;
    }
    synchronized (imageArray) {
      stop = true;
      imageArray.notify();
    }
  }

  public boolean isRunning() {

    if (thread != null && thread.isAlive()) {
      return true;
    }
    return false;
  }

  /**
   * <p>
   * Gets the size of the animated image.
   * </p>
   */
  public Point getSize() {

    return new Point(width, height);
  }

  /**
   * <p>
   * Draws the current frame of this animated image in the specified GC. If the frame is scaled then the ratio width /
   * height are preserved, in other words the frame can be horizontally or vertically centered when the parameter <code>
   * [width] / [height]</code> of a <code>drawFrame</code> is not equal to the actual <code>getSize().x /
   * getSize().y</code>.
   * </p>
   * 
   * @param gc
   *          the gc where to draw the frame.
   * @param x
   *          the x position where to draw the frame.
   * @param y
   *          the y position where to draw the frame.
   * @param width
   *          the width of the frame to be drawn.
   * @param height
   *          the height of the frame to be drawn.
   */
  public void drawFrame(GC gc, int x, int y, int width, int height) {

    // Calculate size
    float ratio = (float) width / this.width;
    // Fit by width first and fall back to fitting by height. For example, a 100x50 image in a
    // 300x100 box gives height 150, which is too tall, so the ratio becomes 1.0, the width 200,
    // and the margin (300 - 200) / 2 = 50 px on each side.
    int newHeight = (int) (this.height * ratio + 0.5f);
    int newWidth = width;
    if (newHeight > height) {
      ratio = (float) height / this.height;
      newWidth = (int) (this.width * ratio + 0.5f);
      newHeight = height;
    }
    Point offset = gc.getOffset();
    // The frame's own offset and size are scaled by the same ratio; adding 0.5f rounds to the
    // nearest pixel.
    gc.getNativeGC().drawImage(
      imageArray[frame],
      0,
      0,
      frameInfoArray[frame].width,
      frameInfoArray[frame].height,
      offset.x + x + (width - newWidth) / 2 + (int) (frameInfoArray[frame].x * ratio + 0.5f),
      offset.y + y + (height - newHeight) / 2 + (int) (frameInfoArray[frame].y * ratio + 0.5f),
      (int) (frameInfoArray[frame].width * ratio + 0.5f),
      (int) (frameInfoArray[frame].height * ratio + 0.5f));
  }

  /**
   * Adds a new listener for this animated image.
   */
  public void addAnimatedImageListener(AnimatedImageListener listener) {

    if (listener == null) {
      throw new IllegalArgumentException();
    }
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  /**
   * Removes the specified listener from this animated image.
   */
  public void removeAnimatedImageListener(AnimatedImageListener listener) {

    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Removes all added listeners from this animated image.
   */
  public void removeAnimatedImageListeners() {

    synchronized (listeners) {
      listeners.clear();
    }
  }

  /**
   * Disposes this animated image.
   */
  public void dispose() {

    if (isDisposed())
    {
        return;
    }
    if (isRunning())
    {
        stop();
    }

    for (int i = 0; i < imageArray.length; i++) {
      imageArray[i].dispose();
    }
  }

  public boolean isDisposed() {

    // All frames are disposed together, so the first one stands for the rest; at least one frame
    // is required.
    return imageArray[0].isDisposed();
  }

  private void notifyNewFrame() {

    // Listeners can be added/removed from other threads
    List listeners;
    synchronized (this.listeners) {
      listeners = new LinkedList(this.listeners);
    }
    // Callbacks run on the animation thread, not on the display thread.
    for (Iterator it = listeners.iterator(); it.hasNext();) {
      AnimatedImageListener listener = (AnimatedImageListener) it.next();
      listener.onNewFrame();
    }
  }
}
