/*
 * Drives a native camera through a handle returned by the native library, keeping a Java-side
 * state of idle, preview or paused plus a recording flag. Each public method first checks that the
 * handle is non-zero, then uses the state to decide whether to call the native counterpart, and
 * changes the state only when that call reports success. A zero handle marks the camera as
 * disposed, so dispose must be the last call, and stop ends any recording before stopping the
 * native side.
 */
package org.selralio.azahar.services.camera.ds;

import java.io.File;

import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.utilities.NativeInitializationException;
import org.selralio.azahar.services.camera.Camera;

/**
 * Implements a DirectShow camera.
 */
public class DirectShowCamera implements Camera {
	
	/**
	 * State codes: the camera starts idle, run moves it to preview, pause moves preview to paused,
	 * and stop returns it to idle.
	 */
	private static final int IDLE_STATE = 1;
	private static final int PREVIEW_STATE = 2;
	private static final int PAUSE_STATE = 3;
	
	/**
	 * Native handle passed to every native call; zero means disposed.
	 */
	private long peer;
	private int state;
	/**
	 * Volatile so that a change made on one thread is visible to the others.
	 */
	private volatile boolean recording;
	/**
	 * Makes takePicture calls run one at a time against the native side.
	 */
	private final Object pictureLock;
	
	/**
	 * Creates a new camera for a {@link Panel}. The panel screen will be used as preview screen
	 * while the panel area will be the default dimensions of snapshots and video recording without
	 * taking into account later panel's resizings or moves.
	 * @param panel the panel to use to preview screen and snapshot size by default.
	 */
	public DirectShowCamera( Panel panel ){
		this.state = IDLE_STATE;
		this.pictureLock = new Object();
		Rectangle area = panel.getScreenBounds();
		this.peer = createNativePeer( panel.getScreen().getScreenId(), area.x, area.y, area.width, area.height );
		// A zero handle means native creation failed; the exception lets the service fall back to
		// a stub camera.
		if ( this.peer == 0 )
			throw new NativeInitializationException();
	}
	
	public boolean run() {
		this.checkDisposed();
		boolean result = true;
		// Runs from idle or paused; when already previewing it returns true without a native call.
		if ( ! this.previewState() ){
			result = this.run( this.peer );
			if ( result )
				this.state = PREVIEW_STATE;
		}
		return result;
	}

	public boolean pause() {
		this.checkDisposed();
		// Pausing an idle camera fails; a paused camera returns true without another native call.
		boolean result = ! this.idleState();
		if ( result ){
			if ( this.previewState() ){
				result = this.pause( this.peer );
				if ( result )
					this.state = PAUSE_STATE;
			}
		}
		return result;
	}

	public boolean stop() {
		this.checkDisposed();
		boolean result = true;
		if ( ! this.idleState() ){
			// Any recording is ended first; its result is ignored and the stop goes ahead
			// regardless.
			this.stopRecording();
			result = this.stop( this.peer );
			if ( result )
				this.state = IDLE_STATE;
		}
		return result;
	}

	public boolean takePicture(File file) {
		this.checkDisposed();
		if ( file == null )
			throw new IllegalArgumentException();
		boolean result = false;
		// Pictures need preview or pause; from idle this returns false without touching the native
		// side.
		if ( ! this.idleState() ){
			synchronized ( this.pictureLock ){
				result = this.takePicture( this.peer, file.getAbsolutePath() );
			}
		}
		return result;
	}
	
	public boolean startRecording(File file) {
		this.checkDisposed();
		if ( file == null )
			throw new IllegalArgumentException();
		// Fails while idle or while a recording is active; a second call during recording returns
		// false and keeps the first file.
		boolean result = ! this.idleState() && ! this.isRecording();
		if ( result ){
			result = this.startRecording( this.peer, file.getAbsolutePath() );
			this.setRecording( result );
		}
		return result;
	}

	public boolean stopRecording() {
		this.checkDisposed();
		boolean result = this.isRecording();
		if ( result ){
			result = this.stopRecording( this.peer );
			// The flag stays true if the native stop fails, so the call can be tried again.
			this.setRecording( ! result );
		}
		return result;
	}
	
	public void dispose() {
		if ( ! this.isDisposed() ){
			// stop runs while the handle is still non-zero, so its disposed check passes; once the
			// handle is zeroed, later calls throw and a second dispose does nothing.
			this.stop();
			this.destroyNativePeer( this.peer );
			this.peer = 0;
		}
	}
	
	public boolean isDisposed() {
		return this.peer == 0;
	}
	
	
	private void checkDisposed(){
		if ( this.isDisposed() )
			throw new IllegalStateException( "this camera is disposed." );
	}
	
	private boolean idleState(){
		return this.state == IDLE_STATE;
	}
	
	private boolean previewState(){
		return this.state  == PREVIEW_STATE;
	}
	
	private boolean pauseState(){
		return this.state == PAUSE_STATE;
	}
	
	private boolean isRecording(){
		return this.recording;
	}
	
	private void setRecording( boolean recording ){
		this.recording = recording;
	}

	
	// Native methods declaration
	
	private native long createNativePeer( long screen, int x, int y, int width, int height );
	
	private native void destroyNativePeer( long peer );
	
	private native boolean run( long peer );
	
	private native boolean pause( long peer );
	
	private native boolean stop( long peer );
	
	private native boolean takePicture( long peer, String fileName );
	
	private native boolean startRecording( long peer, String fileName );
	
	private native boolean stopRecording( long peer );
	
}
