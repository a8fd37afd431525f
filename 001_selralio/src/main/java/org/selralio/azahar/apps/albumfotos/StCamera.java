/*
 * Camera state driven by a small state machine. initNewPanel makes a full-size child panel and
 * feeds RUN, which gets the camera service, starts a camera on that panel and listens for taps. A
 * tap posts MSG_TAKE_PICTURE, and processMsg turns it into the TAKE_PICTURE input. With asktosave
 * set, the picture is previewed in a yes/no dialog: yes stores it as a picto, no deletes the file.
 * Without asktosave, a picture that was taken is stored at once. Every path to DONE disposes the
 * camera and posts message 4; messages 8 and 9 pause and resume the camera.
 */
package org.selralio.azahar.apps.albumfotos;

import java.io.File;
import java.text.SimpleDateFormat;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.ConfirmationListener;
import org.selralio.azahar.core.ui.component.ConfirmationPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.core.utilities.fsm.Action;
import org.selralio.azahar.core.utilities.fsm.FSM;
import org.selralio.azahar.core.utilities.fsm.Input;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.camera.Camera;
import org.selralio.azahar.services.camera.CameraService;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;
import org.selralio.azahar.util.DateFilenameGenerator;
import org.selralio.azahar.util.FilenameGenerator;

public class StCamera extends State implements IDrawable {

    private static final File 
        PHOTOS_DIR = new File(Utils.DIR_ICONS);

    /**
     * Chosen once per class load: ".jpg" on Windows CE and ".bmp" on every other platform.
     */
    private static final String PHOTOS_EXTENSION = 
        Platform.getInstance().isWindowsCE() ? ".jpg" : ".bmp";
    
    /**
     * Message type posted by the tap listener through the application and mapped back to
     * TAKE_PICTURE in processMsg.
     */
    private static final int MSG_TAKE_PICTURE = 0x51;

    private static final org.selralio.azahar.core.utilities.fsm.State RUNNING = new org.selralio.azahar.core.utilities.fsm.State("Running");
    private static final org.selralio.azahar.core.utilities.fsm.State DONE = new org.selralio.azahar.core.utilities.fsm.State("Done");
    /**
     * Added to the machine only when asktosave is true.
     */
    private static final org.selralio.azahar.core.utilities.fsm.State CONFIRMATION = new org.selralio.azahar.core.utilities.fsm.State("Confirmation");
    private static final org.selralio.azahar.core.utilities.fsm.State IDLE = new org.selralio.azahar.core.utilities.fsm.State("Idle");

    private static final Input RUN = new Input("Run");
    private static final Input PAUSE = new Input("Pause");
    private static final Input TAKE_PICTURE = new Input("Take Picture");
    private static final Input YES = new Input("Yes");
    private static final Input NO = new Input("No");
    /**
     * Fed from inside the TAKE_PICTURE action when the camera reports failure; it is never sent
     * from outside.
     */
    private static final Input PICTURE_NOT_TAKEN = new Input("Picture not taken");
    
    private static final String ATT_ASKTOSAVE = "asktosave";

    private final FSM fsm;

    private Camera camera;
    
    private Panel panel;
    
    private File file;

    public StCamera(Application app, Config config) {
    	
        super(app, config);
        
        // asktosave defaults to false, which selects the direct-save transitions.
        this.fsm = createFSM(config.getBoolValue(ATT_ASKTOSAVE, false));
    }

    public boolean isFinal() {
    	
        return true;
    }
    
