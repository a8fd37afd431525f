/*
 * Builds the manager's global options dialog and saves what the user picks into two models. It
 * shows groups for navigation, text and image, events, configuration import and export, main menu
 * color, frame color, and a yes/no radio choice. Button and swatch events come back to this class
 * through widgetSelected and mouseUp, which hand them to one handler per control. The two SWT
 * colors shown in the swatches are held in fields and are replaced on every pick. Save copies
 * those colors and the radio state into mainModel and screenModel, then persists both. Import
 * checks a version entry in the chosen zip, then runs deletion, extraction and progress work on
 * background threads behind a wait dialog.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.selralio.azahar.Framework;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.model.ScreenManagerModel;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.tutor.zip.Zip;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Registers itself as the selection listener for every button it creates and as the mouse listener
 * for the two color swatches, then picks the handler by comparing e.widget with its own fields.
 */
public class DialogManagerOptions extends TutorDialog
								  implements SelectionListener , MouseListener {
	private static final String HELP_MANAGER_PREFIX = "help_manager_";
	private static final String HELP_MANAGER_MAIN_MENU = HELP_MANAGER_PREFIX + "main_menu";
	private static final String HELP_MANAGER_CONFIGURATION = HELP_MANAGER_PREFIX + "configuration";
	private static final String HELP_MANAGER_FRAME_COLOR = HELP_MANAGER_PREFIX + "frame_color";
	/**
	 * Directories that deleteOldFolders empties before an imported zip is extracted over them.
	 */
	private static final String[] IMPORT_DIRS = { Utils.DIR_APPS, Utils.DIR_AUDIO,
										          Utils.DIR_CACHE , Utils.DIR_CONFIG,
										          Utils.DIR_ICONS , Utils.DIR_MUSIC ,
										          Utils.DIR_VIDEO };
	private static final String HELP_MANAGER_EVENTS = HELP_MANAGER_PREFIX + "events";
	private static final String HELP_MANAGER_NAVEGATION = HELP_MANAGER_PREFIX + "navegation";
	private static final String HELP_MANAGER_TEXT_IMAGE = HELP_MANAGER_PREFIX + "text_image";
	private static final String HELP_MANAGER_TEACCH_HAND = HELP_MANAGER_PREFIX + "teacch_hand";
	
	/**
	 * Supplies the starting main menu color and receives the new one when Save is pressed.
	 */
	private MainMenuModel mainModel;
	
	private Composite colorComp;
	private Composite colorFrameComp;
	/**
	 * Only the "yes" radio is kept in a field, because Save reads its selection alone, and an
	 * unselected "yes" means "no".
	 */
	private Button useTeacchHandYesBtn;

	private Button btnSave;
	private Button btnCancel;

	private Button btnImport;
	private Button btnExport;
	private Button btnEvents;
	private Button btnNavigation;
	private Button btnTextImage;

	/*Keep the shown data on the model*/
	private ScreenManagerModel screenModel;

	/**
	 * SWT colors owned by this dialog. Each is disposed before it is replaced and again in
	 * onDialogClosed, so at most one live resource sits behind each swatch.
	 */
	private Color colorFrame;
	private Color color;

	/**
	 * Package-private, so the dialog is built from within this package, and the window title comes
	 * from the language bundle.
	 */
	DialogManagerOptions(Shell parent, LanguageBundle lang, MainMenuModel mainMenuModel) {
		super(parent, lang);
		mainModel = mainMenuModel;
		setText(lang.getString("label_button_manager_global_opts"));
	}

	/**
	 * The option builders read screenModel, so it has to be assigned before createOptions runs.
	 * This method assigns it before delegating to the superclass.
	 */
	protected boolean onDialogCreate() {
		/*Take a model to work with*/
		screenModel = new ScreenManagerModel();
		return super.onDialogCreate();
	}

	/**
	 * Stacks the seven groups top to bottom in one column. The createGridData call after each
	 * builder replaces the layout data that the builder set on its own group.
	 */
	protected void createOptions(Composite panel) {

		panel.setLayout(createGridLayout(1, false));

		Composite navegationComposite = navegationOption(panel);
		navegationComposite.setLayoutData(createGridData());

		Composite textComposite = textOption(panel);
		textComposite.setLayoutData(createGridData());

		Composite notificationsComposite = eventsOption(panel);
		notificationsComposite.setLayoutData(createGridData());

		Composite configurationComposite = configurationOption(panel);
		configurationComposite.setLayoutData(createGridData());

		Composite mainMenuComposite = mainMenuColor(panel);
		mainMenuComposite.setLayoutData(createGridData());

		Composite mainColorFrameComposite = mainFrameColor(panel);
		mainColorFrameComposite.setLayoutData(createGridData());

		Composite chooseHandComposite = useTeachhHandComposite(panel);
		chooseHandComposite.setLayoutData(createGridData());

	}

	protected void createButtons() {
		btnSave = addButton(lang.getString("label_button_save"), this);
		btnCancel = addButton(lang.getString("label_button_cancel"), this);
	}

	/**
	 * Converts the SWT colors currently shown back to model colors. It saves mainModel first, then
	 * screenModel, then closes the dialog with a null result.
	 */
	private void onSaveButtonClick() {
		mainModel.setMainMenuColor(SWTUtilities.createColor(color));
		mainModel.save();

		screenModel.setFrameColor(SWTUtilities.createColor(colorFrame));
		screenModel.setUseTeacchHand(useTeacchHandYesBtn.getSelection());
		screenModel.save();
		closeDialog(null);
	}

	/**
	 * Writes nothing to either model, so colors and the radio state chosen in this dialog are
	 * dropped.
	 */
	private void onCancelButtonClick() {
		closeDialog(null);
	}

	/**
	 * Sends default selection down the same path as a normal click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Import, export, events, navigation and text-image buttons reach this method only through the
	 * listeners added in the group builders. Save and Cancel reach it through addButton.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == btnSave) {
			onSaveButtonClick();
		} else if (e.widget == btnCancel) {
			onCancelButtonClick();
		} else if (e.widget == btnImport) {
			onImportButtonClick();
		} else if (e.widget == btnExport) {
			onExportButtonClick();
		} else if (e.widget == btnEvents) {
			onEventsButtonClick();
		} else if (e.widget == btnNavigation) {
			onNavigationButtonClick();
		} else if (e.widget == btnTextImage) {
			onTextImageButtonClick();
		}
	}

	/**
	 * The color picker opens on mouse release, which is why mouseDown and mouseDoubleClick are
	 * left empty.
	 */
	public void mouseUp(MouseEvent e) {
		if (e.widget == colorComp) {
			onColorCompositeClick();
		} else if (e.widget == colorFrameComp) {
			onColorFrameCompositeClick();
		}
	}

	/**
	 * Frees the two colors created in this dialog when it closes. Widgets that still use them as
	 * backgrounds are not touched.
	 */
	protected void onDialogClosed() {
		SWTUtilities.disposeResource(color);
		SWTUtilities.disposeResource(colorFrame);
	}

	/**
	 * Fills the width, aligns to the bottom, and takes extra horizontal space but no extra
	 * vertical space.
	 */
	private GridData createGridData() {
		return new GridData(SWT.FILL, SWT.BOTTOM, true, false);
	}

	/**
	 * Opens a modal ColorDialog seeded with the current color. If the user cancels, open returns
	 * null and the unchanged current color is returned, so a cancelled pick keeps the old swatch.
	 */
	private org.selralio.azahar.core.ui.Color onCompositeMouseDown(Shell shell, org.selralio.azahar.core.ui.Color current) {
		ColorDialog dialog = new ColorDialog(shell, SWT.NONE);
		if (current != null) {
			dialog.setRGB(new RGB(current.r, current.g, current.b));
		} else {
			dialog.setRGB(null);
		}
		RGB rgb = dialog.open();
		if (rgb != null) {
			current = new org.selralio.azahar.core.ui.Color(rgb.red, rgb.green, rgb.blue);
		}
		// When current came in null and the picker was cancelled, null is returned.
		return current;
	}

	/**
	 * Reads the stored main menu color, creates the matching SWT color, and paints it into a
	 * fixed-size bordered swatch that listens for clicks.
	 */
	private Composite mainMenuColor(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, true));
		group.setText(lang.getString("label_group_mainmenu"));
		HelpIconStuff.associateHelpToControl(group, lang.getString(HELP_MANAGER_MAIN_MENU));

		Label label = new Label(group, SWT.NONE);
		label.setText(lang.getString("label_bgcolor"));

		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gd);

		colorComp = new Composite(group, SWT.BORDER);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = SWTUtilities.COLOR_BOX_SIZE;
		gd.heightHint = SWTUtilities.COLOR_BOX_SIZE;

		org.selralio.azahar.core.ui.Color bgColorMain = mainModel.getMainMenuColor();
		// Releases any color left from an earlier build before the field is overwritten.
		SWTUtilities.disposeResource(color);
		color = SWTUtilities.createColor(bgColorMain);

		colorComp.setBackground(color);
		colorComp.setLayoutData(gd);
		colorComp.addMouseListener(this);

		return group;
	}

	private void onColorCompositeClick() {
		// The picker is seeded from the color currently shown in this dialog.
		org.selralio.azahar.core.ui.Color bgColorMain = SWTUtilities.createColor(color);
		org.selralio.azahar.core.ui.Color bgColor = onCompositeMouseDown(getShell(), bgColorMain);
		// The old resource is disposed before the field takes the new one. The swatch is then
		// repainted with the new color, so it never keeps a disposed color.
		SWTUtilities.disposeResource(color);
		color = SWTUtilities.createColor(bgColor);
		colorComp.setBackground(color);
	}

	/**
	 * Same layout as mainMenuColor, but the color is read from screenModel and lands in colorFrame
	 * and colorFrameComp.
	 */
	private Composite mainFrameColor(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, true));
		group.setText(lang.getString("label_group_frame_color"));
		HelpIconStuff.associateHelpToControl(group, lang.getString(HELP_MANAGER_FRAME_COLOR));

		Label label = new Label(group, SWT.NONE);
		label.setText(lang.getString("label_bgcolor"));

		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gd);

		colorFrameComp = new Composite(group, SWT.BORDER);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = SWTUtilities.COLOR_BOX_SIZE;
		gd.heightHint = SWTUtilities.COLOR_BOX_SIZE;

		// Works only because onDialogCreate has already created screenModel.
		org.selralio.azahar.core.ui.Color bgColorFrame = screenModel.getFrameColor();
		SWTUtilities.disposeResource(colorFrame);
		colorFrame = SWTUtilities.createColor(bgColorFrame);

		colorFrameComp.setBackground(colorFrame);
		colorFrameComp.setLayoutData(gd);
		colorFrameComp.addMouseListener(this);

		return group;
	}

	private void onColorFrameCompositeClick() {
		// The picker is seeded from the frame color currently shown in this dialog.
		org.selralio.azahar.core.ui.Color bgColorFrame = SWTUtilities.createColor(colorFrame);
		org.selralio.azahar.core.ui.Color bgColor = onCompositeMouseDown(getShell(), bgColorFrame);
		SWTUtilities.disposeResource(colorFrame);
		colorFrame = SWTUtilities.createColor(bgColor);
		colorFrameComp.setBackground(colorFrame);
	}

	/**
	 * Two push buttons side by side, one to import a configuration zip and one to export it.
	 */
	private Composite configurationOption(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, true));
		group.setText(lang.getString("label_group_configuration"));
		HelpIconStuff.associateHelpToControl(group, lang.getString(HELP_MANAGER_CONFIGURATION));

		btnImport = new Button(group, SWT.PUSH);
		btnImport.setText(lang.getString("label_button_import"));

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		btnImport.setLayoutData(gd);
		btnImport.addSelectionListener(this);


		btnExport = new Button(group, SWT.PUSH);
		btnExport.setText(lang.getString("label_button_export"));

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		btnExport.setLayoutData(gd);
		btnExport.addSelectionListener(this);

		return group;
	}

	/**
	 * Asks for a zip file, checks its version entry against the running framework version, and
	 * stops with an error box if they differ. Otherwise it starts three daemon threads: one
	 * deletes the old folders and then releases the Zip, one runs the Zip, and one runs Scale. It
	 * then opens the wait dialog and finally closes the parent shell.
	 */
	private void onImportButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		FileChooserDialog importDialog = factory.createFileDialog(getShell(), true, false, new String[] { "zip" });
		importDialog.setText(lang.getString("title_select_file"));
		String[] files = (String[])importDialog.open();
		String[] paths = importDialog.getPaths();
		Log.logDebug(new StringBuffer("files ")
							.append(files).append(" paths ")
							.append(paths).toString());

		// A null file list ends the method with nothing changed. Otherwise only the first selected
		// file and path are used.
		if (files != null) {
			// The delete thread releases the Zip's extraction once the old folders are gone.
			final File f = new File(paths[0], files[0]);
			final WaitDialog waitDialog = new WaitDialog(getShell(), lang.getString("message_import"));
			Scale scale = new Scale(true,waitDialog);
			final Zip zipped = new Zip(f, false, waitDialog);

			// The progress total adds up the files under the icons directory, the zip's entries,
			// and the count from numOldFileFolders. For example, 40 icon files, 120 zip entries
			// and 200 old files give 360.
			int tam= numOldFile(new File(Utils.DIR_ICONS))+zipped.getNumFilesToUnzip(f.getAbsolutePath())+this.numOldFileFolders();
			waitDialog.setProgressValue(tam);
			String currentVersion=Framework.getInstance().getAzaharVersion();
			String version = null;
			// A failed read is only logged. version stays null, and a String never equals null, so
			// the check below treats that case as a version mismatch.
			try{
				InputStream is= zipped.openEntry("version");
				BufferedReader br=new BufferedReader(new InputStreamReader(is));
				try {
					version= br.readLine();
				} finally {
					br.close();
				}
			} catch (IOException ex){
				Log.logError(ex.getMessage());
			}

			if (!currentVersion.equals(version)){
				Log.logDebug("version no actual");
				String title=lang.getString("title_error");
				String msg=lang.getString("message_error_wrong_configuration_version");

				SWTMessageBox mb = new SWTMessageBox(getShell(), SWT.ICON_ERROR, lang);
				mb.setTitle(title);
				mb.setMessage(msg);
				mb.open();
				return;
			}

			// deleteOldFolders calls zipped.release() once the old directories are gone. The Zip
			// runs on its own thread, started right after this one.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					deleteOldFolders(zipped,waitDialog);
				}
			});

			thread.setDaemon(true);
			thread.start();

			thread = new Thread(zipped);
			thread.setDaemon(true);
			thread.start();

			thread = new Thread(scale);
			thread.setDaemon(true);
			thread.start();

			// The restart notice and closing the parent shell come after waitDialog.open()
			// returns.
			waitDialog.open();

			SWTMessageBox mb = new SWTMessageBox(getShell(), SWT.ICON_ERROR, lang);
			mb.setTitle(lang.getString("message_warning"));
			mb.setMessage(lang.getString("message_reboot_tutor"));
			mb.open();

			this.getParent().close();

		}
	}

	/**
	 * Asks for a zip target, then runs a Zip built with the flag set to true, where import passes
	 * false. The total it reports for files to zip sets the progress range, and the work runs on
	 * one daemon thread behind the wait dialog.
	 */
	private void onExportButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		FileChooserDialog importDialog = factory.createFileDialog(getShell(), false, false, new String[] { "zip" });
		importDialog.setText(lang.getString("title_select_folder"));
		String[] files = (String[])importDialog.open();
		String[] paths = importDialog.getPaths();
		Log.logDebug(new StringBuffer("files ")
							.append(files).append(" paths ")
							.append(paths).toString());

		if (files != null) {
			final File f = new File(paths[0], files[0]);
			final WaitDialog waitDialog = new WaitDialog(getShell(), lang.getString("message_export"));
			final Zip zipped = new Zip(f, true, waitDialog);
			waitDialog.setProgressValue(zipped.getNumFilesToZip());
			Thread threadZip = new Thread(zipped);
			threadZip.setDaemon(true);
			threadZip.start();
			waitDialog.open();
		}
	}


	/**
	 * One centered button that opens the events dialog. The navigation and text-image builders
	 * below use the same pattern.
	 */
	private Composite eventsOption(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1, true));
		group.setText(lang.getString("label_group_notifications"));
		HelpIconStuff.associateHelpToControl(group,lang.getString(HELP_MANAGER_EVENTS));

		this.btnEvents = new Button(group, SWT.PUSH);
		btnEvents.setText(lang.getString("label_button_notifications"));

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		btnEvents.setLayoutData(gd);
		btnEvents.addSelectionListener(this);

		return group;
	}

	private void onEventsButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		EventsDialog dialog = factory.createEventsDialog(getShell());
		dialog.open();
	}

	private Composite navegationOption(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1, true));
		group.setText(lang.getString("label_group_options_navegation"));
		HelpIconStuff.associateHelpToControl(group,lang.getString(HELP_MANAGER_NAVEGATION));

		this.btnNavigation = new Button(group, SWT.PUSH);
		btnNavigation.setText(lang.getString("label_button_navegation"));

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		btnNavigation.setLayoutData(gd);
		btnNavigation.addSelectionListener(this);

		return group;
	}

	/**
	 * Hands over this dialog's own screenModel instance, so the Save button here persists the same
	 * object that dialog is given.
	 */
	private void onNavigationButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		NavegationDialog dialog = factory.createNavegationDialog(getShell(),screenModel);
		dialog.open();
	}

	private Composite textOption(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
								GridData.FILL_VERTICAL |
								GridData.GRAB_HORIZONTAL |
								GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(1, true));
		group.setText(lang.getString("label_group_options_text_image"));
		HelpIconStuff.associateHelpToControl(group,lang.getString(HELP_MANAGER_TEXT_IMAGE));

		this.btnTextImage = new Button(group, SWT.PUSH);
		btnTextImage.setText(lang.getString("label_button_text_image"));

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		btnTextImage.setLayoutData(gd);
		btnTextImage.addSelectionListener(this);

		return group;
	}

	/**
	 * Also shares screenModel, in the same way as the navigation dialog.
	 */
	private void onTextImageButtonClick() {
		DialogFactory factory = tutorView().dialogFactory(lang);
		TextImageDialog dialog = factory.createTextImageDialog(getShell(), screenModel);
		dialog.open();
	}

	/**
	 * Both radio buttons sit in the same group, so SWT lets only one be selected at a time.
	 */
	private Composite useTeachhHandComposite(Composite parent){
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL |
				GridData.FILL_VERTICAL |
				GridData.GRAB_HORIZONTAL |
				GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, true));
		group.setText(lang.getString("label_group_options_teacch_hand"));
		HelpIconStuff.associateHelpToControl(group,lang.getString(HELP_MANAGER_TEACCH_HAND));

		useTeacchHandYesBtn = new Button(group, SWT.RADIO);
		useTeacchHandYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		useTeacchHandYesBtn.setLayoutData(gd);

		Button useTeacchHandNoBtn = new Button(group, SWT.RADIO);
		useTeacchHandNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		useTeacchHandNoBtn.setLayoutData(gd);

		// Exactly one of the two radios starts selected, matching the stored flag.
		if (screenModel.getUseTeacchHand()) {
			useTeacchHandYesBtn.setSelection(true);
		}
		else {
			useTeacchHandNoBtn.setSelection(true);
		}

		return group;
	}

	/**
	 * Deletes every existing import directory and skips paths that are not directories. It then
	 * releases the extraction of zipped.
	 */
	private void deleteOldFolders(Zip zipped,WaitDialog waitDialog) {
		// Runs on the delete thread started by onImportButtonClick, not on the UI thread.
		for (int i=0; i<IMPORT_DIRS.length; i++) {
			File file = new File(IMPORT_DIRS[i]);
			if (file.isDirectory()) {
				Files.deletes(file,waitDialog);
			}
		}
		 /*Libero el objeto para seguir almacenando más datos*/
		zipped.release();
	}

	/**
	 * Starts at 6, one per listed name. Each name that is an existing directory is swapped for its
	 * recursive file count, while a missing one still counts 1. For example, if two names are
	 * missing and the other four hold 10 files in total, the result is 2 + 10 = 12.
	 */
	private int numOldFileFolders(){
		String[] files={ Utils.DIR_APPS, Utils.DIR_AUDIO,
				         Utils.DIR_CACHE,Utils.DIR_CONFIG,
				         Utils.DIR_ICONS,Utils.DIR_MUSIC};
		int tamFiles=files.length;

		int numOld=tamFiles;

		for (int i=0; i<tamFiles; i++) {
			File fileToDelete=new File(files[i]);
			if (fileToDelete.isDirectory()){

				numOld--;
				numOld+=numOldFile(fileToDelete);
			}
		}
		return numOld;
	}

	/**
	 * Counts the plain files under folder at any depth. Each subdirectory is swapped for its own
	 * count, so an empty subfolder adds 0. For example, a folder with 3 files and one subfolder
	 * holding 2 files gives 4 - 1 + 2 = 5.
	 */
	private int numOldFile(File folder){
		 File[] folderCache=folder.listFiles();
		 // listFiles returns null when folder is not a readable directory. That case counts as no
		 // files.
		 if (folderCache == null) {
			 return 0;
		 }
		 int tamFolder=folderCache.length;
		 int num=tamFolder;
		 for (int i=0; i<tamFolder; i++) {
			 if (folderCache[i].isDirectory()){
				 num--;
				 num+=numOldFile(folderCache[i]);
			 }
		}
		return num;
	}

	/**
	 * Required by MouseListener. Only mouseUp does any work.
	 */
	public void mouseDoubleClick(MouseEvent e) {}

	public void mouseDown(MouseEvent e) {}

}
