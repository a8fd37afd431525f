package org.selralio.azahar.tutor.view.swt.dialog;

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
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.swt.PictoGridComposite;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.ui.swt.SWTUtil;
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

/**
 * Gallery dialog for browsing pictos by tag or by search text, with an optional Select button and
 * New/Edit/Remove gallery buttons. It closes with the chosen Picto, or with null on Cancel.
 */
public class PictoDialog2 extends TutorDialog implements SelectionListener {

	/**
	 * Bit flags for the buttons argument. They can be combined with "|", and BTN_ALL is the union
	 * of all four.
	 */
	public static final int BTN_SELECT = 0x0001;
	public static final int BTN_EDIT = 0x0002;
	public static final int BTN_NEW = 0x0004;
	public static final int BTN_REMOVE = 0x0008;
	public static final int BTN_ALL = BTN_SELECT | BTN_EDIT | BTN_NEW
			| BTN_REMOVE;

	private final int buttons;
	private final PictoBase pictoBase;

	private ConfigCrawler configCrawler;
	private Picto selectedPicto;
	private List excludedPictos;
	private String currentTag;
	private PictoGridComposite pictoGrid;
	private int currentComboSelectionIndex = -1;
	private Button cancelButton;
	private Button selectButton;
	private Button newButton;
	private Button editButton;
	private Button removeButton;
	private Combo tagCombo;
	private Group group;
	private Button searchButton;
	private Text txtToSearch;
	private String appName;
	private boolean enableCombo = true;

	/**
	 * Constructs a new instance of a <code>PictoDialog2</code>.
	 * 
	 * @param parent
	 *            The parent <code>Shell</code>.
	 * @param buttons
	 *            Indicate which buttons to put on top-panel
	 * @param lang
	 *            The language bundle to use.
	 * @param appName
	 *            The application name used to tag new pictos.
	 */
	PictoDialog2(Shell parent, int buttons, LanguageBundle lang, String appName) {
		super(parent, lang);
		pictoBase = PictoBase.getInstance();
		// Bits outside BTN_ALL are dropped.
		this.buttons = buttons & BTN_ALL;
		setScrollable(false);
		setButtonPanelAlign(SWT.RIGHT);
		this.appName = appName;
	}

	/**
	 * Sets the default selection.
	 */
	public void setDefaultSelection(Picto picto) {
		selectedPicto = picto;
	}

	/**
	 * Sets the current tag name. If the tag doesn't exists it will be ignored.
	 * 
	 * @param tag
	 *            The initial selected tagname
	 */
	public void setPictoTag(String tag) {
		currentTag = tag;
	}

	/**
	 * Excludes the given pictos, pictos equal to any of the exclusions will
	 * not be present in the gallery.
	 * 
	 * @param excludedPictos
	 *            The exclusions.
	 */
	public void exclude(Picto[] excludedPictos) {
		// Null clears the exclusions. Arrays.asList gives a fixed-size view backed by the caller's
		// array, so later writes to that array show up here.
		this.excludedPictos = excludedPictos != null ? Arrays
				.asList(excludedPictos) : null;
	}

	public void setEnableCombo(boolean value) {
		enableCombo = value;
	}

	/**
	 * An unknown default picto or tag is reset to null first. The gallery then treats null as "no
	 * selection" and "all pictos".
	 */
	protected boolean onDialogCreate() {
		checkDefaultSelectedPicto();

		checkTag();

		return super.onDialogCreate();
	}

