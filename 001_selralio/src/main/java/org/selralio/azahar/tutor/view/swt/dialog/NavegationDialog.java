/*
 * SWT dialog that edits the navigation settings of a ScreenManagerModel through six yes/no radio
 * groups, two of which also hold a clickable picto icon. createOptions builds each group, seeding
 * it from the model, then runs updateDataComposites to force and disable the options that depend
 * on others. Each later radio selection, apart from the touch radios, re-runs those rules through
 * widgetSelected. Accept copies every value and any chosen picto name into the model and closes;
 * Cancel closes without writing. Clicking an icon opens a picto picker and keeps the chosen Picto
 * as the icon's widget data until Accept reads it.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ScreenManagerModel;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Dialogo que nos permite modificar las opciones de navegación de una
 * actividad incluyendo áreas táctiles de acceso
 * 
 */
public class NavegationDialog extends TutorDialog implements
		SelectionListener, MouseListener {

	/**
	 * Each key built from this prefix is looked up in the language bundle, and the text is
	 * attached as help to the matching group.
	 */
	private static final String HELP_MANAGER_PREFIX = "help_manager_";
	private static final String HELP_MANAGER_STEPS_GUIDE = HELP_MANAGER_PREFIX
			+ "steps_guide";
	private static final String HELP_MANAGER_MOVE_STEPS_GUIDE = HELP_MANAGER_PREFIX
			+ "move_steps_guide";
	private static final String HELP_MANAGER_START_BUTTON = HELP_MANAGER_PREFIX
			+ "start_button";
	private static final String HELP_MANAGER_BACK_BUTTON = HELP_MANAGER_PREFIX
			+ "back_button";
	private static final String HELP_MANAGER_TRANSITIONS = HELP_MANAGER_PREFIX
			+ "transitions";
	private static final String HELP_MANAGER_TOUCH = HELP_MANAGER_PREFIX
			+ "touch";

	/**
	 * Both buttons are told apart from the radio buttons by identity in widgetSelected.
	 */
	private Button btnAccept;
	private Button btnCancel;

	/**
	 * Read when the groups are built and written only in onAcceptButton.
	 */
	private ScreenManagerModel screenModel;

	/**
	 * The groups that updateDataComposites enables or disables as the dependency rules require.
	 */
	private Composite guideOptionsComposite;
	private Composite moveGuideOptionsComposite;
	private Composite transitionsOptionsComposite;
	private Composite touchComposite;
	private Composite startButtonOptionComposite;
	private Composite backButtonOptionComposite;

	/**
	 * The widget data of each icon holds the currently chosen Picto, or null while none has been
	 * chosen.
	 */
	private Icon pictoStartIcon;
	private Icon pictoBackIcon;

	/**
	 * Each is assigned by its builder method and must exist before updateDataComposites runs.
	 */
	private RadioOption guideOption;
	private RadioOption moveOption;
	private RadioOption transitionOption;
	private RadioOption touchOption;
	private RadioOption startOption;
	private RadioOption backOption;

	/**
	 * RadioButtons style
	 */
	private class RadioOption {
		Button radioYes;
		Button radioNo;

		public RadioOption(Button radioYes, Button radioNo) {
			super();
			this.radioYes = radioYes;
			this.radioNo = radioNo;
		}

		/**
		 * The value comes from the yes button alone, so a pair with neither button selected reads
		 * as false.
		 */
		public boolean getValue() {
			return this.radioYes.getSelection();
		}

		/**
		 * Both buttons are set so that exactly one is selected. Setting the selection in code does
		 * not fire SWT selection events, so updateDataComposites can call this without re-entering
		 * widgetSelected.
		 */
		public void setValue(boolean value) {
			this.radioYes.setSelection(value);
			this.radioNo.setSelection(!value);
		}
	}

	/**
	 * Constructor
	 */
	NavegationDialog(Shell parent, LanguageBundle lang,
			ScreenManagerModel screenModel) {
		// The model must be non-null, since every group builder reads its initial value from it.
		super(parent, lang);
		this.screenModel = screenModel;
	}

	/**
	 * The title is set before the superclass creation runs, and its result is passed on unchanged.
	 */
	protected boolean onDialogCreate() {
		setText(lang.getString("title_navegation"));
		return super.onDialogCreate();
	}

	/**
	 * The builders must run before updateDataComposites, because each one assigns the RadioOption
	 * field that the rules read.
	 */
	protected void createOptions(Composite panel) {
		panel.setLayout(createGridLayout(1, false));

		guideOptionsComposite = guideOptions(panel);
		guideOptionsComposite.setLayoutData(createGridData());

		moveGuideOptionsComposite = moveGuideOptions(panel);
		moveGuideOptionsComposite.setLayoutData(createGridData());

		transitionsOptionsComposite = transitionsOptions(panel);
		transitionsOptionsComposite.setLayoutData(createGridData());

		touchComposite = touchOptions(panel);
		touchComposite.setLayoutData(createGridData());

		startButtonOptionComposite = startButtonOption(panel);
		startButtonOptionComposite.setLayoutData(createGridData());

		backButtonOptionComposite = backButtonOption(panel);
		backButtonOptionComposite.setLayoutData(createGridData());

		// Applying the rules once here means values loaded from the model that break them are
		// corrected before the dialog is shown.
		updateDataComposites();
	}

	/**
	 * The move option is stored through setStepTeacchNavigation. A picto name is written only when
	 * its icon holds a Picto, so with no choice the model keeps its earlier picto.
	 */
	private void onAcceptButton() {
		screenModel.setGuide(guideOption.getValue());
		screenModel.setStepTeacchNavigation(moveOption.getValue());
		screenModel.setStartButton(startOption.getValue());
		Picto picto = (Picto) pictoStartIcon.getData();
		// No picto may have been chosen yet
		if (picto != null) {
			screenModel.setPictoStart(picto.getName());
		}
		screenModel.setBackButton(backOption.getValue());
		picto = (Picto) pictoBackIcon.getData();
		if (picto != null) {
			screenModel.setPictoBack(picto.getName());
		}
		screenModel.setTransitionsOptions(transitionOption.getValue());
		screenModel.setTouchNavigation(touchOption.getValue());

		// Values are read back from the model after all the setters, so the log shows what was
		// actually stored.
		Log.logDebug(new StringBuffer("guide ").append(screenModel.getGuide())
				.append(" stepTeacchNavigation ").append(
						screenModel.getStepTeacchNavigation()).append(" start ")
				.append(screenModel.getStartButton()).append(" ").append(
						screenModel.getStartPicto()).append(" back ").append(
						screenModel.getBackButton()).append(" ").append(
						screenModel.getBackPicto()).append(" transiciones ")
				.append(screenModel.getTransitionsOptions()).append(
						" pulsado tactil ").append(
						screenModel.getTouchNavigation()).toString());
		// Accept closes with the same null result as Cancel, because the outcome lives in the
		// model, not in the dialog's return value.
		closeDialog(null);
	}

	protected void createButtons() {
		// The dialog is the selection listener for both buttons, so widgetSelected handles them
		// alongside the radios.
		this.btnAccept = addButton(lang.getString("label_button_accept"), this);
		this.btnCancel = addButton(lang.getString("label_button_cancel"), this);
	}

	/**
	 * Any source other than the two buttons is a radio that registered this listener, so the
	 * dependency rules are re-applied.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == btnAccept) {
			onAcceptButton();
		} else if (e.widget == btnCancel) {
			closeDialog(null);
		} else {
			updateDataComposites();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		this.widgetSelected(e);
	}

	/**
	 * The three rules run in order, and a later rule can override an earlier one. For example,
	 * guide=yes and move=yes give start=no and back=no, then transitions=no with touch=false, and
	 * finally touch=true and disabled because transitions is no.
	 */
	private void updateDataComposites() {

		// Guía de pasos
		if (guideOption.getValue()) {
			SWTUtilities.setEnabled(moveGuideOptionsComposite, true);
			// Opciones de inicio y Atrás
			startOption.setValue(false);
			SWTUtilities.setEnabled(startButtonOptionComposite, false);
			backOption.setValue(false);
			SWTUtilities.setEnabled(backButtonOptionComposite, false);
		} else {
			moveOption.setValue(false);
			SWTUtilities.setEnabled(moveGuideOptionsComposite, false);
			// Opciones de inicio y Atrás
			SWTUtilities.setEnabled(startButtonOptionComposite, true);
			SWTUtilities.setEnabled(backButtonOptionComposite, true);
		}

		// Moving through the guide excludes transitions and touch navigation, so both are cleared
		// and locked.
		if (moveOption.getValue()) {
			// Opciones de transiciones y pulsado táctil
			transitionOption.setValue(false);
			SWTUtilities.setEnabled(transitionsOptionsComposite, false);
			touchOption.setValue(false);
			SWTUtilities.setEnabled(touchComposite, false);
		} else {
			// Opciones de transiciones y pulsado táctil
			SWTUtilities.setEnabled(transitionsOptionsComposite, true);
			SWTUtilities.setEnabled(touchComposite, true);
		}

		// This runs last, so touch can only be edited when transitions is yes; otherwise it is
		// forced to yes, overriding the earlier block.
		if (transitionOption.getValue()) {
			SWTUtilities.setEnabled(touchComposite, true);
		} else {
			touchOption.setValue(true);
			SWTUtilities.setEnabled(touchComposite, false);
		}
	}

	/**
	 * Each group builder follows the same pattern: a titled Group with a two-column grid, a help
	 * text, yes on the left and no on the right, and a RadioOption seeded from the model.
	 */
	private Composite guideOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, false));
		group.setText(lang.getString("label_group_use_guide"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_STEPS_GUIDE));

		// Both radios share the same Group parent, which SWT treats as one radio set, so choosing
		// one deselects the other.
		Button guideYesBtn = new Button(group, SWT.RADIO);
		guideYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		guideYesBtn.setLayoutData(gd);
		guideYesBtn.addSelectionListener(this);

		Button guideNoBtn = new Button(group, SWT.RADIO);
		guideNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		guideNoBtn.setLayoutData(gd);
		guideNoBtn.addSelectionListener(this);

		guideOption = new RadioOption(guideYesBtn, guideNoBtn);
		guideOption.setValue(screenModel.getGuide());

		return group;
	}

	/**
	 * Same pattern as guideOptions, for the option stored through setStepTeacchNavigation.
	 */
	private Composite moveGuideOptions(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, false));
		group.setText(lang.getString("label_group_move_guide"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_MOVE_STEPS_GUIDE));

		Button moveGuideYesBtn = new Button(group, SWT.RADIO);
		moveGuideYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		moveGuideYesBtn.setLayoutData(gd);
		moveGuideYesBtn.addSelectionListener(this);

		Button moveGuideNoBtn = new Button(group, SWT.RADIO);
		moveGuideNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		moveGuideNoBtn.setLayoutData(gd);
		moveGuideNoBtn.addSelectionListener(this);

		moveOption = new RadioOption(moveGuideYesBtn, moveGuideNoBtn);
		moveOption.setValue(screenModel.getStepTeacchNavigation());

		return group;
	}

	/**
	 * Same pattern as guideOptions. The value chosen here decides in updateDataComposites whether
	 * touch can be edited.
	 */
	private Composite transitionsOptions(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, false));
		group.setText(lang.getString("label_group_transitions"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_TRANSITIONS));

		Button transitionYesBtn = new Button(group, SWT.RADIO);
		transitionYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		transitionYesBtn.setLayoutData(gd);
		transitionYesBtn.addSelectionListener(this);

		Button transitionNoBtn = new Button(group, SWT.RADIO);
		transitionNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		transitionNoBtn.setLayoutData(gd);
		transitionNoBtn.addSelectionListener(this);

		transitionOption = new RadioOption(transitionYesBtn, transitionNoBtn);
		transitionOption.setValue(screenModel.getTransitionsOptions());

		return group;
	}

	private Composite touchOptions(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(2, false));
		group.setText(lang.getString("label_group_touch"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_TOUCH));

		// Neither touch radio registers a selection listener, so choosing one does not re-run
		// updateDataComposites; its value is only read on Accept.
		Button touchYesBtn = new Button(group, SWT.RADIO);
		touchYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		touchYesBtn.setLayoutData(gd);

		Button touchNoBtn = new Button(group, SWT.RADIO);
		touchNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		touchNoBtn.setLayoutData(gd);

		touchOption = new RadioOption(touchYesBtn, touchNoBtn);
		touchOption.setValue(screenModel.getTouchNavigation());

		return group;
	}

	/**
	 * Three columns hold the picto icon followed by the yes and no radios.
	 */
	private Composite startButtonOption(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(3, false));
		group.setText(lang.getString("label_group_start_button"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_START_BUTTON));

		// With a picto already in the model, the icon is built with its loaded image and colour,
		// and setPicto stores it as data. Otherwise an empty icon paints a prompt while its data
		// is null.
		if (screenModel.getStartPicto() != null) {
			pictoStartIcon = new Icon(group, SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS))
					.append(screenModel.getStartPicto().getImage()).toString()), screenModel
					.getStartPicto().getColor());
			setPicto(screenModel.getStartPicto(), pictoStartIcon);
		} else {
			pictoStartIcon = new Icon(group);
			pictoStartIcon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					drawNoPictoText(e);
				}
			});
		}
		// A mouse click on the icon opens the picto picker through mouseUp.
		pictoStartIcon.addMouseListener(this);

		Button startYesBtn = new Button(group, SWT.RADIO);
		startYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		startYesBtn.setLayoutData(gd);
		startYesBtn.addSelectionListener(this);

		Button startNoBtn = new Button(group, SWT.RADIO);
		startNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		startNoBtn.setLayoutData(gd);
		startNoBtn.addSelectionListener(this);

		startOption = new RadioOption(startYesBtn, startNoBtn);
		startOption.setValue(screenModel.getStartButton());

		return group;
	}

	/**
	 * Mirrors startButtonOption for the back button and its picto.
	 */
	private Composite backButtonOption(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		group.setLayout(createGridLayout(3, false));
		group.setText(lang.getString("label_group_back_button"));
		HelpIconStuff.associateHelpToControl(group,
				lang.getString(HELP_MANAGER_BACK_BUTTON));

		if (screenModel.getBackPicto() != null) {
			pictoBackIcon = new Icon(group, SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS))
					.append(screenModel.getBackPicto().getImage()).toString()), screenModel
					.getBackPicto().getColor());
			setPicto(screenModel.getBackPicto(), pictoBackIcon);
		} else {
			pictoBackIcon = new Icon(group);
			pictoBackIcon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					drawNoPictoText(e);
				}
			});
		}
		pictoBackIcon.addMouseListener(this);

		Button backYesBtn = new Button(group, SWT.RADIO);
		backYesBtn.setText(lang.getString("label_radio_yes"));
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		backYesBtn.setLayoutData(gd);
		backYesBtn.addSelectionListener(this);

		Button backNoBtn = new Button(group, SWT.RADIO);
		backNoBtn.setText(lang.getString("label_radio_no"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		backNoBtn.setLayoutData(gd);
		backNoBtn.addSelectionListener(this);

		backOption = new RadioOption(backYesBtn, backNoBtn);
		backOption.setValue(screenModel.getBackButton());

		return group;
	}

	/**
	 * The prompt is drawn only while no Picto is stored, so it disappears once setPicto sets the
	 * data. A disabled icon draws it in dark grey, and DRAW_DELIMITER makes line breaks in the
	 * text render as new lines.
	 */
	private void drawNoPictoText(PaintEvent e) {
		if (e.widget.getData() == null) {
			String msg = lang.getString("click_to_select_img");
			Icon icon = (Icon) e.widget;
			if (!icon.getEnabled()) {
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			e.gc.drawText(msg, 5, 10, SWT.DRAW_DELIMITER);
		}
	}

	/* MOUSELISTENER */
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
		// Only the two picto icons react to mouse clicks; other widgets are ignored here.
		if ((e.widget == pictoStartIcon || e.widget == pictoBackIcon))
			onPictoMouseUp((Icon) e.widget);
	}

	private void onPictoMouseUp(Icon picto) {
		// The factory comes from the tutor view and uses this dialog's language bundle.
		DialogFactory factory = tutorView().dialogFactory(lang);

		// The current picto is passed in so the picker can open on it, and it is also set as the
		// default selection.
		PictoDialog2 dialog = factory.createPictoDialog(picto.getShell(),
				1, (Picto) picto.getData(), null);

		dialog.setDefaultSelection((Picto) picto.getData());

		// A null result leaves the icon unchanged, so closing the picker without a choice keeps
		// the previous picto.
		Picto newPicto = (Picto) dialog.open();
		if ((picto != null) && (newPicto != null)) {
			setPicto(newPicto, picto);
		}
	}

	/**
	 * The data is stored first so that the paint listener and onAcceptButton see the new value.
	 * The image path is the icon name appended to Utils.DIR_ICONS, and a null picto clears both
	 * the image and the colour.
	 */
	private void setPicto(Picto newPicto, Icon picto) {
		picto.setData(newPicto);
		if (newPicto != null) {
			picto.setImageData(SWTUtilities.loadImage(new StringBuffer(String.valueOf(Utils.DIR_ICONS)).append(
					newPicto.getImage()).toString()));
			picto.setBackgroundColor(newPicto.getColor());
		} else {
			picto.setImageData(null);
			picto.setBackgroundColor(null);
		}
		// Redrawing is needed so the new image, or the prompt text, appears at once.
		picto.redraw();
	}

	/**
	 * Each group fills the row horizontally and sits at the bottom of its cell, taking spare width
	 * but not height. This data replaces the FILL_BOTH data each builder set on its Group.
	 */
	private GridData createGridData() {
		return new GridData(SWT.FILL, SWT.BOTTOM, true, false);
	}

}
