package org.selralio.azahar.core.ui;

/**
 * Receives notifications from an animated image.
 */
public interface AnimatedImageListener {

  /**
   * Invoked when a new frame is about to be shown.
   */
  void onNewFrame();
}
