package org.selralio.azahar.core.ui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.PaintEvent;
import org.eclipse.swt.graphics.Region;

/**
 * Repaints the components in background.
 * 
 * This service is used by components when it becomes necessary to repaint.
 * Instead of repainting immediately, the component triggers a request to the
 * repaint service. Requests are kept in a set (removing duplicates) and are
 * processed in batches by a background thread.
 * 
 * @see Component#redraw()
 * 
 **/
final class PaintService implements ComponentCapturer{

	/**
	 * Milliseconds slept between checks in the batch loop. With the counter of 3, a batch ends
	 * after about 150 ms with no new request.
	 */
	private static final int INTERVAL = 50;

	private final Screen screen;
	private final Set paintRequests = new HashSet(20);

	private Thread paintThread;
	private volatile boolean stop;
	private boolean newRequests;

	PaintService(Screen screen) {
		this.screen = screen;
	}

	/**
	 * Renders the component into a new image of its size. The image is not disposed here; the
	 * caller owns it.
	 */
	public synchronized org.eclipse.swt.graphics.Image capture(Component component){
		final org.eclipse.swt.graphics.Image result = new org.eclipse.swt.graphics.Image(screen.display, component.width, component.height);
		final org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(result);
		
		final Region region = new Region(screen.display);
		final Rectangle rect = component.getScreenBounds();
	    region.add(0, 0, rect.width, rect.height);

	    final Region grayedRegion = new Region(screen.display);
	    // A greyed component gets the overlay on the whole image. Greyed children add their own
	    // areas in drawPanel.
	    if (component.isGreyed()) {
	    	grayedRegion.add(region);
	    }
	    
		if (component instanceof Panel){
			drawPanel((Panel)component, gc, region, grayedRegion, 0, 0);
		}else{
			drawComponent(component, gc, region, 0, 0);
		}

		if (!grayedRegion.isEmpty()) {
	    	gc.setClipping(grayedRegion);
	    	gc.drawImage(screen.greyImage, 0, 0);
	    }
		
	    grayedRegion.dispose();
	    region.dispose();
	    gc.dispose();
	    return result;
	}
	
	/**
	 * Starts the repaint service.
	 */
	void start(){
		// Calling start is a no-op while a paint thread is alive.
		if (paintThread != null && paintThread.isAlive()){
			return;
		}
		
		stop = false;
		paintThread = new Thread(new Runnable(){
			public void run(){
				paintThread();
			}
		}, "Paint");

		// As a daemon, the paint thread does not keep the JVM running.
		paintThread.setDaemon(true);
		paintThread.start();
	}

	/**
	 * Signals the repaint service to stop. The caller should use the {@link #isRunning()} 
	 * method to wait for the service to stop. 
	 *
	 */
	void stop(){
		if (paintThread == null || !paintThread.isAlive()){
			return;
		}
		
		// stop is volatile so the paint thread sees it. The interrupt wakes it from wait or sleep,
		// and the loop then exits.
		stop = true;
		paintThread.interrupt();
	}

	/**
	 * Indicates if the repaint service is running.
	 * 
	 * @return true if the service is runnning, false otherwise.
	 */
	boolean isRunning(){
		if (paintThread != null && paintThread.isAlive()){
			return true;
		}
	
		return false;
	}

