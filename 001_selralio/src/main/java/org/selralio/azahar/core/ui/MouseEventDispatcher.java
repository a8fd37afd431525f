package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Runner;
import org.selralio.azahar.ui.events.MouseEvent;

/**
 * Class that has the responsibility of receiving mouse click notifications and
 * deciding which functional component will receive the event.
 * <p>
 * Dispatching is done asynchronously in its own thread, which stops when
 * {@link #stop()} is called.
 * </p>
 *
 * @see org.selralio.azahar.ui.events.MouseEvent
 */
final class MouseEventDispatcher {
    /**
     * Name of the thread where dispatching takes place.
     */
    private static final String THREAD_NAME = "Mouse Event Dispatcher";
    /**
     * Screen to notify the click performed by user.
     */
    private final Screen screen;
    /**
     * Runner to run each dispatching.
     *
     * @see #dispatch(int x, int y)
     */
    private final Runner runner;
    /**
     * Creates the dispatcher to asynchronously dispatch which component should
     * handle this coordinates and click.
     *
     * @param screen
     */
    MouseEventDispatcher(Screen screen) {
        if (screen == null) {
            throw new IllegalArgumentException("screen cannot be null");
        }
        this.screen = screen;
        // Dispatching runs on this runner's thread, not on the thread that reports the click.
        this.runner = new Runner(THREAD_NAME);
    }
    /**
     * Gets called when a click happens at location specified by arguments. It
     * will find the component and notify it about the click.
     *
     * @param x
     *            X location of the click in the {@link #screen}.
     * @param y
     *            Y location of the click in the {@link #screen}.
     */
    void dispatch(final int x, final int y) {
        // x and y are screen coordinates. They are captured per click, so queued dispatches cannot
        // affect each other.
        this.runner.asyncExec(new Runnable() {
            public void run() {
                Component component = findComponent(x, y);
                // Disabled components pass the event up to their parents.
                while (!component.isEnabled() && component != screen) {
                    component = component.parent;
                }
                MouseEvent event = createEvent(component, x, y);
                // A failing handler is logged so that later clicks are still dispatched.
                try {
                    component.postEvent(event);
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
            }
        });
    }
    /**
     * Stops the dispatch execution thread. This method must be call when
     * {@link Screen} is disposed.
     */
    void stop() {
        this.runner.stop();
    }
    /**
     * Finds the deepest visible component at location (x, y). If no component
     * other than a panel is found, the deepest panel found is returned.
     *
     * @param x
     * @param y
     * @return Component found for specified coordinates.
     */
    private Component findComponent(int x, int y) {
        Panel parent = this.screen;
        boolean keepIterating;
        // Bounds are relative to the parent, so x and y are shifted into each panel's coordinates
        // while descending. A click at (50, 40) on a panel at (30, 20) becomes (20, 20) inside it.
        do {
            keepIterating = false;
            Component[] children = parent.getChildren();
            // The first visible child in array order that contains the point wins. Overlapping
            // children later in the array are never hit.
            for (int i = 0; i < children.length; i++) {
                Rectangle bounds = children[i].getBounds();
                if (children[i].isVisible() && bounds.contains(x, y)) {
                    if (!(children[i] instanceof Panel)) {
                        return children[i];
                    } else {
                        parent = (Panel) children[i];
                        x -= bounds.x;
                        y -= bounds.y;
                        keepIterating = true;
                        break;
                    }
                }
            }
        } while (keepIterating);
        // If no child contains the point, the deepest panel reached is returned, which may be the
        // screen itself.
        return parent;
    }
    /**
     * Creates the MouseEvent that must be notified to the component.
     *
     * @param c
     *            Component to send the event.
     * @param x
     *            Horizontal position of the mouse in the screen coordinates.
     * @param y
     *            Vertical position of the mouse in the screen coordinates.
     * @return Event to notify the component.
     * @see org.selralio.azahar.ui.events.MouseEvent
     */
    private MouseEvent createEvent(Component c, int x, int y) {
        MouseEvent event = new MouseEvent(c);
        event.type = 3;
        Point location = c.getScreenLocation();
        // findComponent only changed its own copies, so x and y are still screen coordinates here.
        // A click at (50, 40) on a component located at (30, 20) gives (20, 20).
        event.x = x - location.x;
        event.y = y - location.y;
        return event;
    }
}
