/*
 * Drives a slide-show panel automatically, selecting one child after another on a daemon thread.
 * start disables every child and launches the thread, but only while no show is running, no thread
 * has been created yet and the panel has children. stop clears the volatile showGoesOn flag, which
 * both threads share, then interrupts the thread and joins it. After the last child the index
 * wraps to zero and notifyEndReached is called. Without repeat, reaching the end also ends the
 * loop. Disposing the panel calls stop through a listener registered in the constructor.
 */
package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;

public final class AutomatedSequenceDriver extends ShowDriver {
  private Thread showThread;
  private volatile boolean showGoesOn;
  private final int selectionTime;
  private final boolean repeat; 
  
  
  public AutomatedSequenceDriver( final SlideShowPanel showPanel
                                , final int selectionTime) {
    
    this(showPanel, selectionTime, true);
  }

  public AutomatedSequenceDriver( final SlideShowPanel showPanel
                                , final int selectionTime
                                , boolean   repeat ) {
    super(showPanel);
    // selectionTime becomes the wait timeout in the loop, so zero or negative values are rejected
    // here.
    if( selectionTime <= 0 ) {
      throw new IllegalArgumentException("selectionTime must be > 0");
    }
    showThread = null;
    this.selectionTime = selectionTime;
    this.repeat = repeat;
    
    listenToDisposeEvents();
  }
  
 
  void start() {
    if( !this.showGoesOn && showThread == null && showPanel.getNumberOfChildren() > 0 ){
      this.showGoesOn  = true;
      disableChildren();
      showThread = new Thread(new SequenceShow(), "Sequential Show");  //$NON-NLS-1$
      // A daemon thread does not keep the JVM alive if the show is never stopped.
      showThread.setDaemon( true );
      showThread.start();
    }
  }

  void stop() {
    if( this.showGoesOn && showThread != null ){
      this.showGoesOn = false;
      // The interrupt wakes the worker from its wait, and join blocks the caller until run has
      // returned.
      showThread.interrupt();
      try {
        showThread.join();
      }
      catch (InterruptedException e) { e.printStackTrace(); }
    }
  }
  
  private void disableChildren() {
    Component[] children = showPanel.getChildren();
    for(int i=0;i<children.length;i++ ) {
      children[i].setEnabled(false);
    }
  }
    
  private void listenToDisposeEvents() {
    this.showPanel.addDisposeListener(new DisposeListener() {
      public void onComponentDisposed(DisposeEvent event) {
        AutomatedSequenceDriver.this.onComponentDisposed(event);
      }
    });
  }

  private void onComponentDisposed(DisposeEvent event) {
    stop();
  }

  /////////////////////////////////////////////////////////////////////
  // Inner classes

  private final class SequenceShow implements Runnable {
    public void run() {
      int index = 0;
      try {

        while (showGoesOn) {
          synchronized (AutomatedSequenceDriver.this) {
            long start = System.currentTimeMillis();
            showPanel.setSelection(index);
            synchronized (showThread) {
              // The time setSelection took is subtracted from the hold time. With selectionTime
              // 2000 and a 300 ms selection, the wait is 1700 ms. A selection taking 2500 ms gives
              // 1 ms, because wait(0) would block with no timeout.
              showThread.wait(  Math.max( selectionTime - (int)(System.currentTimeMillis() - start), 1) );
            }
            // The next index comes from the panel's current selection, not from the local index.
            index = showPanel.getSelectionIndex() + 1;
            // With 3 children and selection 2, index becomes 3, so it wraps to 0.
            if (index == showPanel.getNumberOfChildren()) {
              index = 0;
              if( !AutomatedSequenceDriver.this.repeat ) {
                showGoesOn = false;
              }
              notifyEndReached();
            }
          }
          //May happen the case where there is only one icon panel and therefore
          //will be no point to make new panel selections.
          if (showPanel.getNumberOfChildren() == 1) {
            synchronized (showThread) {
              // With a single child there is nothing to advance to, so the thread parks with no
              // timeout until stop interrupts it.
              showThread.wait(0);
            }
          }
        }

      } catch (InterruptedException e) {
        // An interrupt from stop lands here and ends run with the flag cleared.
        showGoesOn = false;
      }
    }
  }

}