	protected void createOptions(Composite panel) {
		// create layout for this dialog
		panel.setLayout(createGridLayout(1, true));

		// create Gruop
		group = new Group(panel, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		group.setText(lang.getString("label_group_picto_gallery"));

		// create layout for Group
		group.setLayout(new GridLayout(2, false));
		// create Label "Tags"
		Label label = new Label(group, SWT.NONE);
		label.setText(lang.getString("label_tag"));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// create Combo
		tagCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		tagCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tagCombo.addSelectionListener(this);
		tagCombo.setEnabled(enableCombo);

		// CREATE STYLE FOR SEARCH TEXT AND BUTTON
		Composite searchComposite = new Composite(group, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		searchComposite.setLayout(gl);
		searchComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		// create Text for search pictogram
		txtToSearch = SWTUtilities.createText(searchComposite, SWT.LEFT
				| SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = SWTUtilities.TEXT_WIDTH;
		txtToSearch.setLayoutData(gd);
		// crear button "search"
		searchButton = new Button(searchComposite, SWT.PUSH);
		searchButton.setText(lang.getString("label_button_search_for"));
		searchButton.addSelectionListener(this);

		// createButtonsGallery
		createButtonsGallery();
		// create Group Pictograms with two columns
		Group pictoGroup = createPictoGroup(panel);
		pictoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create picto images.
		loadPictoImagesByTag(currentTag, selectedPicto);

		// init Tag Combo.
		initTagCombo();

	}

	private Group createPictoGroup(Composite parent) {
		Group pictoGroup = new Group(parent, SWT.NONE);
		pictoGroup.setText(lang.getString("label_pictograms"));
		pictoGroup.setLayout(createGridLayout(2, false));

		pictoGrid = new PictoGridComposite(pictoGroup);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		pictoGrid.setLayoutData(data);
		pictoGrid.addSelectionUpdatedListener(imageSelectionListener);
		return pictoGroup;
	}

	protected void createButtons() {
		if ((buttons & BTN_SELECT) != 0) {
			selectButton = addButton(lang.getString("label_button_select"),
					this);
			selectButton.setEnabled(false);
		}
		cancelButton = addButton(lang.getString("label_button_cancel"), this);
		// Cancel is the default button, so pressing Enter closes the dialog without a selection.
		getShell().setDefaultButton(cancelButton);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == tagCombo) {
			onTagComboClick();
		} else if (e.widget == newButton) {
			onNewButtonClick();
		} else if (e.widget == editButton) {
			onEditButtonClick();
		} else if (e.widget == removeButton) {
			onRemoveButtonClick();
		} else if (e.widget == searchButton) {
			onSearchButtonClick();
		} else if (e.widget == selectButton) {
			onSelectButtonClick();
		} else if (e.widget == cancelButton) {
			onCancelButtonClick();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	void setConfigCrawler(ConfigCrawler configCrawler) {
		this.configCrawler = configCrawler;
	}

	/**
	 * Combo layout: index 0 is the "all" label, then the app tags in their given order, then the
	 * plain tags sorted. Matching against currentTag ignores case, and the last match wins.
	 */
	private void initTagCombo() {
		String[] tags = pictoBase.getTagList();
		String[] apps = pictoBase.getAppTagList();
		tagCombo.removeAll();
		tagCombo.add(lang.getString("label_all"));

		for (int i = 0; i < apps.length; i++) {
			tagCombo.add(apps[i]);

			if (apps[i].equalsIgnoreCase(currentTag)) {
				currentComboSelectionIndex = i;
			}
		}

		// sort list
		Arrays.sort(tags);

		for (int i = 0; i < tags.length; i++) {
			tagCombo.add(tags[i]);

			if (tags[i].equalsIgnoreCase(currentTag)) {
				// Plain tags come after the apps, so their combo position is offset by
				// apps.length.
				currentComboSelectionIndex = i + apps.length;
			}
		}
		// The increment skips the "all" entry. With 2 apps and currentTag equal to the sorted
		// tags[1], the index becomes 3 and entry 4 is selected. With no match, -1 becomes 0, which
		// is "all".
		tagCombo.select(++currentComboSelectionIndex);
	}

	/**
	 * Only toggles the buttons that depend on a selection. The local selectedPicto shadows the
	 * field, so the field is not changed here.
	 */
	private void selection(Object userData) {
		Picto selectedPicto = (Picto) userData;
		boolean enableFlag = (selectedPicto != null);

		if (selectButton != null) {
			selectButton.setEnabled(enableFlag);
		}
		if (editButton != null) {
			editButton.setEnabled(enableFlag);
		}
		if (removeButton != null) {
			removeButton.setEnabled(enableFlag);
		}
	}

	/**
	 * Only centres the shell; no size is computed here.
	 */
	protected void pack() {
		SWTUtil.centerShell(getShell());
	}

	private void checkDefaultSelectedPicto() {
		if (selectedPicto != null && !pictoBase.isPresent(selectedPicto)) {
			// picto no longer accessible or inexistent
			Log.logError("Error: selected picto '" + selectedPicto + "' doesn't exist");
			selectedPicto = null;
		}
	}

	private void checkTag() {
		if (currentTag != null && !pictoBase.existsTag(currentTag)
				&& !pictoBase.existsAppTag(currentTag)) {
			currentTag = null;
		}
	}

	/**
	 * Imports the chosen images as new pictos. paths[i] is the directory of fileNames[i].
	 */
	private void onNewButtonClick() {
		
		Shell shell = group.getShell();
		DialogFactory factory = tutorView().dialogFactory(lang);
		FileChooserDialog importDialog = factory.createFileDialog(shell, true,
				true, Files.FILE_EXTENSIONS_IMAGE, Utils.DIR_ICONS);
		importDialog.setText(lang.getString("title_select_file"));
		String[] fileNames = (String[]) importDialog.open();
		String[] paths = importDialog.getPaths();

		Log.logDebug("files " + fileNames + " paths " + paths);

		if (fileNames == null || fileNames.length == 0) {
			// user has cancelled or no files choosen
			return;
		}

		Picto newPicto = null; // select new picto
		File dest = null;
		File newPictoDest = null; // image of the selected new picto
		int created = 0; // number of pictos created
		List listFileNames = new ArrayList(); // list of image names added to
												// create thumbnails later

		File dirIcons = new File(Utils.DIR_ICONS);

		// user has approved, process files
		int tamFiles = fileNames.length;

		for (int i = 0; i < tamFiles; ++i) {
			try {
				// The file is "importing" when its directory is not the icons directory itself.
				boolean importing = !new File(paths[i]).getAbsoluteFile()
						.equals(dirIcons.getAbsoluteFile());

				File src = new File(paths[i], fileNames[i]);

				// checks that the path is not equal to directory imagenes and
				// that no picto use the image
				if (importing || !pictoBase.isImageUsed(fileNames[i])) {

					dest = Files.copyFile(src, dirIcons, false, true);
				} else {
					// if the picto use the image, copy it under a new name
					dest = Files.copyFile(src, Files.rename(src), false, true);
				}

				String name = dest.getName();
				// The file name serves as name, text and image of the picto, on a white
				// background.
				Picto p = pictoBase.createPicto(name, name, null, new Color(
						255, 255, 255), name, appName);

				if (p != null) {
					newPicto = p;
					newPictoDest = dest;
					++created;
					listFileNames.add(dest.getName());

					if (currentTag != null && !currentTag.equals(appName)) {
						String[] tag = new String[2];
						tag[0] = currentTag;

						// For an app tag, the picto gets currentTag plus appName as app tags.
						// Otherwise currentTag is set as a plain tag.
						if (pictoBase.existsAppTag(currentTag)) {
							tag[1] = appName;
							pictoBase.pictoSetAppTags(p, tag);
						} else {
							pictoBase.pictoSetTags(p, tag);
						}
					}

				} else if (importing) {
					// A copy brought in from outside is removed when no picto could be made from
					// it.
					dest.delete(); 
				}
			} catch (IOException e) {
				Log.logThrowable(e);
			}
		}
		// The base is saved once after the whole loop, not once per file.
		pictoBase.save();
		Log.logDebug("valor de tamFiles "+ tamFiles);
		WaitDialog waitDialog = new WaitDialog(shell, lang.getString("message_save_images"));
		Scale scale = new Scale(false, waitDialog);
		scale.setFilenames(listFileNames);
		// The progress value is the number of files chosen, not the number of pictos created.
		waitDialog.setProgressValue(tamFiles);

		Thread threadScale = new Thread(scale);
		// Thumbnails for listFileNames are built on a daemon thread, so that thread does not keep
		// the JVM alive.
		threadScale.setDaemon(true);
		threadScale.start();
		waitDialog.open();

		// check how many pictos have been created
		if (created == 0) {
			return; // no pictos created

		} else if (created == 1) {
			// a single picto has been created
			EditPictoDialog2 dialog = factory.createEditPictoDialog2(group.getShell(),
					newPicto);

			Picto picto = (Picto) dialog.open();
			Log.logDebug("SWTGalleryPanel: picto " + picto);
			if (picto == null) {

				pictoBase.removePicto(newPicto);
				pictoBase.save();

				newPictoDest.delete();
				scale.deleteScaledImage(newPictoDest.getName());
			} else {

				loadPictoImagesByTag(currentTag, picto);
			}
		} else {
			// For several new pictos the count is reported, and the gallery reloads with no
			// selection.
			tutorView()
					.showMessageBox(
							lang.getString("title_pictos_created"),
							lang.getStringWithParam("message_pictos_created",
									Integer.toString(created)));

			loadPictoImagesByTag(currentTag, null);
		}
	}

	/**
	 * Lists pictos of the current tag whose text contains the search string. The match is
	 * case-sensitive. Empty text matches every picto with non-null text, and pictos with null text
	 * never match. currentTag is not changed.
	 */
	private void onSearchButtonClick() {
		// get text to search for.
		String txt = txtToSearch.getText();

		Picto[] pictos;
		// CheckTag seleccionado
		if (currentTag == null) {

			pictos = pictoBase.getPictoList();
		} else if (pictoBase.existsTag(currentTag)) {

			pictos = pictoBase.getPictos(currentTag);
		} else if (pictoBase.existsAppTag(currentTag)) {
			pictos = pictoBase.getAppPictos(currentTag);
		} else {
			pictos = new Picto[0];
		}
		// add all pictos with search text to list.
		List listPictoSearch = new ArrayList();

		for (int i = 0; i < pictos.length; ++i) {
			String pictoText = pictos[i].getText(); // get text picto
			if (pictoText != null && pictoText.indexOf(txt) >= 0) {
				if (excludedPictos != null && excludedPictos.contains(pictos[i])) {
					continue;
				}
				listPictoSearch.add(pictos[i]);
				Log.logDebug("se a\u00f1ade el picto " + pictos[i]);
			}
		}
		loadPictoImagesByList(listPictoSearch);

	}

	private void onTagComboClick() {

		// Choosing the entry that is already selected does nothing. Index 0 ("all") maps to a null
		// tag.
		if (tagCombo.getSelectionIndex() != currentComboSelectionIndex) {
			currentComboSelectionIndex = tagCombo.getSelectionIndex();
			if (currentComboSelectionIndex > 0) {

				currentTag = tagCombo.getItem(currentComboSelectionIndex);
			} else {
				currentTag = null;
			}

			// The reload runs after this selection event returns. It reads currentTag at that
			// later time.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					loadPictoImagesByTag(currentTag, selectedPicto);
				}
			});
		}
	}

	private void onSelectButtonClick() {
		selectedPicto = (Picto) pictoGrid.getSelectionUserData();
		closeDialog(selectedPicto);
	}

	private void onEditButtonClick() {
		// get the selected picto
		Picto picto = (Picto) pictoGrid.getSelectionUserData();
		if (picto == null) {
			return;
		}

		// open dialog for edit picto
		DialogFactory factory = tutorView().dialogFactory(lang);
		EditPictoDialog2 dialog = factory.createEditPictoDialog2(
				getParent(), picto);
		picto = (Picto) dialog.open();

		if (picto != null) {
			selectedPicto = picto;
			loadPictoImagesByTag(currentTag, selectedPicto);
		}
	}

	private void onRemoveButtonClick() {
		// get the selected picto
		Picto picto = (Picto) pictoGrid.getSelectionUserData();
		if (picto == null) {
			return;
		}

		// A picto still used by the configuration is not removed; an error message is shown
		// instead. The reload reselects selectedPicto, not the removed one.
		if (!configCrawler.isPictoUsed(picto)) {
			pictoBase.removePicto(picto);
			pictoBase.save();

			loadPictoImagesByTag(currentTag, selectedPicto);
		} else {
			AbstractMessageBox msgBox = tutorView().createMessageBox(
					lang.getString("title_error_picto_exists"),
					lang.getStringWithParam("message_error_deleting_picto",
							picto.getName()));

			msgBox.open();
		}
	}

	private void onCancelButtonClick() {
		closeDialog(null);
	}

	/**
	 * InnerClass SelectionUpdatedListener for updates on Gallery.
	 */
	private PictoGridComposite.SelectionUpdatedListener imageSelectionListener = new PictoGridComposite.SelectionUpdatedListener() {

		public void updatedSelection(Object userData) {
			PictoDialog2.this.selection(userData);
		}

	};

	/**
	 * A null tag loads all pictos and an unknown tag loads none. Exclusions are removed by equals.
	 * currentTag ends up as the tag actually shown, which is null for "all".
	 */
	private void loadPictoImagesByTag(String tag, Picto selection) {
		int selectIndex = -1;
		Picto[] pictos = (Picto[]) null;
		// Create an array to display pictograms by tag.
		if (tag != null) {
			if (pictoBase.existsTag(tag)) {
				pictos = pictoBase.getPictos(tag);
			} else if (pictoBase.existsAppTag(tag)) {
				pictos = pictoBase.getAppPictos(tag);
			} else {
				pictos = new Picto[0];
			}
		}

		if (pictos == null) { // user has selected "todos"
			tag = null; // reset tag
			pictos = pictoBase.getPictoList(); // get all pictograms
		}

		if (excludedPictos != null) {
			// remove exclusions
			List list = new ArrayList(pictos.length);
			list.addAll(Arrays.asList(pictos));
			list.removeAll(excludedPictos);
			pictos = new Picto[list.size()];
			list.toArray(pictos);
		}

		// sort by text array pictograms
		Comparator comparator = new Picto.CompareByText();
		// binarySearch below needs the array sorted with this same comparator. If several pictos
		// compare equal by text, any one of them may be selected.
		Arrays.sort(pictos, comparator);

		pictoGrid.removeAllImages();
		pictoGrid.addPictoArrays(pictos, pictos);
		if (selection != null) {
			selectIndex = Arrays.binarySearch(pictos, selection, comparator);
			if (selectIndex > -1) {
				pictoGrid.setSelectionByIndex(selectIndex);
				pictoGrid.scrollToSelection();
			}
		}
		pictoGrid.layout();
		currentTag = tag;
	}

	/**
	 * Shows a search result sorted by text with no selection. It refreshes with updateContentSize
	 * instead of layout.
	 */
	private void loadPictoImagesByList(List listPictoSearch) {
		Picto[] pictos = new Picto[listPictoSearch.size()];

		listPictoSearch.toArray(pictos);
		// sort by text array pictograms
		Comparator comparator = new Picto.CompareByText();
		Arrays.sort(pictos, comparator);

		pictoGrid.removeAllImages();
		pictoGrid.addPictoArrays(pictos, pictos);
		pictoGrid.updateContentSize();

	}

	/**
	 * Create the three buttons on the Gallery.
	 */
	private void createButtonsGallery() {
		Composite buttonPanel = new Composite(group, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		// Three equal-width columns, one for each of New, Edit and Remove.
		buttonPanel.setLayout(new GridLayout(3, true));
		// Button "New"
		newButton = addButtonGallery(buttonPanel, lang.getString("label_button_new"),
				this);
		// Button "Edit"
		editButton = addButtonGallery(buttonPanel, lang.getString("label_button_edit"),
				this);
		// Button "Remove"
		removeButton = addButtonGallery(buttonPanel, lang.getString("label_button_remove"),
				this);
	}

	/**
	 * Adds a push button to the given panel.
	 * 
	 * @param panel
	 *            The panel holding the button.
	 * @param text
	 *            The text for the button.
	 * @param listener
	 *            The listener for the button.
	 * @return The <code>Button</code> created.
	 */
	private Button addButtonGallery(Composite panel, String text,
			SelectionListener listener) {

		Button button = new Button(panel, SWT.PUSH);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		button.setLayoutData(gridData);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

}
