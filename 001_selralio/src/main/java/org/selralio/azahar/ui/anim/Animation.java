package org.selralio.azahar.ui.anim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.GC;

/**
 * Base for an animation drawn frame by frame with timeValue from 0 to length. Listeners added here
 * are told when notifyAnimationEnd is called.
 */
public abstract class Animation {

	protected final int length;
	protected boolean isBlocking = false;
	
	private List listeners = new ArrayList();
	
	public Animation(int length) {
		super();
		// length is the top of the timeValue range. DefaultAnimation divides by it, so it must not
		// be zero there.
		this.length = length;
	}
	
	public final int getLength() {
		return length;
	}

	/**
	 * The animation is now initiated.
	 */
	public abstract void onInit();
	
	/**
	 * Called when a new animation frame is produced.
	 * 
	 * @param gc		The graphics context to use for draw the Frame.
	 * @param timeValue	The description of the current state of the animation, 
	 * 					from 0 to length
	 */
	public abstract void drawFrame(GC gc, int timeValue);

	/**
	 * The animation is now finished.
	 */
	public abstract void onFinish();
	
	/**
	 * Adds a listener for the animation.
	 */
	public final void addAnimationListener(AnimationListener listener) {
		if(listener == null)
			throw new IllegalArgumentException("listener cannot be null.");
		
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Notifies each animation listener that this animation has finished.
	 */
	public final void notifyAnimationEnd() {
		// The lock is held while every callback runs, so adds from other threads wait until
		// notification ends.
		synchronized(listeners) {
			for(Iterator it = listeners.iterator(); it.hasNext();) {
				((AnimationListener)it.next()).onAnimationEnd();
			}
		}
	}
}