	/**
	 * Draws the specified {@link Panel} in the specified graphics context using the specified clipping 
	 * region. Panels are drawn recursively. This method performs the necessary clipping (using 
	 * the specified region) for children panels to avoid exactly the clipping area occupied by 
	 * visible children.
	 * 
	 * @param panel panel to draw.
	 * @param gc the graphics context.
	 * @param region clipping region.
	 * @param grayedRegion preallocated region to accumulate greyed regions.
	 * @param xOffset x coordindate where the rendering of the panel should happen.
	 * @param yOffset y coordindate where the rendering of the panel should happen.
	 */
	void drawPanel(Panel panel, org.eclipse.swt.graphics.GC gc, Region region, Region grayedRegion, int xOffset, int yOffset){
		final Rectangle parentRect = panel.getScreenBounds();
		final Component[] children = panel.getChildren();
		
		// The loop stops once the region is empty. Children claim their area in list order, so a
		// lower index ends up above the higher ones.
		for (int i  = 0; i < children.length && !region.isEmpty(); i++){
			if (panel.isChildVisible(children[i]) && children[i].isVisible()){
				Component child = children[i];
				Rectangle childRect = child.getScreenBounds();
				
				Region componentRegion = new Region(screen.display);
				componentRegion.add(region);
				componentRegion.intersect(parentRect.x, parentRect.y, parentRect.width, parentRect.height);
				componentRegion.intersect(childRect.x, childRect.y, childRect.width, childRect.height);

				// Greyed areas are collected even when empty; adding an empty region changes
				// nothing.
				if (child.isGreyed()) {
			    	grayedRegion.add(componentRegion);
			    }
				
				if (!componentRegion.isEmpty()){
					// The child paints into componentRegion, and an opaque fill empties it. Adding
					// it back returns only the part the child left uncovered, and the parent
					// paints that part too.
					region.subtract(componentRegion);
					if (child instanceof Panel){
						drawPanel((Panel)child, gc, componentRegion, grayedRegion, 
								xOffset + child.x, yOffset + child.y);
					}else{
						drawComponent(child, gc, componentRegion, 
								xOffset + child.x, yOffset + child.y);
					}
					region.add(componentRegion);
				}
				
				componentRegion.dispose();
			}
		}
		
		// The panel paints only the area that no child covered.
		if (!region.isEmpty()){
			drawComponent(panel, gc, region, xOffset, yOffset);
		}
	}

	/**
	 * Draws a {@link Component} in the specified graphics context using the specified clipping 
	 * region. 
	 * 
	 * The clipping is removed from the graphics context after this operation.
	 * 
	 * @param component component to draw.
	 * @param gc the graphics context.
	 * @param region clipping region.
	 * @param xOffset x coordindate where the rendering of the component should happen.
	 * @param yOffset y coordindate where the rendering of the component should happen.
	 */
	void drawComponent(Component component, org.eclipse.swt.graphics.GC gc, Region region, int xOffset, int yOffset){
		gc.setClipping(region);

		PaintEvent event = new PaintEvent(component);
		event.type = 1;
		
		GC gcEvent = new GC(gc, xOffset, yOffset);
		gcEvent.setBackground(component.getBackground());
		event.gc = gcEvent;

		// Non-panels and fully opaque panels (alpha 255) are filled and then count as covering the
		// whole region. Translucent panels leave the region as it was.
		if (!(component instanceof Panel) || ((Panel)component).getAlpha() == 255){
			// fill region for solid components only.
			event.gc.fillRectangle(0, 0, component.width, component.height);
			
			// empty the region, it has been completely covered
			region.subtract(region);
		}

		component.postEvent(event);
		// The clipping is cleared because the same gc is reused for the next component and for the
		// grey overlay.
		gc.setClipping((Region)null);
		gcEvent.dispose();
	}
	
	/**
	 * Adds a new repaint request for the specified component.
	 * 
	 * @param component component to repaint.
	 */
	synchronized void addRequest(Component component){
		synchronized (paintRequests){
			boolean firstRequest = paintRequests.isEmpty();
			paintRequests.add(component);
			newRequests = true;

			// notify only if this is the first request
			if (firstRequest){
				// The paint thread only waits while the set is empty, so a notify is needed only
				// when the set turns non-empty. Requests arriving during a batch are picked up
				// through newRequests instead.
				paintRequests.notify();
			}
		}
	}

