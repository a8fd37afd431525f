/*
 * Chooses a camera class by name from a system property, builds it by reflection with the panel
 * and service context, and falls back to the stub when the property is unset or construction
 * fails. Every camera it returns is wrapped in CameraWrapper, which adds state checks. start must
 * run first, since it stores the context and the log that the other methods use.
 */
package org.selralio.azahar.services.camera.impl;

import java.lang.reflect.Constructor;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.camera.Camera;
import org.selralio.azahar.services.camera.CameraService;
import org.selralio.azahar.services.log.Log;

/**
 * Implements a generic {@link CameraService}.
 * This implementation uses a system property to lookup the {@link Camera}
 * implementation it will use:
 * {@link #PROP_CAMERA_IMPLEMENTATION}
 * 
 *
 */
public class CameraServiceImpl implements CameraService {
	
	/**
	 * Specifies the camera implementation class name that this service will use.
	 */
	public static final String PROP_CAMERA_IMPLEMENTATION = "org.selralio.azahar.services.camera.camera-implementation";
	
	private IServiceContext context;
	private Log log;

	public String getServiceInterface() {
		return CameraService.class.getName();
	}

	public void start(IServiceContext context, Config config) throws Exception {
		this.context = context;
		this.log = ( Log ) context.getService( Log.class.getName() );
		this.log.logInfo( "Start camera service" );
	}

	public void stop() throws Exception {
		this.log.logInfo( "Stop camera service" );
		this.context = null;
	}

	public Camera createCamera( Panel panel ) {
		this.log.logInfo( "Create camera" );
		// Read on each call, so changing the property affects only cameras created afterwards.
		String implementationClass = System.getProperty( PROP_CAMERA_IMPLEMENTATION );
		this.log.logInfo( "Implementation class: " + implementationClass );
		Camera impl;
		if ( implementationClass != null ){
			try{
				Class clazz = Class.forName( implementationClass );
				// The named class needs a public constructor taking exactly a Panel and an
				// IServiceContext; otherwise getConstructor throws and the stub is used.
				Constructor ctor = clazz.getConstructor( new Class[]{ Panel.class, IServiceContext.class } );
				impl = ( Camera ) ctor.newInstance( new Object[]{panel, this.context } );
				this.log.logInfo( "Camera implementation created: " + impl );
			}catch ( Exception ex ){
				this.log.logThrowable( ex );
				impl = new CameraService.StubCamera( panel, this.context );
			}
		}else
			impl = new CameraService.StubCamera( panel, this.context );
		return new CameraWrapper( impl );
	}

}
