/*
 * Wraps a native camera library behind the Camera interface. init stores the handle returned by
 * native initialization in peer and reports success when that handle is nonzero. run places the
 * preview at the panel's screen bounds on the panel's screen id. The other operations forward
 * straight to their native counterparts.
 */
package org.selralio.azahar.services.camera.wince;

import java.io.File;

import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.camera.Camera;

public class WinCECameraImplementation implements Camera {
	/**
	 * No separator is inserted, so "winceCamera.log" is joined directly onto whatever
	 * Utils.DIR_LOG holds.
	 */
	private static final String NATIVE_LOGFILE = new StringBuffer(String.valueOf(Utils.DIR_LOG)).append("winceCamera.log").toString();
	/**
	 * Zero means native initialization has not run or failed; any other value is the handle from
	 * ntvInit.
	 */
	private int peer = 0;
	private final Panel panel;
	
	/**
	 * The context argument is not kept.
	 */
	public WinCECameraImplementation(Panel panel, IServiceContext context) {
		this.panel = panel;
	}
	
	/**
	 * A repeated call overwrites peer with the newest handle.
	 */
	public boolean init() {
		peer = ntvInit(NATIVE_LOGFILE);
		
		if ( peer != 0 ) {
			return true;
		} else return false;
	}
	
	@Override
	public boolean pause() {
		return ntvPause();
	}
	
	public boolean resume() {
		return ntvResume();
	}
	
	@Override
	public boolean run() {
		// Bounds are in screen coordinates; the screen id is narrowed to int for the native
		// signature.
		Rectangle bounds = panel.getScreenBounds();
		return ntvRun((int)panel.getScreen().getScreenId(), bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	@Override
	public boolean stop() {
		return ntvStop();
	}
	
	@Override
	public boolean takePicture(File pictureFile) {
		// The absolute path is passed so the native side does not resolve a relative name against
		// its own working directory.
		return ntvTakePicture(pictureFile.getAbsolutePath());
	}
	
	@Override
	public boolean startRecording(File pictureFile) {
		return false;
	}
	
	@Override
	public boolean stopRecording() {
		return false;
	}
	
	@Override
	public void dispose() {
		ntvDispose();
	}
	
	@Override
	public boolean isDisposed() {
		return false;
	}
	
	private native int ntvInit(String logFile);
	private native boolean ntvRun(int surfaceId, int x, int y, int width, int height);
	private native boolean ntvTakePicture(String fileName);
	private native boolean ntvResume();
	private native boolean ntvPause();
	private native boolean ntvStop();
	private native void ntvDispose();
}