	/**
	 * Main loop for the paint service. The service will wait until a request
	 * is received and will process all requests for a period of time, after which
	 * it will go to wait state again.
	 * 
	 * @see #addRequest(Component)
	 */
    private void paintThread(){
    	while (!stop){
    		try{
		    	synchronized (paintRequests){
		    		// Waiting in a loop guards against spurious wakeups. wait releases the lock so
		    		// addRequest can add meanwhile.
		    		while (paintRequests.isEmpty()){
		    			paintRequests.wait();
		    		}
		    	}
    	
		    	// The batch loop sleeps INTERVAL each pass. Any request that arrived meanwhile is
		    	// repainted and resets the counter to 3. The thread only goes back to waiting
		    	// after three quiet intervals in a row.
		    	for (int counter = 3; counter > 0; counter--){
		    		Thread.sleep(INTERVAL);
		    		if (newRequests){
		        		counter = 3;
			    		// The flag is cleared before processRequests drains the set. A request
			    		// added during the repaint sets it again and causes another pass, so none
			    		// is left unpainted.
			    		newRequests = false;
				    	processRequests();
		    		}
		    	}
    		}catch (InterruptedException e){
    			// ignore
    		}catch (Throwable t){
    			// Other failures are logged and the loop continues.
    			Log.logThrowable(t);
    		}
    	}

    	paintThread = null;
    }
    
    /**
     * Repaints all the components that requested redraw by creating a region
     * that is the union of the invalidated zones. The region is clipped to
     * the size of the screen. Then, the graphics context for the screen's buffer
     * is obtained, the screen is drawn into it and the buffer is dumped to the
     * screen.
     */
    private void processRequests(){
    	final Region regionToDraw = createRegionToDraw();
    	final Region regionLeft = new Region(screen.display);
    	final Region grayedRegion = new Region(screen.display);
	    if (screen.isGreyed()) {
	    	grayedRegion.add(0, 0, screen.width, screen.height);
	    }
	    
	    // drawPanel consumes regionLeft by subtracting what gets painted. regionToDraw has to stay
	    // intact for dumpBuffer.
	    regionLeft.add(regionToDraw);
    	// Everything is painted into the off-screen buffer first. Only regionToDraw is copied to
    	// the screen afterwards.
    	final org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(screen.buffer);
    	try {
    	drawPanel(screen, gc, regionLeft, grayedRegion, 0, 0);

    	// dibujar lo que tiene que estar en gris
    	if (!grayedRegion.isEmpty()) {
	    	// The grey image is drawn after all components, so it lies over their content in every
	    	// greyed area.
	    	gc.setClipping(grayedRegion);
	    	gc.drawImage(screen.greyImage, 0, 0);
	    }

    	screen.dumpBuffer(regionToDraw);
    	} finally {
    	gc.dispose();
    	grayedRegion.dispose();
    	regionLeft.dispose();
    	regionToDraw.dispose();
    	}
    }
    
    /**
     * Generates a composite region to be used to copy from the buffer to the screen.
     * This region contains the union of all regions invalidated since the last
     * iteration.
     * 
     * @return the region to draw, clipped to the screen bounds.
     */
    private Region createRegionToDraw(){
    	synchronized (paintRequests){
	    	Region region = new Region(screen.display);
	    	
	    	for (Iterator it = paintRequests.iterator(); it.hasNext(); ){
	    		Component component = (Component)it.next();
	    		Rectangle invalidated = component.invalidatedRect;
	    		// Clearing the rectangle means the next request starts fresh. A missing rectangle
	    		// repaints the whole bounds.
	    		component.invalidatedRect = null;

	    		if (invalidated == null){
	    			invalidated = new Rectangle(0, 0, component.width, component.height);
	    		}
	    		
	    		if (!invalidated.isEmpty()){
		    		region.add(invalidated.x + component.scrX,
		    				invalidated.y + component.scrY,
		    				invalidated.width,
		    				invalidated.height);
	    		}
	    	}
	    	
	    	paintRequests.clear();
	    	
	    	Rectangle rect = screen.getBounds();
	    	// Clipping to the screen keeps off-screen areas out of both drawing and dumping.
	    	region.intersect(rect.x, rect.y, rect.width, rect.height);
	    	return region;
    	}
    }
}
