package org.selralio.azahar.core.ui.panel;

/**
 * Interface defining services provided by an object of type SlideShowListener.
 */
public interface SlideShowListener
{
  /**
   * Notifies that the slide show has reached its end;
   */
  void endReached();
}
