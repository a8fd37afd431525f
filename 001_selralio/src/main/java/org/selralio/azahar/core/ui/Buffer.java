package org.selralio.azahar.core.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Off-screen image that can be drawn on through its own GCs and later dumped over another GC.
 */
public class Buffer {

  final org.eclipse.swt.graphics.Image buffer;

  private final GCFactory gcFactory;
  /**
   * Every GC handed out is tracked so dispose() frees it together with the image.
   */
  List gcList = new ArrayList();

  Buffer(Display display, int width, int height) {

    buffer = new org.eclipse.swt.graphics.Image(
      display,
      width,
      height);
    gcFactory = new GCFactory(display);
  }

  /**
   * Creates a new GC that draws on this buffer.
   */
  public GC createGC() {

    checkBuffer();
    org.eclipse.swt.graphics.GC gc = gcFactory.createGC(buffer);
    gcList.add(gc);
    return new GC(gc);
  }

  /**
   * Prints the contents of the buffer over the requested GC.
   */
  public void dumpTo(GC gc) {

    checkBuffer();
    Point offset = gc.getOffset();
    // Drawn at the target GC's offset, so the dump lands at that component's origin.
    gc.getNativeGC().drawImage(
      buffer,
      offset.x,
      offset.y);
  }

  /**
   * Disposes the GCs created from this buffer and the buffer image.
   */
  public void dispose() {

    for (Iterator it = gcList.iterator();it.hasNext();) {
      ((org.eclipse.swt.graphics.GC)it.next()).dispose();
    }
    buffer.dispose();
  }

  public boolean isDisposed() {

    return buffer.isDisposed();
  }

  /**
   * After dispose(), createGC() and dumpTo() throw IllegalStateException.
   */
  private void checkBuffer() {

    if (isDisposed()) {
      throw new IllegalStateException();
    }
  }
}
