package org.selralio.azahar.core.ui;

import java.util.ArrayList;
import java.util.List;

import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.core.ui.panel.ManagedPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.anim.Animation;

/**
 * Contains all necessary objects to process the execution of an animation. These can be launched in execution
 * queuing within a single thread when you call its methods <code>execAnimation</code> or <code>enqueueAnimation</code>.
 */
public class AnimationManager implements Runnable {

  private final ScreenManager screenManager;
  private final Screen screen;
  private final Panel transitionPanel;
  private final org.eclipse.swt.graphics.Image buffer;
  private final GCFactory gcFactory;
  private final List animationList = new ArrayList();
  private final ThreadGroup threadGroup = new ThreadGroup("AnimationThreadGroup");
  /**
   * One worker per manager, started by the constructor; queued animations run on it one after
   * another.
   */
  private final Thread thread = new Thread(threadGroup, this, "AnimationQueue");
  private volatile boolean exitThread = false;
  private volatile boolean stopThread = false;
  private ManagedPanel managedPanel;

  public AnimationManager(ScreenManager screenManager, Screen screen) {

    this.screenManager = screenManager;
    this.screen = screen;
    gcFactory = new GCFactory(screen.display);
    transitionPanel = new Panel(screen);
    transitionPanel.setVisible(false);
    Point size = screenManager.getConfig().getScreenSize();
    // Each frame is composed here and then copied to the shell in a single draw.
    buffer = new org.eclipse.swt.graphics.Image(screen.display, size.x, size.y);
    // Put panel off the screen
    transitionPanel.setBounds(
      size.x + 50,
      size.y + 50,
      size.x,
      size.y,
      false);

    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Implements the animation queue.
   */
  public void run() {

    Animation animation = null;
    while (!exitThread) {
      try {
        synchronized (animationList) {
          // Waits while the queue is empty or paused; a pause only takes effect between
          // animations.
          while (animationList.isEmpty() || stopThread) {
            // Put panel off the screen
            enableUpperPanel(true);
            transitionPanel.setBounds(
              screen.width + 50,
              screen.height + 50,
              screen.width,
              screen.height,
              false);
            animationList.wait();
          }
          // Takes the head of the queue, so an animation inserted at index 0 runs next.
          animation = (Animation) animationList.remove(0);
        }
        if (animation != null) {
          // The upper panel is disabled and the transition panel covers the screen while an
          // animation plays.
          enableUpperPanel(false);
          transitionPanel.setBounds(
            0,
            0,
            screen.width,
            screen.height,
            false);
          // The app panel snapshot is redrawn under every frame, so the animation paints over a
          // fixed background.
          org.eclipse.swt.graphics.Image snapshot = screenManager.captureAppPanel();
          org.eclipse.swt.graphics.GC gc = gcFactory.createGC(screen.shell);
          org.eclipse.swt.graphics.GC bufferGC = gcFactory.createGC(buffer);
          try {
          animation.onInit();
          // Main animation cycle
          int elapsed = 0;
          int numberOfFrames = 0;
          long start = System.currentTimeMillis();
          // Checking exitThread lets destroy() end an animation that is still playing.
          while (elapsed < animation.getLength() && !exitThread) {
            bufferGC.drawImage(
              snapshot,
              0,
              0);
            animation.drawFrame(
              bufferGC,
              elapsed);
            gc.drawImage(
              buffer,
              0,
              0);

            long oldElapsed = elapsed;
            // Elapsed time is wall-clock milliseconds since the start, so a slow frame skips ahead
            // instead of slowing the animation.
            elapsed = (int) (System.currentTimeMillis() - start);
            // Each frame lasts at least 20 ms (at most about 50 fps); a frame that took 7 ms
            // sleeps another 13.
            if (elapsed - oldElapsed < 20) {
              Thread.sleep(20 - (elapsed - oldElapsed));
              elapsed = (int) (System.currentTimeMillis() - start);
            }
            numberOfFrames++;
          }
          Log.logDebug(numberOfFrames + " frames, average time per frame: "
              + ((float) (System.currentTimeMillis() - start) / numberOfFrames) + " ms.");
          // Animation end frame
          bufferGC.drawImage(
            snapshot,
            0,
            0);
          // The last frame is drawn at the full length, so the animation always finishes in its
          // end state.
          animation.drawFrame(
            bufferGC,
            animation.getLength());
          gc.drawImage(buffer, 0, 0);
          animation.notifyAnimationEnd();
          animation.onFinish();
          } finally {
          // Dispose
          snapshot.dispose();
          gcFactory.disposeGC(bufferGC);
          gcFactory.disposeGC(gc);
          // Wakes callers of putAnimation that are blocked waiting on this animation.
          synchronized (animation) {
            animation.notifyAll();
          }
          }
        }
      } catch (InterruptedException e) {
        // An interrupt from destroy() lands here; the loop then sees exitThread and ends.
        Log.logThrowable(e);
      }
    }
    // Specific resources to dispose
    buffer.dispose();
  }

  /**
   * Stops executing animations.
   */
  public void stop() {

    synchronized (animationList) {
    stopThread = true;
    }
  }

  /**
   * Execute animations available at <code>this</code>.
   */
  public void start() {

    synchronized (animationList) {
      stopThread = false;
      animationList.notify();
    }
  }

  /**
   * Enqueues the animation at the end of the queue.
   * @param animation Animation to enqueue.
   * @param isBlocking If true, then the caller thread is blocked until the animation has finished.
   */
  public void enqueueAnimation(Animation animation, boolean isBlocking) {

    // The size is read without the lock; putAnimation clamps the index under the lock.
    putAnimation(
      animation,
      animationList.size(),
      isBlocking);
  }

  /**
   * Puts the specified animation at the head of the queue, so it runs next.
   * @param animation Animation to enqueue.
   * @param isBlocking If true, then the caller thread is blocked until the animation has finished.
   */
  public void execAnimation(Animation animation, boolean isBlocking) {

    putAnimation(
      animation,
      0,
      isBlocking);
  }

  /**
   * Destroys this animation manager.
   */
  public void destroy() {

    exitThread = true;
    // Interrupts the worker out of its wait or sleep.
    threadGroup.interrupt();
  }

  private void putAnimation(Animation animation, int index, boolean isBlocking) {

    // The caller holds the animation's monitor until wait() releases it, so the worker cannot
    // notify before the caller is waiting.
    synchronized (animation) {
      synchronized (animationList) {
        // Clamp the index to the queue size
        index = Math.min(
          index,
          animationList.size());
        animationList.add(
          index,
          animation);
        animationList.notify();
      }
      if (isBlocking) {
        try {
          animation.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  private void enableUpperPanel(boolean enabled) {

    ManagedPanel managedPanel = managedPanel();
    if (managedPanel != null) {
      managedPanel.enableUpperPanel(enabled);
    }
  }

  private ManagedPanel managedPanel() {

    // Only a successful lookup is cached; a null result is searched again on the next call.
    if (managedPanel == null) {
      managedPanel = findManagedPanel(screen);
    }
    return managedPanel;
  }

  /**
   * Depth-first search starting with the panel itself; returns the first match.
   */
  private static ManagedPanel findManagedPanel(Panel panel) {

    ManagedPanel result = (panel instanceof ManagedPanel) ? (ManagedPanel) panel : null;
    // Find
    Component[] children = panel.getChildren();
    for (int i = 0; i < children.length && result == null; i++) {
      if (children[i] instanceof Panel) {
        result = findManagedPanel((Panel) children[i]);
      }
    }
    return result;
  }
}
