/*
 * Shows a yes/no dialog asking whether to keep the video file named in this state's config. Yes
 * clears deleteFile, so exit registers the video with VideoApplication.addVideo; No leaves it set,
 * so exit deletes the file from Utils.DIR_VIDEO. Both answers then post message 4 to the
 * application. A message of type 15 also deletes the file while deleteFile is still true, so
 * closing without a Yes removes it.
 */
package org.selralio.azahar.apps.video;

import java.io.File;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.ConfirmationListener;
import org.selralio.azahar.core.ui.component.ConfirmationPanel;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;

public class ConfirmationState extends State implements IDrawable {
	
	private String filename;
	private Picto videoPicto;
	/**
	 * Starts true so every path except the Yes answer ends with the file removed; only onYes sets
	 * it to false.
	 */
	private volatile boolean deleteFile = true;
	
	public ConfirmationState(Application app, Config config) {
		super(app, config);
		// A name relative to Utils.DIR_VIDEO, used both to delete the file and to register it with
		// addVideo.
		filename = config.getValue(VideoApplication.ATT_FILE);
		videoPicto = PictoBase.getInstance().getPicto(config.getValue("picto"));
	}
	
	public void processMsg(Message msg) {
		switch (msg.getType()) {
			case 15:
				if (deleteFile) {
					deleteFile();
				}
				break;
			default:
				break;
		}
	}

	public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
		LanguageBundle lang = getApplication().getContext().getLanguageBundle();
		ConfirmationPanel dialog = new ConfirmationPanel(panel, lang);
		dialog.setBackground(panel.getBackground());
		dialog.setSize(panel.getSize());
		dialog.setMessage(lang.getString("want_to_save"));
		
		dialog.setConfirmationListener(new ConfirmationListener() {
				public void onYes() {
					// Cleared before exit so exit takes the add branch, and a later type-15
					// message leaves the kept file alone.
					deleteFile = false;
					exit();
				}
				
				public void onNo() {
					exit();
				}
			});
	}

	public void updatePanel(Panel panel, ScreenConfiguration scrCOnfig) {
		// Do nothing
	}

	public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
		// Do nothing
	}
	
	private void exit() {
		if (deleteFile) {
			deleteFile();
		} else {
			((VideoApplication)getApplication()).addVideo(videoPicto, filename);
		}
		postMsgToApp(4);
	}
	
	private void deleteFile() {
		File videoDir = new File(Utils.DIR_VIDEO);
		File file = new File(videoDir, filename);
		// A missing file does nothing, so a second delete (exit on No followed by a type-15
		// message) finds nothing to remove.
		if (file.exists()) {
			file.delete();
		}
	}
}
