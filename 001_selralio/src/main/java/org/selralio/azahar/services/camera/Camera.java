package org.selralio.azahar.services.camera;

import java.io.File;

/**
 * Objects implementing this interface represent a camera hardware device.
 */
public interface Camera {
	
	/**
	 * Starts video preview from the camera.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean run();
	
	
	/**
	 * Pauses video preview from camera (if the camera is currently running). 
	 * This method wont affect the current state if the camera is not previously
	 * running.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean pause();


	
	/**
	 * Stops all current activities performed by the camera.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean stop();
	
	/**
	 * Takes a picture with the specified file name.
	 * This method wont affect the current state of the camera.
	 * @param file file name where the picture will be saved.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean takePicture( File file );

	/**
	 * Starts capturing the video to the specified file.
	 * @param file file where the video will be saved.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean startRecording( File file );

	/**
	 * Stops capturing video.
	 * @return <code>true</code> on success, <code>false</code> otherwise.
	 */
	public boolean stopRecording();

	
	
	/**
	 * Returns <code>true</code> if this camera is disposed and it cant be used. A {@link CameraDisposedException}
	 * will thrown when calling any method of a disposed camera.
	 * @return <code>true</code> if this camera is disposed.
	 * @see {@link #dispose()}
	 */
	public boolean isDisposed();
	
	/**
	 * Disposes all system resources allocated by this camera object.<br>
	 * Notice that calling this method will leave this camera in a un-usable state. Any
	 * method call on this camera will throw a {@link CameraDisposedException}.
	 * Disposing a disposed camera is allowed and has no effect.
	 * <p>
	 * Failure to dispose a camera will result in potential memory leaks and unpredictable
	 * behaviour.<br>
	 * 
	 */
	public void dispose(); 
	
	
	
	/**
	 * Generated when a method call is performed on a disposed camera.
	 * @see {@link Camera#dispose()}
	 */
	public class CameraDisposedException extends IllegalStateException {
		
		/**
		 * Subclass of IllegalStateException, so it is unchecked, and a handler for
		 * IllegalStateException also catches it. The fixed serial version keeps serialized
		 * instances readable while the fields stay unchanged.
		 */
		private static final long serialVersionUID = -4947866581342629330L;
		
		/**
		 * Leaves the detail message null.
		 */
		public CameraDisposedException() {
		}
		
		public CameraDisposedException(String detailMessage) {
			super(detailMessage);
		}
	}
	
	
}
