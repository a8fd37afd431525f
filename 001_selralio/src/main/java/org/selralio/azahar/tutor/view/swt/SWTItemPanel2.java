/*
 * Builds the main menu panel with two scrollable icon areas and keeps them in step with the
 * tutor's MainMenuModel. One area lists installed applications, and clicking one reports its class
 * through notifyItemSelected. The other area shows direct accesses: clicking selects one, and the
 * arrow, remove and save buttons reorder, drop or persist entries in the model, then mirror the
 * change in the widgets. The constructor builds the whole widget tree once, and each later add or
 * remove resizes the affected scroll content. selectedDirectAccess is shared by the mouse and
 * button listeners, and updateDirectAccessButtons derives every button's enabled state from it and
 * from the model's modified flag.
 */
package org.selralio.azahar.tutor.view.swt;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.ApplicationManager;
import org.selralio.azahar.tutor.Tutor;
import org.selralio.azahar.tutor.itempanel.AbstractItemPanel;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.DialogManagerOptions;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.selralio.azahar.tutor.view.swt.utils.ButtonPainter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SWTItemPanel2 extends AbstractItemPanel implements
		DisposeListener {

	/**
	 * Classpath resources for the arrow images, loaded and scaled by createButtonImage.
	 */
	private static final String LEFT_ARROW = "res/left_arrow.svg";
	private static final String RIGHT_ARROW = "res/right_arrow.svg";
	/**
	 * Widget data key holding an application icon's class name; removeItem matches on it and
	 * appIconMouseListener reports it.
	 */
	private static final String KEY_ID = "id";
	private static final String HELP_ELEM_VISIBLE = "help_elem_visible";
	private static final String HELP_APPS_AVAILABLE = "help_apps_available";
	private final Composite panel;
	private Composite applicationsGroup;
	private Composite directAccessesGroup;
	/**
	 * The one highlighted direct-access icon, or null. The mouse listener clears the previous
	 * highlight before setting a new one, so only one is selected at a time.
	 */
	IconWithText selectedDirectAccess;
	private Button moveBeforeButton;
	private Button moveAfterButton;
	private Button saveButton;
	private Button removeButton;
	private MainMenuModel mainMenuModel;
	/**
	 * Owned SWT color built from the model's background; it is disposed before each replacement
	 * and when the panel is disposed.
	 */
	private Color directAccessBgColor;

	/**
	 * The tutor view must be an SWTTutorView, since its shell is the parent. The dispose listener
	 * is registered so widgetDisposed can free the background color.
	 */
	SWTItemPanel2(Tutor tutor) {
		super(tutor);
		mainMenuModel = tutor.getMainMenuModel();
		Composite parent = ((SWTTutorView) getTutorView()).getShell();
		panel = createPanel(parent);
		panel.addDisposeListener(this);
	}

	public void addItem(ApplicationInfoEx appInfo) {
		createAppIcon(appInfo);
		resizePanel(applicationsGroup);
	}

	/**
	 * Disposes only the first child whose id equals appClass. A null or unknown class changes
	 * nothing and skips the resize.
	 */
	public void removeItem(String appClass) {
		if (appClass != null) {
			Control[] children = applicationsGroup.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (appClass.equals(children[i].getData(KEY_ID))) {
					children[i].dispose();
					resizePanel(applicationsGroup);
					return;
				}
			}
		}
	}

	/**
	 * Disposes every application icon, then shrinks the content to the now empty rows.
	 */
	public void removeItems() {
		Control[] children = applicationsGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		resizePanel(applicationsGroup);
	}

	public void addDirectAccess(String appClass, long id, Picto picto) {
		createDirectAccess(appClass, id, picto);
		resizePanel(directAccessesGroup);
	}

	/**
	 * The selection is cleared because it may point at an icon just disposed; the buttons are not
	 * refreshed here.
	 */
	public void removeAllDirectAccess() {
		Control[] children = directAccessesGroup.getChildren();
		int tam = children.length;
		for (int i = 0; i < tam; i++)
			children[i].dispose();
		resizePanel(directAccessesGroup);
		selectedDirectAccess = null;
	}

	/**
	 * Finds the icon by class name and id. If the removed icon was selected, the selection is
	 * cleared first, so updateDirectAccessButtons never compares against a disposed widget. An
	 * unknown pair does nothing.
	 */
	public void removeDirectAccess(String appName, long id) {
		IconWithText ic = findDAIcon(appName, id);

		if (ic != null) {
			ic.dispose();
			resizePanel(directAccessesGroup);
			directAccessesGroup.layout();
			if (selectedDirectAccess == ic) {
				selectedDirectAccess = null;
			}
			updateDirectAccessButtons();
		}
	}

	/**
	 * Only the image and color change; the text and position stay. An unknown pair is ignored.
	 */
	public void updateDirectAccess(String appName, long id, Picto picto) {
		IconWithText ic = findDAIcon(appName, id);
		if (ic != null) {
			ic.setIconImageData(SWTUtilities.loadImage(Utils.DIR_ICONS + picto.getImage()));
			ic.setIconColor(picto.getColor());
		}
	}

	/**
	 * Rebuilds the direct accesses from the model, then moveAbove(null) raises the panel above its
	 * sibling controls in the shell.
	 */
	public void show() {
		updateDirectAccesses();
		panel.moveAbove(null);
	}

	/**
	 * Refreshes the button states before the base class handles the reload.
	 */
	public void onReloaded() {
		updateDirectAccessButtons();
		super.onReloaded();
	}

	/**
	 * The cast assumes Image.loadImage returns the SWT implementation. The class name stored under
	 * KEY_ID is what clicks report.
	 */
	private IconWithText createAppIcon(ApplicationInfoEx appInfo) {
		IconWithText icon = new IconWithText(applicationsGroup);
		SWTImage image = (SWTImage) Image.loadImage(appInfo.getIconImage());
		icon.setIconImageData(image);
		icon.setText(appInfo.getLocalAppName());
		icon.setData(KEY_ID, appInfo.getAppClass());
		icon.addMouseListener(appIconMouseListener);
		return icon;
	}

	/**
	 * The label is set only when the application manager knows appClass; otherwise the icon has no
	 * text. The "name" and "idConf" data are read back by findDAIcon and by the move and remove
	 * listeners.
	 */
	private IconWithText createDirectAccess(String appClass, long id,
			Picto picto) {
		IconWithText icon = new IconWithText(directAccessesGroup);
		ApplicationInfo appInfo = getTutor().getAppManager().getAppInfoByClassName(appClass);
		if (appInfo != null) {
			icon.setText(picto.getText());
		}
		SWTImage imageData = SWTUtilities.loadImage(Utils.DIR_ICONS + picto.getImage());
		icon.setIconImageData(imageData);
		icon.setIconColor(picto.getColor());
		icon.setData("name", appClass);
		icon.setData("idConf", new Long(id));
		icon.addMouseListener(directAccessMouseListener);
		return icon;
	}

	/**
	 * Fixes the width to the parent's client area and lets computeSize pick the height. For a
	 * 300-pixel-wide viewport, the icons wrap at 300 and the content grows taller, which the
	 * vertical scrollbar then covers.
	 */
	private void resizePanel(Composite panel) {
		Rectangle ca = panel.getParent().getClientArea();
		panel.setSize(panel.computeSize(ca.width, SWT.DEFAULT));
		panel.layout();
	}

	/**
	 * A one-column grid stacks a content area over a bottom button row. The content's vertical
	 * FillLayout gives the applications group and the direct-access group equal heights.
	 */
	private Composite createPanel(Composite parent) {
		Composite res = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 2;

		res.setLayout(layout);
		{
			Composite content = new Composite(res, SWT.NONE);
			content.setLayout(new FillLayout(SWT.VERTICAL));
			content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Group group = new Group(content, SWT.NONE);
			group.setText(getLang().getString("label_group_available_apps"));
			group.setLayout(new FillLayout());
			applicationsGroup = (Composite) new ScrollPanel(group, SWT.V_SCROLL)
					.getContent();
			// With pack false, every icon takes the size of the largest, and fill stretches them
			// to the row height, so the rows line up.
			RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
			rowLayout.center = true;
			rowLayout.fill = true;
			rowLayout.justify = false;
			rowLayout.pack = false;
			applicationsGroup.setLayout(rowLayout);
			HelpIconStuff.associateHelpToControl(group, getLang().getString(
					HELP_APPS_AVAILABLE));

			// direct accesses
			group = new Group(content, SWT.NONE);
			group.setText(getLang().getString("label_group_direct_accesses"));
			// Four columns hold the two arrows, remove and save on the first row. The scroll panel
			// below spans all four.
			GridLayout layoutGroup = new GridLayout(4, false);
			layoutGroup.marginWidth = 2;
			layoutGroup.marginHeight = 2;
			layoutGroup.verticalSpacing = 2;
			group.setLayout(layoutGroup);

			// Arrow images are FONT_SIZE + 4 on each side, and the buttons are hinted to twice
			// that. For a font size of 10 this gives a 14x14 image on a 28x28 button.
			Point arrowSize = new Point(SWTUtilities.FONT_SIZE + 4,
					SWTUtilities.FONT_SIZE + 4);

			// The arrow, remove and save buttons start disabled until a selection or model change
			// enables them through updateDirectAccessButtons.
			moveBeforeButton = new Button(group, SWT.PUSH);
			moveBeforeButton.addSelectionListener(moveBeforeSelection);
			moveBeforeButton.setEnabled(false);
			GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.widthHint = arrowSize.x * 2;
			gd.heightHint = arrowSize.y * 2;
			moveBeforeButton.setLayoutData(gd);

			moveAfterButton = new Button(group, SWT.PUSH);
			moveAfterButton.addSelectionListener(moveAfterSelection);
			moveAfterButton.setEnabled(false);
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.widthHint = arrowSize.x * 2;
			gd.heightHint = arrowSize.y * 2;
			moveAfterButton.setLayoutData(gd);

			Display display = group.getDisplay();
			org.eclipse.swt.graphics.Image image = createButtonImage(display, LEFT_ARROW, arrowSize);
			new ButtonPainter(moveBeforeButton, image);

			image = createButtonImage(display, RIGHT_ARROW, arrowSize);
			new ButtonPainter(moveAfterButton, image);

			removeButton = new Button(group, SWT.PUSH);
			removeButton
					.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			removeButton.setText(getLang().getString("label_button_remove"));
			removeButton.addSelectionListener(removeButtonSelection);
			removeButton.setEnabled(false);

			saveButton = new Button(group, SWT.PUSH);
			// Grabbing the spare horizontal space with right alignment pushes save to the far edge
			// of the row.
			saveButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
					false));
			saveButton.setText(getLang().getString("label_button_save"));
			saveButton.addSelectionListener(saveButtonSelection);
			saveButton.setEnabled(false);

			ScrollPanel scrollPanel = new ScrollPanel(group, SWT.BORDER
					| SWT.V_SCROLL);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
			scrollPanel.setLayoutData(gd);
			directAccessesGroup = (Composite) scrollPanel.getContent();
			rowLayout = new RowLayout(SWT.HORIZONTAL);
			rowLayout.center = true;
			rowLayout.fill = true;
			rowLayout.justify = false;
			rowLayout.pack = false;
			directAccessesGroup.setLayout(rowLayout);
			HelpIconStuff.associateHelpToControl(group, getLang().getString(
					HELP_ELEM_VISIBLE));
		}
		Composite bottomComposite = new Composite(res, SWT.NONE);
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
				false));
		// Three columns that all grab space share the bottom row equally.
		layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		bottomComposite.setLayout(layout);
		Button managerButton = new Button(bottomComposite, SWT.PUSH);
		managerButton.setText(getLang().getString(
				"label_button_manager_global_opts"));
		managerButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
				false));
		managerButton.addSelectionListener(managerButtonListener);

		Button installButton = new Button(bottomComposite, SWT.PUSH);
		installButton.setText(getLang().getString("label_button_install_uninstall"));
		installButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		installButton.addSelectionListener(installButtonListener);

		Button exitButton = new Button(bottomComposite, SWT.PUSH);
		exitButton.setText(getLang().getString("label_button_exit"));
		exitButton.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		exitButton.addSelectionListener(exitButtonListener);

		return res;
	}

	/**
	 * Returns null when the resource cannot be loaded or yields no image data. Otherwise it
	 * returns a new SWT image scaled to exactly size, which the caller hands to a ButtonPainter.
	 */
	private final org.eclipse.swt.graphics.Image createButtonImage(Display display, String resource,
			Point size) {
		org.eclipse.swt.graphics.Image res = null;
		URL imageURL = getClass().getClassLoader().getResource(resource);
		Image image = Image.loadImage(imageURL);
		if (image != null) {
			ImageData imgData = ((SWTImage) image).getImageData(size.x, size.y);
			if (imgData != null)
				res = new org.eclipse.swt.graphics.Image(display, imgData.scaledTo(size.x, size.y));
		}
		return res;
	}

	/**
	 * The exit button closes the whole tutor view.
	 */
	private final SelectionListener exitButtonListener = new ButtonSelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			getTutorView().close();
		}
	};

	private final MouseListener appIconMouseListener = new MouseAdapter() {
		public void mouseUp(MouseEvent e) {
			notifyItemSelected((String) e.widget.getData(KEY_ID));
		}
	};

	/**
	 * The "iconWithTextObject" data resolves the clicked widget to its IconWithText. A click
	 * toggles that icon and clears any other selection. For example, with A selected, clicking B
	 * leaves only B selected, and clicking B again leaves none.
	 */
	private final MouseListener directAccessMouseListener = new MouseAdapter() {

		public void mouseUp(MouseEvent e) {
			IconWithText icon = (IconWithText) e.widget
					.getData("iconWithTextObject");
			icon.setSelection(!icon.getSelection());
			if (selectedDirectAccess != null && selectedDirectAccess != icon) {
				selectedDirectAccess.setSelection(false);
			}
			if (icon.getSelection()) {
				selectedDirectAccess = icon;
			} else {
				selectedDirectAccess = null;
			}
			updateDirectAccessButtons();
		}
	};

	/**
	 * The model is updated first, then the icon is moved above its previous sibling to match.
	 * Finally the scroll view is brought to the icon so it stays visible. The button is disabled
	 * for the first icon, so a previous sibling normally exists.
	 */
	private final SelectionListener moveBeforeSelection = new ButtonSelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (selectedDirectAccess != null) {
				String name = (String) selectedDirectAccess.getData("name");
				Long idConf = (Long) selectedDirectAccess.getData("idConf");
				// update the model
				mainMenuModel.moveAccessBefore(name, idConf);
				// update the view
				Control[] directAccesses = directAccessesGroup.getChildren();
				Control previousControl = getPreviousControl(directAccesses, selectedDirectAccess);
				selectedDirectAccess.moveAbove(previousControl);
				directAccessesGroup.layout();
				updateDirectAccessButtons();
				ScrolledComposite scroll = (ScrolledComposite) directAccessesGroup.getParent();
				scroll.showControl(selectedDirectAccess);
			}
		}
	};

	/**
	 * This mirrors moveBeforeSelection: the model is updated, the icon moves below its next
	 * sibling, and the view scrolls to keep it in sight.
	 */
	private final SelectionListener moveAfterSelection = new ButtonSelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (selectedDirectAccess != null) {
				String name = (String) selectedDirectAccess.getData("name");
				Long idConf = (Long) selectedDirectAccess.getData("idConf");
				// update the model
				mainMenuModel.moveAccessAfter(name, idConf);
				// update the view
				Control[] directAccesses = directAccessesGroup.getChildren();
				Control nextControl = getNextControl(directAccesses, selectedDirectAccess);
				selectedDirectAccess.moveBelow(nextControl);
				directAccessesGroup.layout();
				updateDirectAccessButtons();
				ScrolledComposite scroll = (ScrolledComposite) directAccessesGroup.getParent();
				scroll.showControl(selectedDirectAccess);
			}
		}
	};

	/**
	 * Tells the model to drop the selected access by name and id. This listener itself disposes no
	 * icon and does not reset selectedDirectAccess.
	 */
	private final SelectionListener removeButtonSelection = new ButtonSelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (selectedDirectAccess != null) {
				String name = (String) selectedDirectAccess.getData("name");
				Long idConf = (Long) selectedDirectAccess.getData("idConf");
				mainMenuModel.removeAccess(name, idConf.longValue());
				directAccessesGroup.layout();
				updateDirectAccessButtons();
			}
		}
	};

	/**
	 * Saves only when the model reports changes. The refresh then lets the save button follow
	 * isModified again.
	 */
	private final SelectionListener saveButtonSelection = new ButtonSelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (mainMenuModel.isModified()) {
				mainMenuModel.save();
			}
			updateDirectAccessButtons();
		}
	};

	/**
	 * Move-before is enabled unless the selection is the first child, and move-after unless it is
	 * the last. With a single icon, both stay off. This assumes the selection is still a child of
	 * the group, so the array is not empty. The redraw calls force a repaint after each enablement
	 * change.
	 */
	final void updateDirectAccessButtons() {
		boolean activeMoveBeforeButton = false; 
		boolean activeMoveAfterButton = false;
		if (selectedDirectAccess != null) {
			Control[] directAccesses = directAccessesGroup.getChildren();
			if (selectedDirectAccess != directAccesses[0]) {
				activeMoveBeforeButton = true;
			}
			if (selectedDirectAccess != directAccesses[directAccesses.length - 1]) {
				activeMoveAfterButton = true;
			}
			removeButton.setEnabled(true);
		} else {
			removeButton.setEnabled(false);
		}
		moveBeforeButton.setEnabled(activeMoveBeforeButton);
		moveBeforeButton.redraw();
		moveAfterButton.setEnabled(activeMoveAfterButton);
		moveAfterButton.redraw();
		saveButton.setEnabled(mainMenuModel.isModified());
	}

	/**
	 * Returns null when the pivot is first or absent, because both give an index of 0 or -1. For
	 * [A, B, C] with pivot C, the result is B.
	 */
	private final Control getPreviousControl(Control[] children, Control childPivot) {
		Control res = null;
		int index = getReferenceIndex(children, childPivot);
		if (index > 0) {
			res = children[index - 1];
		}
		return res;
	}

	/**
	 * Returns null when the pivot is the last child. An absent pivot gives -1, so for a non-empty
	 * array the first child is returned.
	 */
	private final Control getNextControl(Control[] children, Control childPivot) {
		Control res = null;
		int index = getReferenceIndex(children, childPivot);
		if (index < children.length - 1) {
			res = children[index + 1];
		}
		return res;
	}

	/**
	 * Compares by identity, not equals, and returns -1 when the reference is not found.
	 */
	private final int getReferenceIndex(Object[] objectArray, Object reference) {
		for (int i = 0; i < objectArray.length; i++) {
			if (objectArray[i] == reference) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the settings dialog from the button's shell, then reapplies the model's background
	 * color. The disposed check keeps that update from touching widgets whose shell is gone.
	 */
	private final SelectionListener managerButtonListener = new ButtonSelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			Shell shell = ((Button) e.widget).getShell();
			SWTTutorView tutorView = (SWTTutorView) getTutorView(); 
			DialogFactory factory = tutorView.dialogFactory(getLang());
			DialogManagerOptions dialog = factory.createSettingsDialog(shell);
			dialog.open();
			if (!shell.isDisposed()) {
				updateDirectAccessBackground();
			}
		}
	};

	/**
	 * Opens the install and uninstall dialog through the view's dialog factory on the button's
	 * shell.
	 */
	private final SelectionListener installButtonListener = new ButtonSelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			Shell shell = ((Button) e.widget).getShell();
			((SWTTutorView) getTutorView()).dialogFactory(getLang())
					.createApplicationInstallationDialog(shell).open();
		}
	};

	/**
	 * Calls equals on each child's stored name, so every child must carry "name" and "idConf"
	 * data. It returns the first icon matching both.
	 */
	private IconWithText findDAIcon(String appName, long id) {
		Control[] children = directAccessesGroup.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getData("name").equals(appName)
					&& ((Long) children[i].getData("idConf")).longValue() == id) {
				return (IconWithText) children[i];
			}
		}
		return null;
	}

	/**
	 * Clears every icon and the selection, applies the background, then adds one icon per model
	 * entry in list order. Entries whose class is unknown to the application manager are skipped.
	 * Entries whose picto is missing are reported on standard output and skipped.
	 */
	public void updateDirectAccesses() {
		removeAllDirectAccess();
		updateDirectAccessBackground();

		List directAccessesList = mainMenuModel.getDirectAccessList();
		Iterator itr = directAccessesList.iterator();
		while (itr.hasNext()) {
			Config appDirectAccess = (Config) itr.next();
			String className = appDirectAccess.getValue("name");
			ApplicationManager appModel = getTutor().getAppManager();
			ApplicationInfo info = appModel.getAppInfoByClassName(className);
			if (info != null) {
				String directAccessName = info.getAppClass();
				long idConf = appDirectAccess.getLongValue("idConf");
				Picto picto = PictoBase.getInstance().getPicto(appDirectAccess.getValue("picto"));
				if (picto != null) {
					addDirectAccess(directAccessName, idConf, picto);
				} else {
					System.out.println(directAccessName + " no picto");
				}
			}
		}
	}

	/**
	 * A null model color leaves the current colors untouched. Otherwise the old color is disposed
	 * before the new one is created. The new color is then set on the scrolled parent, the content
	 * and each child, so the cast assumes every child is an IconWithText.
	 */
	public void updateDirectAccessBackground() {
		org.selralio.azahar.core.ui.Color bgColor = mainMenuModel.getBackgroundColor();
		if (bgColor != null) {
			SWTUtilities.disposeResource(directAccessBgColor);
			directAccessBgColor = SWTUtilities.createColor(bgColor);
			directAccessesGroup.getParent().setBackground(directAccessBgColor);
			directAccessesGroup.setBackground(directAccessBgColor);
			Control[] children = directAccessesGroup.getChildren();
			for (int i = 0; i < children.length; i++) {
				IconWithText icon = (IconWithText) children[i];
				icon.setBackground(directAccessBgColor);
			}
		}
	}

	/**
	 * Releases the owned background color once the panel is disposed.
	 */
	public void widgetDisposed(DisposeEvent e) {
		SWTUtilities.disposeResource(directAccessBgColor);
	}
}
