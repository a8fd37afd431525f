/*
 * Records video from the camera that CameraService supplies into numbered files in the video
 * directory, with record and stop buttons under the live camera view. initNewPanel builds the
 * camera panel and button panel, arranges them with VideoRecorderLayout, then creates and runs the
 * camera; a stub camera disables recording, and a click on the view disposes it and posts message
 * 4. startRecording picks the next free file and swaps which button is active. stopRecording stops
 * the camera, adds the video to VideoApplication and, when leaving, opens a ConfirmationState or
 * posts message 4. The fields camera and currentFile carry state between these steps.
 */
package org.selralio.azahar.apps.video;

import java.io.File;
import java.io.FilenameFilter;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.GridCenterLayout;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.camera.Camera;
import org.selralio.azahar.services.camera.CameraService;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class VideoRecorderState extends State implements IDrawable {
    /**
     * Recorded files are named header, number, extension, for example "video 3.avi"; getVideoFile
     * and getNumberVideoFile both rely on this pattern.
     */
    private final static String VIDEOFILE_HEADER = "video ";
    private final static String VIDEOFILE_EXTENSION = ".avi";

    private static final PictoBase PICTOBASE = PictoBase.getInstance();
    private static final Picto RECORD = PICTOBASE.getPicto("grabar sistema");
    private static final Picto STOP = PICTOBASE.getPicto("stop sistema");

    private Camera camera;
    private Panel cameraPanel;
    private Icon start;
    private Icon stop;

    private File currentFile;

    public VideoRecorderState(Application app, Config config) {
        super(app, config);
    }

    @Override
    public boolean isFinal() {
        return true;
    }

    @Override
    public void processMsg(Message msg) {
        // Type 8 stops with exitState false, so the video is added and the state stays open with
        // the camera alive; type 9 reruns the camera and resets the buttons, allowing record only
        // for a real camera; type 15 only disposes the camera.
        switch (msg.getType()) {
            case 8:
                stopRecording(false);
                break;
            case 9:
                camera.run();
                activeButton(start, !(camera instanceof CameraService.StubCamera));
                activeButton(stop, false);
                break;
            case 15:
                camera.dispose();
                break;
            default:
                break;
        }
    }

    @Override
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        cameraPanel = new Panel(panel);
        // Releases the camera when its panel is disposed, however the panel goes away.
        cameraPanel.addDisposeListener(new DisposeListener() {
            @Override
            public void onComponentDisposed(DisposeEvent event) {
                camera.dispose();
            }
        });

        Panel buttonPanel = new Panel(panel);
        buttonPanel.setLayout(new GridCenterLayout(1, 2, 1));

        Point pictoSize = scrConfig.getDefaultIconSize();

        start = createButton(buttonPanel, RECORD, new MouseListener() {
            @Override
            public void onMouseEvent(MouseEvent event) {
                startRecording();
            }
        });
        start.setLayoutData(new GridCenterData(pictoSize.x, pictoSize.y));
        // Buttons start as record enabled and stop disabled; startRecording and stopRecording swap
        // them.
        activeButton(start, true);

        stop = createButton(buttonPanel, STOP, new MouseListener() {
            @Override
            public void onMouseEvent(MouseEvent event) {
                stopRecording(true);
            }
        });
        stop.setLayoutData(new GridCenterData(pictoSize.x, pictoSize.y));
        activeButton(stop, false);

        panel.setLayout(new VideoRecorderLayout(cameraPanel, buttonPanel));
        panel.layout();

        IApplicationContext context = getApplication().getContext();
		CameraService cService = (CameraService) context.getService(CameraService.class.getName());
		camera = cService.createCamera(cameraPanel);
		// A stub camera means no capture is possible, so record stays disabled and tapping the
		// view is the way out.
		if (camera instanceof CameraService.StubCamera) {
			// video capture not available
			activeButton(start, false);
			cameraPanel.addMouseListener(new MouseListener() {
				@Override
				public void onMouseEvent(MouseEvent event) {
					camera.dispose();
					postMsgToApp(4);
				}
			});
		}
        // Runs for both real and stub cameras, after the stub check has set up the buttons and
        // listener.
        camera.run();
    }

    @Override
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        CameraService service = (CameraService) getApplication().getContext().getService(CameraService.class.getName());
        // Each update creates a new camera on the existing camera panel and re-enables the panel,
        // which stopRecording disables when leaving.
        camera = service.createCamera(cameraPanel);
        camera.run();

        panel.setEnabled(true);
    }

    @Override
    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        // Not implemented
    }

    private Icon createButton(Panel parent, Picto picto, MouseListener listener) {
        final Icon button = new Icon(parent, picto);
        button.addMouseListener(listener);
        return button;
    }

    /**
     * Enabled and greyed are always set opposite, so an inactive button both ignores clicks and
     * looks inactive.
     */
    private void activeButton(Icon button, boolean active) {
        button.setEnabled(active);
        button.setGreyed(!active);
    }

    private void startRecording() {
        currentFile = getVideoFile();
        camera.startRecording(currentFile);
        activeButton(start, false);
        activeButton(stop, true);
    }

    private void stopRecording(boolean exitState) {

        camera.stopRecording();
        activeButton(start, true);
        activeButton(stop, false);

        // The video is added at once unless leaving with askToSave set; in that case the file name
        // and picto go into the ConfirmationState config instead.
        boolean createVideo = true;
        if (exitState)
            createVideo = !askToSave();

        if (createVideo)
            ((VideoApplication) getApplication()).addVideo(VideoApplication.DEFAULT_VIDEO_PICTO, currentFile.getName());

        if (exitState) {
            // Disabling the parent blocks further input while leaving; updatePanel turns it back
            // on.
            cameraPanel.getParent().setEnabled(false);
            camera.dispose();

            if (askToSave()) {
                Config config = new Config("state");
                config.setValue("file", currentFile.getName());

                // From number 25 upward the default picto is used; below that the picto name is
                // the file name without its extension, for example "video 7.avi" gives "video 7".
                if (getNumberVideoFile() >= 25) {
                    config.setValue("picto", VideoApplication.DEFAULT_VIDEO_PICTO.getName());
                } else {
                    String currFileName = currentFile.getName();
                    config.setValue("picto", currFileName.substring(0, currFileName.indexOf(VIDEOFILE_EXTENSION)));
                }
                Log.logDebug("se pone el picto " + config.getValue("picto"));

                createNextState(null, ConfirmationState.class, config, false);
            } else {
                postMsgToApp(4);
            }
        }

        // Cleared after every stop, so the next recording gets a fresh file from getVideoFile.
        currentFile = null;
    }

    private File getVideoFile() {
        File dir = new File(Utils.DIR_VIDEO);

        // Only names shaped like recorded videos are listed.
        String[] fnames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(VIDEOFILE_HEADER) && name.endsWith(VIDEOFILE_EXTENSION)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // next index is one past the highest numeric index already in use
        int index = 1;
        // File.list returns null when the directory is missing or unreadable; then index stays 1
        // and the first file is "video 1.avi".
        if (fnames != null) {
            for (int i = 0; i < fnames.length; i++) {
                String name = fnames[i];
                // Takes the text between header and extension, and the parse skips names whose
                // middle is not a number. With "video 2.avi", "video 10.avi" and "video x.avi"
                // present, index becomes 11.
                String number = name.substring(VIDEOFILE_HEADER.length(), name.length() - VIDEOFILE_EXTENSION.length());
                try {
                    index = Math.max(index, Integer.parseInt(number) + 1);
                } catch (NumberFormatException e) {
                    // not a numbered video file
                }
            }
        }

        return new File(dir, VIDEOFILE_HEADER + index + VIDEOFILE_EXTENSION);
    }

    private boolean askToSave() {
        return getConfig().getBoolValue("askToSave");
    }

    /**
     * Puts the button panel at its natural height along the bottom and gives the camera panel all
     * the space above it.
     */
    private static class VideoRecorderLayout implements Layout {
        private final Panel cameraPanel;
        private final Panel buttonPanel;

        public VideoRecorderLayout(Panel videoPanel, Panel buttonPanel) {
            this.cameraPanel = videoPanel;
            this.buttonPanel = buttonPanel;
        }

        @Override
        public Point computeSize(Panel panel, int widthHint, int heightHint) {
            // Size comes from the button panel, and any given hint overrides the matching
            // dimension.
            Point size = layout(panel, false, widthHint, heightHint);
            if (widthHint >= 0) size.x = widthHint;
            if (heightHint >= 0) size.y = heightHint;
            return size;
        }

        @Override
        public void layout(Panel panel) {
            Point size = panel.getSize();
            layout(panel, true, size.x, size.y);
        }

        private Point layout(Panel panel, boolean move, int widthHint, int heightHint) {
            // Buttons are measured at the full width with a free height, so only their height
            // limits the camera area.
            Point buttonPanelSize = buttonPanel.computeSize(widthHint, -1);
            Point size = new Point(widthHint, heightHint);

            if (size.x < 0) size.x = buttonPanelSize.x;
            if (size.y < 0) size.y = buttonPanelSize.y;

            if (move) {
                // For a 800x600 panel with buttons 80 high, the camera gets 0..520 and the buttons
                // start at y 520 with height 80.
                int videoPanelHeight = size.y - buttonPanelSize.y;
                cameraPanel.setBounds(0, 0, size.x, videoPanelHeight);
                buttonPanel.setBounds(0, size.y - buttonPanelSize.y, size.x, buttonPanelSize.y);
            }

            return size;
        }
    }

    private int getNumberVideoFile() {
        String currFileName = currentFile.getName();
        Log.logDebug("getNumberVideoFile " + currFileName);

        // Reads the number between the first space and the extension: "video 12.avi" gives 12.
        int start = currFileName.indexOf(" ");
        int end = currFileName.indexOf(VIDEOFILE_EXTENSION);
        return Integer.valueOf(currFileName.substring(start + 1, end));
    }
}
