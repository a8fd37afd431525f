/*
 * Advances a slide-show panel one child per mouse event. A single listener is attached both to the
 * panel and to the currently selected child. Each event moves the selection forward, and after the
 * last child it calls notifyEndReached and wraps to the first. start, stop and the event handler
 * all synchronize on the driver, and the running flag makes events that arrive after stop do
 * nothing.
 */
package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class MouseDrivenSequence extends ShowDriver {
  private final MouseListener listener;
  private boolean running;

  public MouseDrivenSequence(SlideShowPanel showPanel) {
    super(showPanel);
    this.listener = new DriverMouseListener();
  }

  synchronized void start() {
    try {
      // Selecting child 0 first gives listenToSelectedChildMouseEvents a selection to attach to.
      showPanel.setSelection(0);
    } catch (InterruptedException e) {
      // an exception is not expected here.
    }
    listenToShowPanelMouseEvents();
    listenToSelectedChildMouseEvents();
    running = true;
  }

  synchronized void stop() {
    running = false;
    stopListeningToShowPanelMouseEvents();
    stopListeningToSelectedChildMouseEvents();
  }

  private synchronized void onMouseEvent(MouseEvent event) {
    int numChildren = showPanel.getNumberOfChildren();
    // With no children, or once stopped, events are ignored.
    if (running && numChildren > 0) {
      int index = showPanel.getSelectionIndex() + 1;
      // The listener is detached from the old selection before it changes, so it follows the
      // selection. With 4 children and selection 3, index 4 equals the count, so notifyEndReached
      // is called and index resets to 0.
      stopListeningToSelectedChildMouseEvents();
      if (index == numChildren) {
        notifyEndReached();
        index = 0;
      }
      try {
        showPanel.setSelection(index);
      } catch (InterruptedException e) {
        // not expecting this event here.
      }
      // The scroll animation waits on this monitor, so stop may have run meanwhile.
      if (running) {
        listenToSelectedChildMouseEvents();
      }
    }
  }

  private void listenToShowPanelMouseEvents() {
    showPanel.addMouseListener(listener);
  }

  private void listenToSelectedChildMouseEvents() {
    Component selection = showPanel.getSelection();
    // With no selection there is no child to listen to, so the panel's own listener is the only
    // one.
    if (selection != null) {
      selection.addMouseListener(listener);
    }
  }

  private void stopListeningToShowPanelMouseEvents() {
    showPanel.removeMouseListener(listener);
  }

  private void stopListeningToSelectedChildMouseEvents() {
    Component selection = showPanel.getSelection();
    if (selection != null) {
      selection.removeMouseListener(listener);
    }
  }

  /////////////////////////////////////////////////////////////////////
  // Inner classes
  private class DriverMouseListener implements MouseListener {
    public void onMouseEvent(MouseEvent event) {
      MouseDrivenSequence.this.onMouseEvent(event);
    }
  }
}
