/*
 * Wraps an SWT Shell as the root Panel of the component tree and turns the shell's resize,
 * mouse-down and paint events into layout, dispatch and redraw work. Each resize frees and
 * recreates an off-screen buffer image and a grey overlay image sized to the shell's client area.
 * open() creates and starts the PaintService, then runs the SWT event loop until the shell is
 * disposed. Redraw requests are queued only after open() has started that service, and only while
 * drawing is switched on. dumpBuffer copies the buffer onto the shell.
 */
package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.utilities.Log;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An extension for desktops handling.
 */
public final class Screen extends Panel {

    final Display     display;
    final Shell       shell;
    org.eclipse.swt.graphics.Image     buffer;
    org.eclipse.swt.graphics.Image     greyImage;
    private PaintService paintService;
    private final GCFactory gcFactory;
    private boolean attendDrawRequests = true;
    MouseEventDispatcher dispatcher;
    private ScreenConfiguration screenConfiguration;

    /**
     * @param shell
     * @param screenConfiguration
     */
    public Screen(Shell shell, ScreenConfiguration screenConfiguration) {
        super();
        if (shell == null)
            throw new IllegalArgumentException("shell cannot be null.");

        // Sets the inherited screen reference to this instance, so the screen is its own root.
        this.screen = this;
        this.screenConfiguration = screenConfiguration;
        this.shell = shell;
        this.display = shell.getDisplay();
        this.gcFactory = new GCFactory(this.display);
        this.dispatcher = new MouseEventDispatcher(this);
        this.shell.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                onShellResize();
            }});
        this.shell.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                dispatcher.dispatch(e.x, e.y);
            }});
        this.shell.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                redraw();
            }});
        // Sizes the screen and creates its images right away, before any resize event arrives.
        this.onShellResize();
    }

    public void open() {
        this.paintService = new PaintService(this);
        this.paintService.start();
        this.shell.open();
        // The outer loop restarts event dispatch after an exception has been logged, so a failing
        // handler does not end the loop; the method returns only once the shell is disposed.
        while (!this.shell.isDisposed()) {
            try {
                while (!this.shell.isDisposed()) {
                    // readAndDispatch returns false when no event is pending, and sleep then
                    // blocks until the next one arrives.
                    if (!this.display.readAndDispatch()) {
                        this.display.sleep();
                    }
                }
            } catch (Exception e) {
                Log.logThrowable(e);
            }
        }
    }

    public long getScreenId() {
        return this.shell.handle;
    }
    
    public ComponentCapturer getComponentCapturer() {
        return this.paintService;
    }

    public GC createGC(Component component) {
        // Positions the GC at the component's screen coordinates and clips it to the component's
        // rectangle, so drawing cannot spill outside the component.
        GC gc = new GC(this.shell, component.scrX, component.scrY);
        gc.setBackground(component.getBackground());
        gc.getNativeGC().setClipping(component.scrX, component.scrY,
                component.width, component.height);
        return gc;
    }

    public Buffer createBuffer(Point size) {
        return this.createBuffer(size.x, size.y);
    }

    public Buffer createBuffer(int width, int height) {
        return new Buffer(this.display, width, height);
    }

    public boolean attendDrawRequests() {
        return this.attendDrawRequests;
    }

    /**
     * Redraws only on an off-to-on change; calling this while drawing is already on does nothing.
     */
    public void turnDrawSystemOn() {
        if (!this.attendDrawRequests) {
            this.attendDrawRequests = true;
            this.redraw();
        }
    }

    public void turnDrawSystemOff() {
        this.attendDrawRequests = false;
    }
    
    public ScreenConfiguration getScreenConfiguration(){
    	return this.screenConfiguration;
    }


    void redraw(Component component) {
        if (this.attendDrawRequests) {
            // Requests made before open() (paintService is still null) or after the service stops
            // running are dropped.
            if (this.paintService != null && this.paintService.isRunning()) {
                this.paintService.addRequest(component);
            }
        }
    }

    void dumpBuffer(Region region) {
        org.eclipse.swt.graphics.GC gc = this.gcFactory.createGC(this.shell);
        // With a null region, the whole buffer is copied to the shell.
        if (region != null) {
            gc.setClipping(region);
        }
        gc.drawImage(this.buffer, 0, 0);
        this.gcFactory.disposeGC(gc);
    }

    /**
     * Ignored on purpose: the screen's size comes only from the shell's client area in
     * onShellResize.
     */
    void setBounds(int x, int y, int width, int height, boolean redraw) {
    }

    void dispose(boolean redrawParent) {
        super.dispose(false);
        // syncExec runs the shell disposal on the display thread and blocks until it is done;
        // after that the dispatcher is stopped, the images are freed and the paint service is
        // stopped if it was started.
        this.display.syncExec(new Runnable() {
            public void run() {
                shell.dispose();
            }
        });
        this.dispatcher.stop();
        this.disposeBuffers();
        if (this.paintService != null) {
            this.paintService.stop();
        }
    }

    final void onShellResize() {
        org.eclipse.swt.graphics.Rectangle rect = this.shell.getClientArea();
        this.width = rect.width;
        this.height = rect.height;
        Log.logDebug("Update shell size: "+rect);
        // Frees the old images before replacing them; if either dimension is zero, both stay null.
        this.disposeBuffers();
        if (this.width > 0 && this.height > 0) {
            this.buffer = new org.eclipse.swt.graphics.Image(this.display,
                    this.width, this.height);
            this.greyImage = createGrayImage(this.display, this.width,
                    this.height);
        }
    }

    /**
     * Setting each field to null after disposal makes repeated calls harmless.
     */
    private void disposeBuffers() {
        if (this.buffer != null) {
            this.buffer.dispose();
            this.buffer = null;
        }
        if (this.greyImage != null) {
            this.greyImage.dispose();
            this.greyImage = null;
        }
    }

    private static org.eclipse.swt.graphics.Image createGrayImage(
            Display display, int width, int height) {
        // Uniform black pixels at alpha 230 out of 255, giving a nearly opaque overlay across the
        // whole client area.
        ImageData greyImageData = Utilities
                .createUniformImageData(0, 0, 0, 230, width, height);
        return new org.eclipse.swt.graphics.Image(display, greyImageData);
    }

}
