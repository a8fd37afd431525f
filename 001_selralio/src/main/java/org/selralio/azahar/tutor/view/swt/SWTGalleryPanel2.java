/*
 * Shows a picto gallery inside a group: a tag combo and a text search choose which pictos fill a
 * grid, and new, edit and remove buttons change the picto base. A single SelectionListener
 * implementation dispatches every button and combo event by comparing the event's widget. The grid
 * is a static PictoGridComposite shared by every instance; showPictoGrid moves it into this
 * panel's group and loads the pictos for nameApp. currentTag (null meaning all pictos) and
 * currentComboSelectionIndex keep the combo and the grid in step. Each change to the base is
 * followed by a save and a reload through loadPictoImagesByTag. Grid selection callbacks enable or
 * disable the edit and remove buttons.
 */
package org.selralio.azahar.tutor.view.swt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.scale.Scale;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ConfigCrawler;
import org.selralio.azahar.tutor.view.AbstractGalleryView;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.EditPictoDialog2;
import org.selralio.azahar.tutor.view.swt.dialog.FileChooserDialog;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTGalleryPanel2 extends AbstractGalleryView
		implements SelectionListener, PictoGridComposite.SelectionUpdatedListener {

	private final SWTTutorView tutorView;

	private final LanguageBundle lang;

	private String nameApp;

	private Group group;

	private Combo tagCombo;

	/**
	 * Tag whose pictos are shown; null means every picto, which matches combo entry 0.
	 */
	private String currentTag;
	/**
	 * Combo index of currentTag: 0 is the "all" entry, and -1 means nothing has been selected yet.
	 */
	private int currentComboSelectionIndex = -1;

	/**
	 * Static, so one grid is shared by every instance of this panel and is moved between their
	 * groups.
	 */
	private static PictoGridComposite pictoGrid;

	private Button newButton;
	private Button editButton;
	private Button removeButton;

	private Button searchButton;

	private PictoBase pictoBase;
	
	private Text txtToSearch;

	SWTGalleryPanel2(final SWTTutorView tutorView, final Composite parent,
			final LanguageBundle lang, String nameApp) {
		super();
		
		this.tutorView = tutorView;
		this.lang = lang;

		this.nameApp = nameApp;

		this.pictoBase = PictoBase.getInstance();

		this.createPanel(parent);
	}

	public void setEnabled(boolean enabled) {
		SWTUtilities.setEnabled(this.group, enabled);
	}

	public boolean isEnabled() {
		return this.group.isEnabled();
	}

	public Object getData() {
		return this.group;
	}

	public void refresh() {
		// Reload the pictos of the current tag
		this.loadPictoImagesByTag(this.currentTag, null);

	}

	/**
	 * Returns the user data of the grid's selected cell, which is null when nothing is selected.
	 */
	private Picto getSelectedPicto() {
		return (Picto) pictoGrid.getSelectionUserData();
	}

	/**
	 * Creates the panel.
	 */
	private void createPanel(Composite parent) {
		Label label;
		// Create the group
		this.group = new Group(parent, 0);
		this.group.setText(this.lang.getString("label_group_picto_gallery"));
		GridLayout layout = new GridLayout(2, false);
		this.group.setLayout(layout);

		// Create the tags

		label = new Label(this.group, SWT.NONE);
		label.setText(this.lang.getString("label_tag"));
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(data);

		this.tagCombo = new Combo(this.group, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
		this.tagCombo.setLayoutData(comboData);

		this.tagCombo.addSelectionListener(this);

		//create search item
		Composite searchComposite = new Composite(this.group, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		searchComposite.setLayout(gl);

		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		searchComposite.setLayoutData(data);

		this.txtToSearch = SWTUtilities.createText(searchComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = SWTUtilities.TEXT_WIDTH;
		this.txtToSearch.setLayoutData(gd);

		this.searchButton = new Button(searchComposite, SWT.PUSH);
		this.searchButton.setText(this.lang.getString("label_button_search_for"));
		this.searchButton.addSelectionListener(this);
		// Create the picto gallery
		if (pictoGrid == null) {
			pictoGrid = new PictoGridComposite(this.group);

			GridData data2 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			pictoGrid.setLayoutData(data2);
		}
		// The listener is added before createButtons runs, which is why selection() checks the
		// buttons for null.
		pictoGrid.addSelectionUpdatedListener(this);

		this.createButtons();

		this.initTagCombo();

	}

	/**
	 * Adopts the shared grid into this group and selects the tag named nameApp; if no combo entry
	 * matches, the combo selection is left unchanged but the grid is still loaded for that tag.
	 */
	public void showPictoGrid() {
		pictoGrid.setParent(this.group);
		pictoGrid.moveBelow(null);
		this.currentTag = nameApp;
		String[] items;

		if (this.currentTag != null) {
			items = this.tagCombo.getItems();
			// Starts at 1 to skip the "all" entry; the match ignores case.
			for (int i = 1; i < items.length; i++) {
				if (this.currentTag.equalsIgnoreCase(items[i])) {
					this.currentComboSelectionIndex = i;
					this.tagCombo.select(this.currentComboSelectionIndex);
					break;
				}
			}

		}

		this.loadPictoImagesByTag(this.currentTag, null);
	}

	private void createButtons() {
		Composite buttonComposite = new Composite(this.group, SWT.NONE);

		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		buttonComposite.setLayoutData(data);

		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);

		// Create the buttons
		this.newButton = new Button(buttonComposite, SWT.PUSH);
		this.newButton.setText(this.lang.getString("label_button_new"));
		this.newButton.addSelectionListener(this);

		this.editButton = new Button(buttonComposite, SWT.PUSH);
		this.editButton.setText(this.lang.getString("label_button_edit"));
		this.editButton.addSelectionListener(this);

		this.removeButton = new Button(buttonComposite, SWT.PUSH);
		this.removeButton.setText(this.lang.getString("label_button_remove"));
		this.removeButton.addSelectionListener(this);

	}

	/**
	 * All buttons and the combo share this listener, so the source widget decides which action
	 * runs.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == this.tagCombo) {
			onTagComboClick();
		} else if (e.widget == this.newButton) {
			this.onNewButtonClick();
		} else if (e.widget == this.editButton) {
			this.onEditButtonClick();
		} else if (e.widget == this.removeButton) {
			this.onRemoveButtonClick();
		} else if (e.widget == this.searchButton) {
			this.onSearchButtonClick();
		}
		
		
	}

	/**
	 * Imports images as new pictos tagged nameApp, scales the new copies while a wait dialog is
	 * shown, and then either edits the single new picto or reports how many were created.
	 */
	private void onNewButtonClick() {
		Shell shell = this.group.getShell();
									
		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		FileChooserDialog importDialog = factory.createFileDialog(shell, true, true, 
				Files.FILE_EXTENSIONS_IMAGE, Utils.DIR_ICONS);
		importDialog.setText(this.lang.getString("title_select_file"));
		String[] fileNames = (String[]) importDialog.open();
		String[] paths = importDialog.getPaths();

		Log.logDebug("files " + fileNames + " paths " + paths);
		if ((fileNames == null) || (fileNames.length == 0)) {
			return;
		}

		Picto newPicto = null, p;
		File dest = null, newDest = null;
		int created = 0;
		String name;
		List listFileNames = new ArrayList();

		File dirIcons = new File(Utils.DIR_ICONS);

		int tamFiles = fileNames.length;
		for (int i = 0; i < tamFiles; i++) {
			try {
				// This test compares the File objects as given, without resolving absolute paths.
				boolean importing = !new File(paths[i]).equals(dirIcons);
				File src = new File(paths[i], fileNames[i]);
				// An image already in the icon directory and already used by a picto is copied to
				// the target Files.rename gives for it; any other file is copied into the icon
				// directory.
				if (importing || !this.pictoBase.isImageUsed(fileNames[i]))
					dest = Files.copyFile(src, dirIcons, false, true);
				else
					dest = Files.copyFile(src, Files.rename(src), false, true);

				name = dest.getName();
				p = this.pictoBase.createPicto(name, name, null,
						new Color(255, 255, 255), name, nameApp);

				if (p != null) {
					newPicto = p;
					newDest = dest;
					created++;
					// Only files that received a picto are scaled, unlike the older panel, which
					// also scaled copies without a picto.
					listFileNames.add(dest.getName());
				} else if (importing){
					dest.delete();
				}
			} catch (IOException e) {
				Log.logThrowable(e);
			}
		}
		// The base is saved once after the loop instead of once per picto.
		this.pictoBase.save();

		Log.logDebug("valor de tamFiles " + tamFiles);
		WaitDialog waitDialog = new WaitDialog(shell, this.lang.getString("message_save_images"));
		
		Scale scale = new Scale(false, waitDialog);
		
		
		scale.setFilenames(listFileNames);
		
		// The wait dialog is opened even when no picto was created, with the number of files
		// selected as its progress value.
		waitDialog.setProgressValue(tamFiles);
		Thread threadScale = new Thread(scale);
		threadScale.setDaemon(true);
		threadScale.start();
		waitDialog.open();
		
		
		EditPictoDialog2 dialog;
		Picto picto;
		if (created == 0){
			return;
		} else if (created == 1) {
			dialog = factory.createEditPictoDialog2(this.group.getShell(), newPicto);
			picto = (Picto) dialog.open();
			Log.logDebug("SWTGalleryPanel: picto " + picto);
			// A null result from the editor undoes the import: it removes the picto, saves,
			// deletes the copy and deletes the scaled image.
			if (picto == null) {
				this.pictoBase.removePicto(newPicto);
				this.pictoBase.save();
				newDest.delete();
				scale.deleteScaledImage(newDest.getName());
				return;
			}
		} else {
			// Notify the number of imported and scaled images
			this.tutorView.showMessageBox(
					this.lang.getString("title_pictos_created") ,
					this.lang.getStringWithParam("message_pictos_created", Integer
							.toString(created)));
			// With several new pictos none is preselected; the grid is simply reloaded for the
			// current tag.
			picto = null;
		}
		// Show the new picto as selected in the gallery
		this.loadPictoImagesByTag(this.currentTag, picto);
	}

	/**
	 * Edits the selected picto; on a non-null result it rebuilds the tag combo, since the edit can
	 * change the tag list, and reselects the picto in the grid.
	 */
	private void onEditButtonClick() {
		PictoBase pictobase = PictoBase.getInstance();
		Picto picto = this.getSelectedPicto();

		// A system picto only triggers a warning; the editor still opens for it afterwards.
		if (pictobase.isSystem(picto)) {
			this.tutorView.showMessageBox(this.lang
					.getString("title_warning"), this.lang
					.getString("message_warning_edit_system_picto"));
		}

		DialogFactory factory = this.tutorView.dialogFactory(this.lang);
		EditPictoDialog2 dialog = factory.createEditPictoDialog2(this.group
				.getShell(), picto);
		picto = (Picto) dialog.open();

		if (picto != null) {
			// Refresh the tag list
			this.initTagCombo();

			// Show the new picto as selected in the gallery
			this.loadPictoImagesByTag(this.currentTag, picto);
		}

	}

	/**
	 * Removes the selected picto unless ConfigCrawler reports it in use, in which case a message
	 * naming the picto is shown and the base stays unchanged.
	 */
	private void onRemoveButtonClick() {
		Picto picto = (Picto) pictoGrid.getSelectionUserData();

		ConfigCrawler configCrawler = this.tutorView.getTutor()
				.getConfigCrawler();
		if (!configCrawler.isPictoUsed(picto)) {
			this.pictoBase.removePicto(picto);
			this.pictoBase.save();

			this.loadPictoImagesByTag(this.currentTag, null);
		} else {
			AbstractMessageBox msgBox = this.tutorView
					.createMessageBox(this.lang.getString("title_error_picto_exists"),
							this.lang.getStringWithParam(
							"message_error_deleting_picto", picto.getName()));
			msgBox.open();

		}
	}

	/**
	 * Filters the pictos of the current tag by a case-insensitive substring of their text. Null
	 * tag means all pictos; a tag found neither as tag nor app tag gives no pictos.
	 */
	private void onSearchButtonClick() {
		String txt = this.txtToSearch.getText().toLowerCase();
		Picto [] pictos;
		if(this.currentTag == null) {
			pictos = this.pictoBase.getPictoList();
		}else if(this.pictoBase.existsTag(this.currentTag)) {
			pictos = this.pictoBase.getPictos(this.currentTag);
		} else if(this.pictoBase.existsAppTag(this.currentTag)) {
			pictos = this.pictoBase.getAppPictos(this.currentTag);
		} else {
			pictos = new Picto[0];
		}
		List listPictoSearch = new ArrayList();
		for(int i=0;i<pictos.length;i++) {
			String pictoText = pictos [i].getText();
			// Pictos with null text never match; an empty search string matches every other picto,
			// because indexOf("") returns 0.
			if(pictoText != null && pictoText.toLowerCase().indexOf(txt) >= 0) {
				listPictoSearch.add(pictos [i]);
				Log.logDebug("se muestra el picto " + pictos [i]);
			}
		}
		// currentTag is not changed here, so refresh or a tag change brings back the whole,
		// unfiltered tag.
		this.loadPictoImagesByList(listPictoSearch);
		
	}
	
	/**
	 * Default selection, such as pressing Enter in the combo, is handled like a normal click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		this.widgetSelected(e);
	}

	/**
	 * Initializes the tag combo.
	 */
	private void initTagCombo() {
		// Combo order: "all" at index 0, then app tags in the order given, then sorted tags. The
		// index of the current tag found is shifted by one for the "all" entry.
		String[] tags = this.pictoBase.getTagList();
		String apps[] = this.pictoBase.getAppTagList();
		this.tagCombo.removeAll();
		this.tagCombo.add(this.lang.getString("label_all"));
		this.currentComboSelectionIndex = -1;
		for (int i = 0; i < apps.length; i++) {
			this.tagCombo.add(apps[i]);
			if (apps[i].equalsIgnoreCase(this.currentTag))
				this.currentComboSelectionIndex = i;
		}
		Arrays.sort(tags);
		for (int i = 0; i < tags.length; i++) {
			this.tagCombo.add(tags[i]);
			if (tags[i].equalsIgnoreCase(this.currentTag))
				this.currentComboSelectionIndex = apps.length + i;
		}

		// Example: apps [A, B] and sorted tags [x, y] with currentTag "y" gives 2 + 1 = 3, raised
		// to 4, which is "y" among [all, A, B, x, y]; with no match, -1 becomes 0, the "all"
		// entry.
		this.currentComboSelectionIndex++;

		this.tagCombo.select(this.currentComboSelectionIndex);

	}

	/**
	 * Uses currentComboSelectionIndex to ignore a selection that leaves the combo on the same
	 * entry, so the grid is not reloaded needlessly.
	 */
	private void onTagComboClick() {
		// This is done only when the tag is changed
		if (this.tagCombo.getSelectionIndex() != this.currentComboSelectionIndex) {
			this.currentComboSelectionIndex = this.tagCombo.getSelectionIndex();
			// Index 0 is the "all" entry, so it maps to a null tag.
			if (this.currentComboSelectionIndex > 0) {
				this.currentTag = this.tagCombo
						.getItem(this.currentComboSelectionIndex);
			} else {
				this.currentTag = null;
			}
			// asyncExec defers the reload on the UI thread until the current selection event has
			// been handled.
			group.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Load the picto set of the selected tag
					loadPictoImagesByTag(currentTag, null);

				}
			});

		}
	}

	/**
	 * Fills the grid with the pictos of a tag, sorted by text, and selects selectPicto if it is
	 * among them. Normal tags are checked before app tags; an unknown tag shows an empty grid.
	 */
	private void loadPictoImagesByTag(String tag, Picto selectPicto) {

		int selectIndex = -1;
		Picto[] pictos = (Picto[]) null;

		// Filter the gallery images by the currently selected tag
		if (tag != null) {
			if(pictoBase.existsTag(tag))
				pictos = this.pictoBase.getPictos(tag);
			else if (this.pictoBase.existsAppTag(tag))
				pictos = this.pictoBase.getAppPictos(tag);
			else
				pictos = new Picto[0];
		}

		// Only a null tag leaves pictos null here, so it falls back to the whole list and
		// currentTag stays null.
		if (pictos == null) {
			tag = null;
			pictos = this.pictoBase.getPictoList();
		}

		// Sort the pictos by text
		Comparator comparator = new Picto.CompareByText();
		Arrays.sort(pictos, comparator);

		// Clear the picto gallery
		pictoGrid.removeAllImages();

		// Add the pictos to the picto grid
		pictoGrid.addPictoArrays(pictos, pictos);

		// Select the picto, if any
		if (selectPicto != null) {
			// binarySearch works because the array was just sorted with this same comparator; a
			// negative result leaves the grid without a selection.
			selectIndex = Arrays.binarySearch(pictos, selectPicto, comparator);
			if (selectIndex > -1) {
				pictoGrid.setSelectionByIndex(selectIndex);
				pictoGrid.scrollToSelection();
			}
		}

		pictoGrid.updateContentSize();
		// Recording the tag last keeps currentTag equal to what the grid now shows.
		this.currentTag = tag;
	}
	
	/**
	 * Shows a search result in the grid sorted by text, leaving currentTag and the selection logic
	 * untouched.
	 */
	private void loadPictoImagesByList(List listPictoSearch) {

		Picto[] pictos;
		pictos = new Picto [listPictoSearch.size()];
		listPictoSearch.toArray(pictos);

		// Sort the pictos by text
		Comparator comparator = new Picto.CompareByText();
		Arrays.sort(pictos, comparator);

		// Clear the picto gallery
		pictoGrid.removeAllImages();

		// Add the pictos to the picto grid
		pictoGrid.addPictoArrays(pictos, pictos);

		pictoGrid.updateContentSize();
	}


	/* -- automatic selection of pictos */
	public void updatedSelection(Object userData) {
		SWTGalleryPanel2.this.selection(userData);
	}

	/**
	 * Edit is enabled for any selected picto; remove also requires it not to be a system picto,
	 * and neither is enabled when the selection is null.
	 */
	private void selection(Object userData) {
		Picto selectedPicto = (Picto) userData;

		boolean editFlag = (selectedPicto != null);
		boolean removeFlag = editFlag && (!this.pictoBase.isSystem(selectedPicto));

		// The null checks cover selection callbacks that arrive before createButtons has created
		// the buttons.
		if (this.editButton != null) {
			this.editButton.setEnabled(editFlag);
		}
		if (this.removeButton != null) {
			this.removeButton.setEnabled(removeFlag);
		}

	}

}