    public void processMsg(Message msg) {

        // Message types other than these three are ignored.
        switch (msg.getType()) {
        	case MSG_TAKE_PICTURE:
        		fsm.input(TAKE_PICTURE);
        		break;
            case 8:
            	fsm.input(PAUSE);
                break;
            case 9:
            	fsm.input(RUN);
                break;
        }
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
    
    	// Each call makes a new child panel sized to the given panel at its origin; the camera and
    	// the dialog are drawn into this child.
    	this.panel = new Panel(panel);
        Point size  = panel.getSize();
        this.panel.setBounds(0, 0, size.x, size.y);
        
    	fsm.input(RUN);
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    private FSM createFSM(final boolean useConfirmation) {
    	
    	Log.logDebug("StCamera - useConfirmation=" + useConfirmation);
    	
        final FSM fsm = new FSM();
        
        fsm.setIdleState(IDLE);
        
        fsm.addState(RUNNING);
        fsm.addState(DONE);
        
        fsm.addTransition(IDLE, RUNNING, RUN, new Action() {
            public void exec() {
                showCamera();
            }
        }); 

        fsm.addTransition(RUNNING, DONE, PICTURE_NOT_TAKEN, new Action() {
            public void exec() {
            	Log.logDebug("running -> done");
                finish();
            }
        }); 

        // Pausing disposes the camera and returns to IDLE, so a later RUN builds a new camera
        // through showCamera.
        fsm.addTransition(RUNNING, IDLE, PAUSE, new Action() {
            public void exec() {
                camera.dispose();
            }
        });
        
        if (useConfirmation) {
            
        	fsm.addState(CONFIRMATION);
        	
        	// The transition target is CONFIRMATION, but a failed shot feeds PICTURE_NOT_TAKEN
        	// from inside the action; both RUNNING and CONFIRMATION accept that input and end the
        	// state.
        	fsm.addTransition(RUNNING, CONFIRMATION, TAKE_PICTURE, new Action() {
        		public void exec() {
        			if (takePicture()) {
        				showConfirmation();
        			}
        			else {
        				fsm.input(PICTURE_NOT_TAKEN);
        			}
        		}
        	});
            
        	fsm.addTransition(CONFIRMATION, DONE, PICTURE_NOT_TAKEN, new Action() {
        		public void exec() {
        			finish();
        		}
        	}); 

        	fsm.addTransition(CONFIRMATION, DONE, YES, new Action() {
        		public void exec() {
        			createPicto();
        			finish();
        		}
        	}); 

        	fsm.addTransition(CONFIRMATION, DONE, NO, new Action() {
        		public void exec() {
        			deletePhoto();
        			finish();
        		}
        	}); 
        }
        else {
        	
        	// Without confirmation a failed shot still finishes the state, but no picto is
        	// created.
        	fsm.addTransition(RUNNING, DONE, TAKE_PICTURE, new Action() {
        		public void exec() {
        			if (takePicture()) {
        				createPicto();
        			}
        			finish();
        		}
        	}); 
        }
        
    	return fsm;
    }
    
    /**
     * Lazily cached Class object for the camera service, used only for its name.
     */
    static Class cameraServiceClass;
    
    private void showCamera() {

        Log.logDebug("ShowCamera");

        final IApplicationContext context = getApplication().getContext();
        
        Class c = cameraServiceClass;
        if(c == null) {
            try {
                c = Class.forName("org.selralio.azahar.services.camera.CameraService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cameraServiceClass = c;
        }

        // The service is looked up in the application context by fully qualified class name.
        CameraService cameraService
        	= (CameraService) context.getService(c.getName());
        
        Log.logDebug("getService: " + cameraService);
                
        Log.logDebug("CreateCamera");
		camera = cameraService.createCamera(panel);
		
		Log.logDebug("Init camera: " + camera);

		Log.logDebug("Run camera");
		camera.run();
		
		// The listener is added once per panel, so resuming does not stack listeners.
		if (listenedPanel != panel) {
			listenedPanel = panel;
			panel.addMouseListener(new MouseListener() {
				public void onMouseEvent(MouseEvent event) {
					Log.logDebug("Event detected.");
					// The flag drops taps that arrive while a picture is being taken; it is set
					// here and cleared at the end of takePicture.
					if (!isTakingPicture) {
						isTakingPicture = true;
						postMsgToApp(MSG_TAKE_PICTURE);
					}
				}
			});
		}
	}

	private Panel listenedPanel;

	private boolean isTakingPicture;
    
	/**
	 * Synchronized because wait needs this object's monitor. The file name comes from a yyyyMMdd
	 * date generator in the photos directory and stays in the field for the preview, picto and
	 * delete steps. The camera is paused, given the wait, then stopped, and the tap flag is
	 * cleared whether or not the picture was taken.
	 */
	private synchronized boolean takePicture() {

		FilenameGenerator generator = new DateFilenameGenerator(new SimpleDateFormat("yyyyMMdd"), PHOTOS_DIR);
		file = generator.generateFilename(PHOTOS_EXTENSION);
		
		Log.logDebug("picture file: " + file.getAbsolutePath());
		
		boolean pictureTaken = camera.takePicture(file);
		
		Log.logDebug("picture taken: " + pictureTaken);
		
		camera.pause();

		// waits one second before stopping the camera
		try {
			wait(1000);
		}
		catch (InterruptedException ignore) {}
		
		camera.stop();
		
		isTakingPicture = false;

		
		return pictureTaken;
	}
	
	/**
	 * The file name serves as picto name and text, with a white background. The localized photo
	 * tag is created and attached, the picto base is saved, and then the name is prepended to the
	 * first non-empty album.
	 */
	private void createPicto() {

		final String name = file.getName(); 
		final String text = name;
		
		String tag = ((AppPhotoAlbum) getApplication()).getTagPhotos();
		
		PictoBase pictoBase = PictoBase.getInstance();

		pictoBase.createTag(tag);
		
		Picto picto = pictoBase.createPicto(name, name, null, new Color(255, 255, 255), text, null);
		
		pictoBase.pictoAddTag(picto, tag);
		
		pictoBase.save();

		((AppPhotoAlbum) getApplication()).assignPhotoToDefaultAlbum(picto.getName());
	}
	
	/**
	 * Used when the user refuses to save, so the file already written is removed.
	 */
	private void deletePhoto() {

		file.delete();
	}
	
    /**
     * The dialog covers the whole camera panel and previews the saved file; its yes and no buttons
     * feed YES and NO to the machine.
     */
    private void showConfirmation() {
        
        final LanguageBundle lang = getApplication().getContext().getLanguageBundle();
        
        final ConfirmationPanel dialog = new ConfirmationPanel(panel, lang);
        
        dialog.setBackground(panel.getBackground());
        dialog.moveAbove(null);
        dialog.setSize(panel.getSize());
    	
        dialog.setMessage(lang.getString("want_to_save"));
        dialog.setImage(file.getAbsolutePath());
        dialog.setConfirmationListener(new ConfirmationListener() {

			public void onYes() {
				fsm.input(YES);
			}

			public void onNo() {
				fsm.input(NO);
			}
        	
        });
        
        Log.logDebug("ConfirmationPanel bounds=" + dialog.getBounds());
    }
    
    /**
     * Shared by every transition into DONE: the camera is released before the state's message 4 is
     * posted.
     */
    private void finish() {
    	camera.dispose();
    	postMsgToApp(4);
    }
}
