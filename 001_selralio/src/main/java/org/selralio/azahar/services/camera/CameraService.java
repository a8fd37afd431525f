package org.selralio.azahar.services.camera;

import java.io.File;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Font;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.IService;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.ui.events.ComponentAdapter;
import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * Service that manages the System cameras.<br>
 * It creates a {@link Camera} instance to render at a particular {@link Panel}.
 */
public interface CameraService extends IService {
	
	/**
	 * Creates a new {@link Camera} instance at the specified {@link Panel}.
	 * 
	 * @param panel the panel to be associated to the camera to be created.
	 * @return a camera instance.
	 */
	public Camera createCamera( Panel panel );
	
	
	
	/**
	 * Default camera to use when platform does not provide a camera implementation.
	 *
	 */
	@SuppressWarnings("serial")
	public class StubCamera extends ComponentAdapter implements Camera, PaintListener {
		
		private Panel panel;
		private Font textFont;
		private String message;
		
		/**
		 * Creates a non-working camera.
		 * @param panel the desired panel to render the stub.
		 */
		public StubCamera( Panel panel, IServiceContext context ){
			// The context must be non-null because the localized message is read here, once. A
			// later language change does not update it.
			this.panel = panel;
			LanguageBundle lang = context.getLanguageBundle();
			this.message = lang.getString( "label_no_camera_available" );
		}
		
		public boolean init() {
			return true;
		}

		public boolean pause() {
			return true;
		}

		public boolean resume() {
			return true;
		}

		public boolean run() {
			updateTextFont();
			// The stub draws only after run() has added it as a paint and resize listener.
			panel.addPaintListener( this );
			panel.addComponentListener( this );
			return true;
		}
		
		/**
		 * Fits a font to the current panel size so the message fills the area. When the fitted
		 * font changes, the previous one is disposed before it is replaced.
		 */
		private void updateTextFont(){
			Point areaSize = panel.getSize();
			Font f = Font.loadFont( panel, message , areaSize.x, areaSize.y );
			if ( f.equals( textFont ) )
				return;
			if ( textFont != null )
				textFont.dispose();
			textFont = f;
		}

		public boolean stop() {
			return true;
		}

		/**
		 * The stub cannot capture, so capture calls return false while the lifecycle calls report
		 * success.
		 */
		public boolean takePicture(File file) {
			return false;
		}

		/**
		 * Unhooks the listeners, skipping that when the panel is already disposed, and disposes
		 * the fitted font.
		 */
		public void dispose() {
			if ( ! panel.isDisposed() ){
				panel.removePaintListener( this );
				panel.removeComponentListener( this );
			}
			if ( textFont != null ){
				textFont.dispose();
				textFont = null;
			}
		}
		
		/**
		 * Always reports not disposed, so dispose() does not block later calls on the stub.
		 */
		public boolean isDisposed() {
			return false;
		}

		/**
		 * Centres the text. For example, a 200-pixel area with an 80-pixel string gives x = (200 -
		 * 80) / 2 = 60.
		 */
		public void onPaintComponent(PaintEvent e) {
			e.gc.setFont( textFont );
			final Point size = e.gc.stringExtent( message );
			Point areaSize = e.component.getSize();
			e.gc.setForeground( new Color( 0, 0 , 0 ) );
			e.gc.drawText(  message,
					( areaSize.x - size.x ) / 2,
					( areaSize.y - size.y ) / 2 );
		}
		

		/**
		 * Refits the font whenever the panel is resized.
		 */
		public void onComponentResized(ComponentEvent event) {
			updateTextFont();
		}

		public boolean startRecording(File file) {
			return false;
		}

		public boolean stopRecording() {
			return false;
		}

		
	}

}
