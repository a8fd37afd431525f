/*
 * Guards another Camera with a finite state machine of created, ready, running, paused and
 * disposed. Each operation checks the machine first and answers directly when the request is
 * redundant or not allowed. Otherwise it delegates to the wrapped camera and advances the machine
 * only if that call succeeds. Callers must call init before run, pause, resume, stop or
 * takePicture, or those throw UninitializedCameraException; after dispose they throw
 * CameraDisposedException.
 */
package org.selralio.azahar.services.camera.impl;

import java.io.File;

import org.selralio.azahar.core.utilities.fsm.FSM;
import org.selralio.azahar.core.utilities.fsm.Input;
import org.selralio.azahar.core.utilities.fsm.State;
import org.selralio.azahar.services.camera.Camera;

/**
 * Implements a wrapping {@link Camera} with state asserts.
 * 
 *
 */
public class CameraWrapper implements Camera {

	/**
	 * The machine alone decides isDisposed; the wrapped camera's own disposed flag is not
	 * consulted.
	 */
	private final CameraFSM fsm;
	private final Camera implementation;
	
	public static class UninitializedCameraException extends IllegalStateException {
		
		private static final long serialVersionUID = 6171421451674698449L;
		
		public UninitializedCameraException() {
		}
		
		public UninitializedCameraException(String detailMessage) {
			super(detailMessage);
		}
		
		
	}
	
	/**
	 * Package-private, so instances come from the service in this package.
	 */
	CameraWrapper( Camera implementation ) {
		this.fsm = new CameraFSM();
		this.implementation = implementation;
	}
	
	
	/**
	 * Disposes the wrapped camera before moving the machine to disposed; repeated calls do
	 * nothing.
	 */
	public final void dispose() {
		if ( ! this.isDisposed() ){
			this.implementation.dispose();
			this.fsm.dispose();
		}
	}
	
	public final boolean isDisposed() {
		return this.fsm.isDisposed();
	}
	
	
	public final boolean init() {
		this.checkDisposed();
		boolean result = true;
		// moves the state machine out of "created" so the camera can run
		if ( ! this.fsm.isInitialized() )
			this.fsm.init();
		return result;
	}

	
	public final boolean run() {
		this.checkDisposed();
		this.checkInitialized();
		// Already running returns true; paused returns false, because resume is the way out of
		// paused.
		if ( this.fsm.isRunning() )
			return true;
		if ( this.fsm.isPaused() )
			return false;
		boolean result = this.implementation.run();
		if ( result )
			this.fsm.run();
		return result;
	}

	
	public final boolean pause() {
		this.checkDisposed();
		this.checkInitialized();
		if ( this.fsm.isPaused() )
			return true;
		// Pausing from ready fails without calling the wrapped camera.
		if ( this.fsm.isReady() )
			return false;
		boolean result = this.implementation.pause();
		if ( result )
			this.fsm.pause();
		return result;
	}

	
	public final boolean resume() {
		this.checkDisposed();
		this.checkInitialized();
		// Any state other than paused counts as already resumed, so ready also returns true
		// without starting the camera.
		if ( ! this.fsm.isPaused() )
			return true;
		boolean result = this.implementation.run(); // resume is equivalent with run
		if ( result )
			this.fsm.run();
		return result;
	}

	
	public final boolean stop() {
		this.checkDisposed();
		this.checkInitialized();
		// A running or paused camera is stopped. From ready, this returns true and leaves the
		// state unchanged.
		if ( this.fsm.isReady() )
			return true;
		boolean result = this.implementation.stop();
		if ( result )
			this.fsm.stop();
		return result;
	}

	
	public final boolean takePicture( File file ) {
		this.checkDisposed();
		this.checkInitialized();
		// Only a running camera takes pictures; paused or ready returns false.
		if ( ! this.fsm.isRunning() )
			return false;
		return this.implementation.takePicture( file );
	}

	
	/**
	 * Disposes the wrapped camera at garbage collection if the caller never did.
	 */
	protected void finalize() {
		if ( ! this.isDisposed() )
			this.dispose();
	}
	
	
	private void checkInitialized(){
		if ( ! this.fsm.isInitialized() )
			throw new UninitializedCameraException();
	}	
	
	
	private void checkDisposed(){
		if ( this.fsm.isDisposed() )
			throw new CameraDisposedException();
	}
	
	
	
	/**
	 * Defines a FSM to determine allowed transitions of a {@link CameraWrapper}.
	 */
	private static final class CameraFSM {
		
		/* States */
		
		private static final State CREATED = new State( "created" );
		private static final State READY = new State( "ready" );
		private static final State RUNNING = new State( "running" );
		private static final State PAUSED = new State( "paused" );
		private static final State DISPOSED = new State( "disposed" );
		
		
		/* Inputs */
		
		private static final Input INIT = new Input( "init" );
		private static final Input RUN = new Input( "run" );
		private static final Input PAUSE = new Input( "pause" );
		private static final Input STOP = new Input( "stop" );
		private static final Input DISPOSE = new Input( "dispose" );
		
		private final FSM fsm;
		
		
		private CameraFSM(){
			this.fsm = new FSM( "Camera Finite State Machine" );
			
			// CREATED is the starting state; it is set here instead of being added with the other
			// states.
			this.fsm.setIdleState( CREATED );
			
			// Declare all states
			this.fsm.addState( READY );
			this.fsm.addState( RUNNING );
			this.fsm.addState( PAUSED );
			this.fsm.addState( DISPOSED );
			
			
			// Declare allowed transitions between states
			
			this.fsm.addTransition( CREATED, READY, INIT );
			// No transition leaves DISPOSED, and none goes from READY to PAUSED or from CREATED to
			// RUNNING; the wrapper's checks keep such inputs from reaching the machine.
			this.fsm.addTransition( READY, RUNNING, RUN );
			this.fsm.addTransition( RUNNING, PAUSED, PAUSE );
			this.fsm.addTransition( RUNNING, READY, STOP );
			this.fsm.addTransition( PAUSED, RUNNING, RUN );
			this.fsm.addTransition( PAUSED, READY, STOP );		
			
			
			this.fsm.addTransition( CREATED, DISPOSED, DISPOSE );
			this.fsm.addTransition( READY, DISPOSED, DISPOSE );
			this.fsm.addTransition( RUNNING, DISPOSED, DISPOSE );
			this.fsm.addTransition( PAUSED, DISPOSED, DISPOSE );
		}
		
		private boolean isInitialized(){
			// True in every state except created, including disposed; each operation runs
			// checkDisposed first, so disposal is reported before this check.
			return ! this.fsm.getCurrentState().equals( CREATED );
		}
		
		private boolean isReady(){
			return this.fsm.getCurrentState().equals( READY );
		}
		
		private boolean isRunning(){
			return this.fsm.getCurrentState().equals( RUNNING );
		}
		
		private boolean isPaused(){
			return this.fsm.getCurrentState().equals( PAUSED );
		}
		
		private boolean isDisposed(){
			return this.fsm.getCurrentState().equals( DISPOSED );
		}
		
		private void init(){
			this.fsm.input( INIT );
		}
		
		private void run(){
			this.fsm.input( RUN );
		}
		
		private void pause(){
			this.fsm.input( PAUSE );
		}
		
		private void stop(){
			this.fsm.input( STOP );
		}
		
		private void dispose(){
			this.fsm.input( DISPOSE );
		}
	}

	/**
	 * Recording is not delegated: both methods return false whatever the state.
	 */
	public boolean startRecording(File file) {
		return false;
	}


	public boolean stopRecording() {
		return false;
	}


}
