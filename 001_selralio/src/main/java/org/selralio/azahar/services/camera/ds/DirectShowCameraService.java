/*
 * Loads the native camera library when the class is first used and hands out native-backed
 * cameras, falling back to the text-only stub when the native handle cannot be created.
 */
package org.selralio.azahar.services.camera.ds;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.utilities.NativeInitializationException;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.camera.Camera;
import org.selralio.azahar.services.camera.CameraService;

/**
 * Implements a {@link CameraService} that uses DirectShow as backend.
 */
public class DirectShowCameraService implements CameraService {
	
	static{
		System.load( Utils.DIR_LIB + "dsVideoCamera.dll" );
	}
	
	private IServiceContext context;

	public Camera createCamera( Panel panel ) {
		try{
			return new DirectShowCamera( panel );
		}catch ( NativeInitializationException ex ){
			// The stub reads its message from the context stored by start, so start must run
			// before createCamera.
			return new CameraService.StubCamera( panel, this.context );
		}
	}

	public String getServiceInterface() {
		return CameraService.class.getName();
	}

	public void start(IServiceContext context, Config serviceConfiguration)
			throws Exception {
		this.context = context;
	}

	public void stop() throws Exception {
	}

	
}
