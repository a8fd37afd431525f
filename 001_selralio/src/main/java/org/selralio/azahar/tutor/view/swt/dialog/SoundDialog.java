/*
 * Shows a list of the sound files in either the audio or the music directory and lets the user
 * import more of them. The flag set by setIsAudio picks the directory and title in onDialogCreate,
 * and createList then reads that directory, so setIsAudio has to be called before the dialog is
 * created. The New button copies each chosen mp3 or wav file into that directory and appends its
 * name to the list; Close ends the dialog with a null result.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.io.IOException;

import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class SoundDialog extends TutorDialog implements SelectionListener {

	private Button closeButton;
	private Button newButton;
	private List listbox;
	private String directory;
	private boolean isAudioDir;

	/**
	 * Constructs a new instance of a <code>SoundDialog</code>.
	 * 
	 * @param parent
	 *            The parent <code>Shell</code>.
	 * @param lang
	 *            The language bundle displayed by this dialog.
	 */
	SoundDialog(Shell parent, LanguageBundle lang) {
		super(parent, lang);
	}

	/**
	 * With isAudioDir left false, the music directory and title are used.
	 */
	protected boolean onDialogCreate() {
		if (isAudioDir) {
			setText(lang.getString("label_button_sounds"));
			directory = Utils.DIR_AUDIO;
		} else {
			setText(lang.getString("title_music"));
			directory = Utils.DIR_MUSIC;
		}
		return super.onDialogCreate();
	}

	public void setIsAudio(boolean value) {
		isAudioDir = value;
	}

	protected void createOptions(Composite panel) {
		panel.setLayout(createGridLayout(1, true));
		createList(panel);
	}

	protected void createButtons() {
		newButton = addButton(lang.getString("label_button_new"), this);
		closeButton = addButton(lang.getString("label_button_close"), this);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == newButton) {
			onNewButtonClick();
		} else if (e.widget == closeButton) {
			closeDialog(null);
		}
	}

	/**
	 * Default selection runs the same handler as a plain click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * filesName and paths are parallel arrays from the chooser: paths[i] is the folder holding
	 * filesName[i]. Each file is handled on its own, so one rejected or failed file shows its own
	 * error box and the loop goes on with the next.
	 */
	private void onNewButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		FileChooserDialog importDialog = factory.createFileDialog(
				getShell(), true, false,
				Files.FILE_EXTENSIONS_AUDIO);
		importDialog.setText(lang.getString("title_select_file"));
		String[] filesName = (String[]) importDialog.open();
		String[] paths = importDialog.getPaths();

		Log.logDebug("files " + filesName + " paths " + paths);

		if (filesName == null) {
			return;
		}

		int tamAdded = filesName.length;
		File src = null;
		boolean copyFailed = false;

		for (int i = 0; i < tamAdded; ++i) {
			String ext = Strings.getFileExtension(filesName[i]);

			// Only an extension equal to exactly "mp3" or "wav" is accepted; any other file gets
			// an error box and is neither copied nor listed.
			if ("mp3".equals(ext) || "wav".equals(ext)) {
				// select file

				src = new File(paths[i], filesName[i]);
				File dest = new File(directory + filesName[i]);

				// compareTo compares the two abstract path names, so a file picked from the target
				// directory itself is listed without being copied.
				if (src.compareTo(dest) != 0) { // only copy file if not the
												// same

					try {
						WaitDialog waitDialog = new WaitDialog(getShell(), 
								lang.getString("message_copying"));
						Files.copyFile(src, dest, waitDialog);

					} catch (IOException io) {
						Log.logThrowable(io);
						copyFailed = true;
						SWTMessageBox errBox = new SWTMessageBox(getShell(),
								SWT.ICON_ERROR, lang);
						errBox.setTitle(lang.getString("message_error"));
						errBox.setMessage(lang.getStringWithParam("message_error_copying_file",
								dest.getAbsolutePath()));
						errBox.open();
						// Skipping here leaves the failed file out of the list, and copyFailed
						// later suppresses the final message.
						continue;
					}
				}
				// A name already in the list is added again.
				listbox.add(filesName[i]);

			} else {
				// message
				SWTMessageBox mb = new SWTMessageBox(getShell(),
						SWT.ICON_ERROR, lang);
				mb.setTitle(lang.getString("message_error"));
				mb.setMessage(lang.getString("message_error_audio"));
				mb.open();
			}
		}

		if (copyFailed) {
			return;
		}
		// Shown once after the loop unless a copy failed.
		SWTMessageBox mb = new SWTMessageBox(getShell(),
				SWT.ICON_ERROR, lang);
		mb.setMessage(lang.getString("message_saved"));
		mb.open();
	}

	private void createList(Composite parent) {
		listbox = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2,
				1);
		gd.widthHint = SWTUtilities.TEXT_WIDTH * 2;
		gd.heightHint = SWTUtilities.TEXT_WIDTH;
		listbox.setLayoutData(gd);

		// Only names accepted by the sound filter are shown, in the order File.list returns them,
		// which need not be sorted.
		File dirAudio = new File(directory);
		String[] audioDef = dirAudio.list(Files.soundNameFilter());

		int tamAudio = audioDef.length;

		for (int i = 0; i < tamAudio; ++i) {
			listbox.add(audioDef[i]);
		}
	}
}
