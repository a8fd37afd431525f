/*
 * Builds a scrollable panel of three labelled groups, for images, sounds and tags, each with a
 * help text attached, and turns button clicks into dialogs obtained from the tutor view's dialog
 * factory. The constructor wraps the content composite in a ScrollPanel, which getData hands to
 * the caller as the control to embed. The "new" images action copies the chosen files into the
 * icon directory and creates one picto per file, tagged with nameApp. It then scales the copies on
 * a daemon thread while a WaitDialog is open. When exactly one picto was created, it opens that
 * picto for editing and undoes the import if the editor returns null.
 */
package org.selralio.azahar.tutor.view.swt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.AbstractGalleryView;
import org.selralio.azahar.tutor.view.swt.dialog.DialogCheck;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.EditPictoDialog2;
import org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.selralio.azahar.tutor.view.swt.dialog.SoundDialog;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SWTGalleryPanel extends AbstractGalleryView {
	
	private final SWTTutorView tutorView;
	
	private final LanguageBundle lang;
	
	private Composite panel;
	private ScrollPanel scrollPanel;
	
	private String nameApp;
		
	SWTGalleryPanel(final SWTTutorView tutorView, final Composite parent,
			final LanguageBundle lang, String nameApp) {
		super();
		
		this.tutorView = tutorView;
		this.lang = lang;
		this.nameApp = nameApp;
		
		// The scroll panel is created on the caller's parent first so the content composite can be
		// built as its child and then registered as its content.
		this.scrollPanel = new ScrollPanel(parent);

		this.panel = this.createPanel(this.scrollPanel);
		this.scrollPanel.setContent(this.panel);
	}
	
	public void setEnabled(boolean enabled) {
		SWTUtilities.setEnabled(this.panel, enabled);
	}

	public boolean isEnabled() {
		return this.panel.isEnabled();
	}

	/**
	 * Returns the outer scroll panel, not the inner composite, since the scroll panel is the
	 * widget attached to the caller's parent.
	 */
	public Object getData() {
		return this.scrollPanel;
	}

	/**
	 * Does nothing: this panel shows only buttons and keeps no picto data to reload.
	 */
	public void refresh() {
	}

	private Composite createPanel(Composite parent) {
		Composite cm;
		Group m_group;
		
		GridLayout layout;
		GridData data;
		cm = new Composite(parent, 0);
		// One column, so the images, sounds and tags groups stack vertically in that order.
		layout = new GridLayout(1, true);
		cm.setLayout(layout);
		
		// Group images
		m_group = new Group(cm, 0);
		m_group.setText(this.lang.getString("label_button_images") + "  ");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		
		m_group.setLayoutData(data);
		// Two equal columns place the view and new buttons side by side.
		layout = new GridLayout(2, true);
		m_group.setLayout(layout);
		String helpString = this.lang.getString("help_label_button_images");
		HelpIconStuff.associateHelpToControl(m_group, helpString);
		
		Button imagesBtnView = new Button(m_group, SWT.PUSH);
		imagesBtnView.setText(this.lang.getString("label_button_view"));
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			
		imagesBtnView.setLayoutData(data);
		imagesBtnView.addSelectionListener(new ButtonSelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SWTGalleryPanel.this.imagesBtnViewPressed();
			}
		});

		Button imagesNewBtn = new Button(m_group, SWT.PUSH);
		imagesNewBtn.setText(this.lang.getString("label_button_new"));
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		imagesNewBtn.setLayoutData(data);
		imagesNewBtn.addSelectionListener(new ButtonSelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SWTGalleryPanel.this.imagesBtnNewPressed();
			}
		});

		// Group sounds
		m_group = new Group(cm, 0);
		m_group.setText(this.lang.getString("label_button_sounds") + "  ");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		m_group.setLayoutData(data);
		layout = new GridLayout(1, true);
		m_group.setLayout(layout);
		helpString = this.lang.getString("help_label_button_sounds");
		HelpIconStuff.associateHelpToControl(m_group, helpString);
		
		Button soundButton = new Button(m_group,SWT.PUSH);
		soundButton.setText(this.lang.getString("label_button_sounds"));
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		soundButton.setLayoutData(data);
		soundButton.addSelectionListener(new ButtonSelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SWTGalleryPanel.this.soundsButtonPressed();
			}
		});		

		// Group tags

		m_group = new Group(cm, SWT.V_SCROLL);
		m_group.setText(this.lang.getString("label_button_tags") + "  ");
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		m_group.setLayoutData(data);
		layout = new GridLayout();
		m_group.setLayout(layout);		
		helpString = this.lang.getString("help_label_button_tags");
		HelpIconStuff.associateHelpToControl(m_group, helpString);
		
		Button tagButton = new Button(m_group, SWT.PUSH);
		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		tagButton.setLayoutData(data);
		tagButton.setText(this.lang.getString("label_button_tags"));
		tagButton.addSelectionListener(new ButtonSelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SWTGalleryPanel.this.tagsButtonPressed();
				
			}
		});		
				
		cm.layout();
		return cm;
	}
	
	/**
	 * Lets the user pick images and adds each copy to the picto base with a white colour, using
	 * the copied file name as its name, text and image, and nameApp as its tag; afterwards it
	 * opens the editor on a single new picto.
	 */
	void imagesBtnNewPressed() {
		Shell shell = this.panel.getShell();

		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		FileChooserDialog importDialog = factory.createFileDialog(shell, true, false,
				Files.FILE_EXTENSIONS_IMAGE, Utils.DIR_ICONS);

		importDialog.setText(this.lang.getString("title_select_file"));
		String[] fileNames = (String[]) importDialog.open();
		String[] paths = importDialog.getPaths();

		Log.logDebug("files " + fileNames + " paths " + paths);
		// A cancelled chooser or an empty selection ends the action before any file is touched.
		if ((fileNames == null) || (fileNames.length == 0)) {
			return;
		}

		File dirIcons = new File(Utils.DIR_ICONS);
		int created = 0;
		Picto selectedPicto = null;
		File dest = null;
		File selectedDest = null;

		// The wait dialog is passed into Scale, which receives the list of copied names once the
		// loop ends.
		WaitDialog waitDialog = new WaitDialog(shell, this.lang.getString("message_save_images"));
		
		Scale scale = new Scale(false, waitDialog);
		List listFileNames = new ArrayList();

		PictoBase pictoBase = PictoBase.getInstance();
		int tamFiles = fileNames.length;
		for (int i = 0; i < tamFiles; i++) {
			// A file counts as imported when its folder, compared as absolute paths, is not the
			// icon directory itself.
			boolean importing = !new File(paths[i]).getAbsoluteFile().equals(dirIcons.getAbsoluteFile());
			File src = new File(paths[i], fileNames[i]);

			try {
				// An image already in the icon directory and already used by a picto is copied to
				// the target Files.rename gives for it, so the new picto does not share the
				// existing image file; any other file is copied into the icon directory.
				if (importing || !PictoBase.getInstance().isImageUsed(fileNames[i]))
					dest = Files.copyFile(src, dirIcons, false, true);
				else
					dest = Files.copyFile(src, Files.rename(src), false, false);
			} catch (IOException e) {
				Log.logThrowable(e);
				// On a failed copy the file is skipped: it creates no picto and is not added to
				// the names passed to Scale.
				continue;
			}

			String name = dest.getName();

			Picto p = pictoBase.createPicto(name, name, null,
					new Color(255, 255, 255), name, nameApp);
			
			// createPicto can return null; only non-null pictos are counted, and the base is saved
			// after each one, so successful pictos stay stored even if a later file fails.
			if (p != null) {
				selectedPicto = p;
				selectedDest = dest;
				created++;
				pictoBase.save();
			}
			// The copied name is collected even when no picto was created for it, so Scale also
			// handles copies that have no picto.
			listFileNames.add(dest.getName());
		}
		Log.logDebug("valor de tamFiles " + tamFiles);
		scale.setFilenames(listFileNames);
		
		// The progress value is the number of files selected, including any that failed to copy.
		waitDialog.setProgressValue(tamFiles);
		Thread threadScale = new Thread(scale);
		// As a daemon, the scaling thread does not keep the JVM alive if the application exits
		// while it runs.
		threadScale.setDaemon(true);
		threadScale.start();
		waitDialog.open();
		
		
		
		
		// With two or more new pictos no editor opens; with one, a null result from the editor is
		// treated as a cancel.
		if (created == 1) {
			EditPictoDialog2 dialog = factory.createEditPictoDialog2(this.panel
					.getShell(), selectedPicto);
			Picto picto = (Picto) dialog.open();
			Log.logDebug("SWTGalleryPanel: picto " + picto);
			if (picto == null) {
				// Undoing the import removes the picto, saves the base, deletes the copied file
				// and asks Scale to delete its scaled image, in that order.
				PictoBase.getInstance().removePicto(selectedPicto);
				PictoBase.getInstance().save();
				selectedDest.delete();
				scale.deleteScaledImage(selectedDest.getName());
				return;
			}
		}
	}
	
	/**
	 * Opens the picto browsing dialog filtered to the tag named by nameApp.
	 */
	void imagesBtnViewPressed() {
		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		
		PictoDialog2 dialog = factory.createPictoDialog(this.panel.getShell(),
				2, null);
		dialog.setPictoTag(this.nameApp);
		dialog.open();
	}
	
	void tagsButtonPressed() {
		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		DialogCheck dialog = factory.createCheckDialog(this.panel.getShell());
		// The tag dialog is opened in the mode that lets the user create and remove tags.
		dialog.setAllowNewRemoveTags(true);
		dialog.open();
	}
	/**
	 * Event when the sounds button is pressed.
	 */
	void soundsButtonPressed() {
		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		SoundDialog soundDialog = factory.createSoundDialog(this.panel.getShell());
		// The sound dialog is switched to audio mode before it is shown.
		soundDialog.setIsAudio(true);
		soundDialog.open();

	}
}
