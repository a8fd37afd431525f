/*
 * Builds a tabbed dialog that sets how incoming events interrupt applications and which pictos
 * accept or cancel each event. The first tab offers one radio button per mode in OPTIONS plus a
 * custom choice that reveals a list of per-application combos. Each further tab belongs to a
 * service whose handling app the application manager knows, and holds accept and cancel pictos
 * that open a picto picker when clicked. The services model and application manager must be set
 * before the dialog is created, and onDialogCreate checks this before listing applications. On
 * save, combo choices are read back by child position, pictos by tab data, both are written to the
 * model, and the model is saved.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.util.HashMap;
import java.util.Map;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationManager;
import org.selralio.azahar.tutor.model.ServicesModel;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.ScrollPanel;
import org.selralio.azahar.tutor.view.swt.help.HelpIconStuff;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Serves as its own selection listener for the save and cancel buttons; the mode radios and picto
 * options use the separate listeners defined below.
 */
public class EventsDialog extends TutorDialog implements SelectionListener {

	/**
	 * App classes that handle the call, SMS and alarm services; they are the values of eventTypes
	 * and also act as picto tags passed to the picto picker.
	 */
	private static final String APP_ALARMAS = "org.selralio.azahar.apps.alarmas.AppAlarmas";
	private static final String APP_SMS		= "org.selralio.azahar.apps.sms.AppSms";
	private static final String APP_RING	= "org.selralio.azahar.apps.ring.AppRing";

	/**
	 * Mode keys shared by radio buttons, combo entries and model values: a key's index is both its
	 * radio index and its combo index, and language keys are built by prefixing it.
	 */
	private static final String[] OPTIONS = { "NO_INTERRUPT", "AUTOMATIC", "ASK_USER" };

	/**
	 * Assigned in the static initializer from service classes loaded by name, so class
	 * initialization fails if any of them cannot be found.
	 */
	private static final String EVENT_CALL;
	private static final String EVENT_SMS;
	private static final String EVENT_ALARM;

	private static final String HELP_EVENTS_PREFIX = "help_events_";

	private static final String KEY_LABELED_PICTO_ACCEPT = "LabeledPictoAccept";
	private static final String KEY_LABELED_PICTO_CANCEL = "LabeledPictoCancel";

	/**
	 * Maps each service class name to the app class that handles it; built per instance, after the
	 * static initializer has set the EVENT_ names it reads.
	 */
	private final Map eventTypes = createEventTypes();

	private ApplicationManager applicationMgr;
	private ServicesModel model;

	private ApplicationInfo[] applications;
	private Composite applicationsComposite;
	private TabFolder tabFolder;
	private Button saveButton, cancelButton;
	/**
	 * Each radio sits in its own composite, so SWT does not deselect the others; the listeners
	 * clear this button by hand before switching to the new one.
	 */
	private Button modeSelected;

	EventsDialog(Shell parent, LanguageBundle lang) {
		super(parent, lang);
	}

	/**
	 * Both setters must have been called; the checks run first because getApplications reads
	 * applicationMgr, and the array is filled before handing over to the superclass.
	 */
	protected boolean onDialogCreate() {
		checkModels();
		applications = getApplications();
		setText(lang.getString("title_notifications"));
		return super.onDialogCreate();
	}

	protected void createOptions(Composite panel) {
		panel.setLayout(createGridLayout(1, false));
		tabFolder = new TabFolder(panel, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTabs(tabFolder);
	}

	protected void createButtons() {
		saveButton = addButton(lang.getString("label_button_save"), this);
		cancelButton = addButton(lang.getString("label_button_cancel"), this);
	}

	/**
	 * Either button closes with a null result; only the save button writes anything to the model.
	 */
	public void widgetSelected(final SelectionEvent e) {
		if (e.widget == saveButton) {
			save();
			closeDialog(null);
		} else if (e.widget == cancelButton) {
			closeDialog(null);
		}
	}

	public void widgetDefaultSelected(final SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Component property setter.
	 *
	 * @param model
	 */
	public void setServicesModel(final ServicesModel model) {
		// Rejects null so checkModels can rely on a set field meaning a usable model.
		if (model == null) {
			throw new IllegalArgumentException();
		}
		this.model = model;
	}

	/**
	 * Component property setter.
	 *
	 * @param applicationMgr
	 */
	public void setApplicationManager(final ApplicationManager applicationMgr) {
		if (applicationMgr == null) {
			throw new IllegalArgumentException();
		}
		this.applicationMgr = applicationMgr;
	}

	/**
	 * Prepends two pseudo entries to the manager's list, e.g. three installed apps give five rows:
	 * main menu, notifications, then the three apps in manager order.
	 */
	private ApplicationInfo[] getApplications() {
		final ApplicationInfo[] tmp = applicationMgr.getApplications();
		final ApplicationInfo[] result = new ApplicationInfo[tmp.length + 2];
		// add Main Menu pseudo application
		Class cls = mainMenuClassRef;
		// The Class is cached in a static field after the first lookup; a missing class surfaces
		// as NoClassDefFoundError instead of a checked exception.
		if (cls == null) {
			try {
				cls = Class.forName("org.selralio.azahar.apps.mainmenu.AppMainMenu");
			} catch (final ClassNotFoundException cnf) {
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			mainMenuClassRef = cls;
		}
		result[0] = new ApplicationInfo
				(null, cls.getName(), lang.getString("application_mainmenu"), null, lang);
		// add Notifications pseudo application
		cls = notificationClassRef;
		if (cls == null) {
			try {
				cls = Class.forName
						("org.selralio.azahar.apps.notifications.AppNotification");
			} catch (final ClassNotFoundException cnf) {
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			notificationClassRef = cls;
		}
		result[1] = new ApplicationInfo
				(null, cls.getName(), lang.getString("application_notifications"), null, lang);
		// Real applications start at index 2, after the two pseudo entries.
		System.arraycopy(tmp, 0, result, 2, tmp.length);
		return result;
	}

	private void createTabs(final TabFolder tabFolder) {
		// tab for notification mode
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(lang.getString("title_notifications"));
		item.setControl(createNotificationsComposite(tabFolder));
		// tabs for event types
		final String[] services = model.getServices();
		// A tab is added only when the app class mapped to the service is known to the application
		// manager, so the tab count can be lower than the service count.
		for (int i = 0; i < services.length; ++i) {
			final String appClass = (String)eventTypes.get(services[i]);
			if (applicationMgr.getAppInfoByClassName(appClass) != null) {
				createEventTypeTab(tabFolder, services[i]);
			}
		}
	}

	/**
	 * Stores the service name as the composite's data and the two LabeledPictos on the TabItem
	 * under fixed keys, which is how save finds them again.
	 */
	private TabItem createEventTypeTab(final TabFolder folder, final String eventType) {
		final PictoBase pictobase = PictoBase.getInstance();
		final Picto accept = pictobase.getPicto(model.getPictoAccept(eventType));
		final Picto cancel = pictobase.getPicto(model.getPictoCancel(eventType));
		final TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(lang.getString(eventType));

		final Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(createGridLayout(1, false));
		composite.setData(eventType);

		// The handling app's class name becomes the picto tag given to the picker.
		final String pictoTag = (String)eventTypes.get(eventType);
		LabeledPicto pictoAccept = createPictoOption
				(composite, "events_accept_" + eventType, accept, pictoTag);
		item.setData(KEY_LABELED_PICTO_ACCEPT, pictoAccept);
		final LabeledPicto pictoCancel = createPictoOption
				(composite, "events_cancel_" + eventType, cancel, pictoTag);
		item.setData(KEY_LABELED_PICTO_CANCEL, pictoCancel);

		item.setControl(composite);
		return item;
	}

	private LabeledPicto createPictoOption
			(final Composite parent, final String text, final Picto picto, final String pictoTag) {
		// Each option gets its own Group, and the help text uses the same key as the label with a
		// "help_" prefix.
		final Group group = new Group(parent, SWT.NONE);
		group.setLayout(new FillLayout());
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		group.setLayoutData(gd);
		HelpIconStuff.associateHelpToControl
				(group, lang.getString("help_" + text), true);

		final LabeledPicto labeledPicto = new LabeledPicto(group, SWT.NONE);
		// A click on the icon opens the picto picker and may replace the shown picto.
		labeledPicto.addSelectionListener(new PictoDialogOpener(pictoTag));
		labeledPicto.setPicto(picto);
		labeledPicto.setText(lang.getString(text));
		return labeledPicto;
	}

	private Composite createNotificationsComposite(final TabFolder tabFolder) {
		final Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(createGridLayout(1, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(lang.getString("label_for_all_applications"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		label.setLayoutData(gd);
		int i;
		// One extra slot holds the custom button, at index OPTIONS.length.
		final Button[] radioButtons = new Button[OPTIONS.length + 1];
		for (i = 0; i < OPTIONS.length; ++i) {
			radioButtons[i] = createOptionRadioButton
				(composite,
					lang.getString("events_options_" + OPTIONS[i]),
					lang.getString(HELP_EVENTS_PREFIX + OPTIONS[i]),
					optionListener);
			radioButtons[i].setData(OPTIONS[i]);
		}
		// The custom button leaves the combos untouched; it only shows the per-application list
		// when it becomes selected.
		radioButtons[i] = createOptionRadioButton(composite,
				lang.getString("label_button_custom"), null,
				new SelectionListener() {
					public void widgetSelected(final SelectionEvent e) {
						final Button radioButton = (Button)e.widget;
						if (radioButton != modeSelected) {
							modeSelected.setSelection(false);
							modeSelected = radioButton;
							showApplicationsComposite(radioButton.getSelection());
						}
					}

					public void widgetDefaultSelected(final SelectionEvent e) {
						widgetSelected(e);
					}
				});

		final ScrollPanel scrolled = new ScrollPanel(composite, SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalIndent = 5;
		// Excluded from layout at first, so the list takes no space until
		// showApplicationsComposite includes it.
		gd.exclude = true;
		scrolled.setLayoutData(gd);
		applicationsComposite = new Composite(scrolled, SWT.NONE);
		final GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		applicationsComposite.setLayout(gl);
		scrolled.setContent(applicationsComposite);

		// Each application adds a label and then a combo, so children alternate label, combo; the
		// combo for application i is child 2*i+1, which save and setCommonMode depend on.
		for (i = 0; i < applications.length; ++i) {
			label = new Label(applicationsComposite, SWT.RIGHT);
			label.setText(applications[i].getLocalAppName());
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			label.setLayoutData(gd);
			final LocalizedCombo combo = new LocalizedCombo(applicationsComposite, SWT.DROP_DOWN | SWT.READ_ONLY, lang, OPTIONS);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			combo.setLayoutData(gd);
			combo.select(model.getNotificationMode(applications[i].getAppClass()));
		}

		applicationsComposite.pack();
		// determine whether a common option is selected
		String selected = model.getNotificationMode(applications[0].getAppClass());
		for (i = 1; i < applications.length; ++i) {
			if (!selected.equals(model.getNotificationMode(applications[i].getAppClass()))) {
				selected = null;
				break;
			}
		}
		if (selected != null) {
			for (i = 0; i < OPTIONS.length; ++i) {
				if (OPTIONS[i].equals(selected)) {
					modeSelected = radioButtons[i];
					break;
				}
			}
		} else {
			// Modes differ between applications, so the custom radio is marked and the list stays
			// visible.
			modeSelected = radioButtons[OPTIONS.length];
			showApplicationsComposite(true);
		}
		modeSelected.setSelection(true);
		return composite;
	}

	private Button createOptionRadioButton(final Composite parent, final String text,
		final String helpText, final SelectionListener listener) {

		// Each radio button and a small placeholder composite share a two-column inner composite
		// with no margins or spacing.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.horizontalIndent = 5;
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(gd);
		final Button button = new Button(composite, SWT.RADIO);
		button.setText(text);
		button.addSelectionListener(listener);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The 10 by 10 placeholder on the right carries the help association when helpText is
		// given; for the custom button it stays empty.
		final Composite nullComposite = new Composite(composite, SWT.NULL);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd.verticalIndent = 0;
		gd.horizontalIndent = 0;
		gd.widthHint = 10;
		gd.heightHint = 10;
		gd.minimumWidth = 10;
		gd.minimumHeight = 0;
		nullComposite.setLayoutData(gd);
		if (helpText != null) {
			HelpIconStuff.associateHelpToControl(nullComposite, helpText, true);
		}
		return button;
	}

	/**
	 * Choosing a fixed mode copies it into every combo and hides the list, so a later save writes
	 * that mode for every application.
	 */
	private final SelectionListener optionListener = new  SelectionListener() {
		public void widgetSelected(final SelectionEvent e) {
			final Button radioButton = (Button)e.widget;
			if (radioButton != modeSelected) {
				modeSelected.setSelection(false);
				modeSelected = radioButton;
				// Acts only when the event leaves the button selected.
				if (radioButton.getSelection()) {
					setCommonMode((String)radioButton.getData());
					showApplicationsComposite(false);
				}
			}
		}

		public void widgetDefaultSelected(final SelectionEvent e) {
			widgetSelected(e);
		}
	};

	// class references looked up by name
	static Class telephonyClassRef;
	static Class smsClassRef;
	static Class alarmsClassRef;
	static Class mainMenuClassRef;
	static Class notificationClassRef;

	static {
		// Each lookup reuses a cached Class if set, otherwise loads it by name; only the class
		// name is kept in the EVENT_ constants.
		Class cls = telephonyClassRef;
		if (cls == null) {
			try {
				cls = Class.forName("org.selralio.azahar.services.telephony.TelephonyManager");
			} catch (final ClassNotFoundException cnf) {
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			telephonyClassRef = cls;
		}
		EVENT_CALL = cls.getName();
		cls = smsClassRef;
		if (cls == null) {
			try {
				cls = Class.forName("org.selralio.azahar.services.sms.ISmsService");
			} catch (final ClassNotFoundException cnf) {
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			smsClassRef = cls;
		}
		EVENT_SMS = cls.getName();
		cls = alarmsClassRef;
		if (cls == null) {
			try {
				cls = Class.forName("org.selralio.azahar.services.alarms.IAlarmsService");
			} catch (final ClassNotFoundException cnf) {
				throw new NoClassDefFoundError(cnf.getMessage());
			}
			alarmsClassRef = cls;
		}
		EVENT_ALARM = cls.getName();
	}

	/**
	 * Toggles both the layout exclusion and the visibility of the scroll panel, then repacks the
	 * list and the dialog so the window grows or shrinks with it.
	 */
	private void showApplicationsComposite(final boolean show) {
		final GridData gd = (GridData)applicationsComposite.getParent().getLayoutData();
		gd.exclude = !show;
		applicationsComposite.getParent().setVisible(show);
		applicationsComposite.pack();
		pack();
	}

	private static Map createEventTypes() {
		final Map map = new HashMap();
		map.put(EVENT_CALL, APP_RING);
		map.put(EVENT_SMS, APP_SMS);
		map.put(EVENT_ALARM, APP_ALARMAS);
		return map;
	}

	private void checkModels() {
		if (model == null) {
			throw new IllegalStateException("notification model not set");
		}
		if (applicationMgr == null) {
			throw new IllegalStateException("application manager not set");
		}
	}

	/**
	 * Saves per-application modes first, then pictos; the model is written out once, at the end.
	 */
	private void save() {
		Control[] combos = applicationsComposite.getChildren();
		for (int i = 0; i < applications.length; ++i) {
			// Combo children carry their LocalizedCombo wrapper as data, so the wrapper is
			// recovered here.
			final LocalizedCombo combo = (LocalizedCombo)combos[2 * i + 1].getData();
			model.setNotificationMode(applications[i].getAppClass(), combo.getSelection());
		}
		final TabItem[] tabs = tabFolder.getItems();
		// jump specific notifications tab
		for (int i = 1; i < tabs.length; ++i) {
			final Composite composite = (Composite)tabs[i].getControl();
			final String serviceClass = (String)composite.getData();
			LabeledPicto labelPicto = (LabeledPicto)tabs[i].getData(KEY_LABELED_PICTO_ACCEPT);
			// Only the picto's name is stored in the model.
			model.setPictoAccept(serviceClass, labelPicto.getPicto().getName());
			labelPicto = (LabeledPicto)tabs[i].getData(KEY_LABELED_PICTO_CANCEL);
			model.setPictoCancel(serviceClass, labelPicto.getPicto().getName());
		}
		model.save();
	}

	private void setCommonMode(final String mode) {
		// start at 1 to jump label
		Control[] combos = applicationsComposite.getChildren();
		// Odd child indices are the combos, following the label, combo pairs added per
		// application.
		for (int i = 1; i < combos.length; i += 2) {
			final LocalizedCombo combo = (LocalizedCombo)combos[i].getData();
			combo.select(mode);
		}
	}

	/**
	 * Wraps a Combo so it shows localized labels but reports and accepts the untranslated option
	 * keys, matched by index.
	 */
	private static final class LocalizedCombo {
		private final String[] options;
		private final Combo combo;

		public LocalizedCombo
			(final Composite parent, final int style,
			final LanguageBundle languageBundle, final String[] options) {
			this.options = options;
			this.combo = new Combo(parent, style);
			// The wrapper registers itself as the Combo's data so code holding only the child
			// control can reach it.
			this.combo.setData(this);
			for (int i = 0; i < options.length; ++i) {
				combo.add(languageBundle.getString("events_options_" + options[i]));
			}
		}

		public void setLayoutData(final Object layoutData) {
			combo.setLayoutData(layoutData);
		}

		public String getSelection() {
			final int index = combo.getSelectionIndex();
			// Returns null when nothing is selected, otherwise the key at the selected index.
			return (index >= 0) ? options[index] : null;
		}

		/**
		 * A key not found in options throws IllegalArgumentException instead of leaving the
		 * selection unchanged.
		 */
		public void select(final String item) {
			final int index = indexOf(item);
			if (index < 0) {
				throw new IllegalArgumentException("wrong item: " + item);
			}
			combo.select(index);
		}

		/**
		 * Scans from the last option down; returns -1 when the key is absent.
		 */
		private int indexOf(final String option) {
			int index = options.length - 1;
			while (index >= 0 && !options[index].equals(option)) {
				--index;
			}
			return index;
		}
	}

	/**
	 * Composite showing a label beside a picto-sized icon; clicking the icon is reported to
	 * listeners as a selection of the composite itself.
	 */
	static class LabeledPicto extends Composite {

		private final Icon icon;
		private final Label label = new Label(this, SWT.CENTER);
		private Picto picto;

		public LabeledPicto(final Composite parent, final int style) {
			super(parent, style);
			icon = new Icon(this);
			setLayout(new GridLayout(2, false));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			label.setLayoutData(gd);
			gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			gd.widthHint = SWTUtilities.PICTO_SIZE;
			gd.heightHint = SWTUtilities.PICTO_SIZE;
			icon.setLayoutData(gd);
			icon.addListener(SWT.MouseUp, new Listener() {
				public void handleEvent(final Event event) {
					// Re-fires the icon's mouse-up as a Selection on this composite, so listeners
					// see the LabeledPicto as e.widget.
					notifyListeners(SWT.Selection, new Event());
				}
			});
		}

		public void addSelectionListener(final SelectionListener listener) {
			// TypedListener adapts the untyped Selection event to the SelectionListener interface.
			addListener(SWT.Selection, new TypedListener(listener));
		}

		public void setPicto(final Picto picto) {
			// Reloads colour and image only when the picto actually changes; setting null clears
			// the image and restores the parent background; the icon is redrawn in every case.
			if (picto != null && !picto.equals(this.picto)) {
				icon.setBackgroundColor(picto.getColor());
				icon.setImageData(loadImage(picto.getImage()));
			} else if (picto == null && this.picto != null) {
				icon.setBackground(getBackground());
				icon.setImageData(null);
			}
			this.picto = picto;
			icon.redraw();
		}

		public Picto getPicto() {
			return picto;
		}

		public void setText(final String text) {
			label.setText(text);
			// Re-lays out the composite because the new text can change the label's size.
			layout(true);
		}
	}

	private static SWTImage loadImage(final String filename) {
		// Picto image names are resolved under Utils.DIR_ICONS.
		return SWTUtilities.loadImage(Utils.DIR_ICONS + filename);
	}

	/**
	 * Opens the picto picker for the clicked LabeledPicto, limited by the tag of the app that
	 * handles the event.
	 */
	private class PictoDialogOpener implements SelectionListener {

		private final String pictoTag;

		public PictoDialogOpener(final String pictoTag) {
			this.pictoTag = pictoTag;
		}

		public void widgetDefaultSelected(final SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(final SelectionEvent e) {
			// The cast holds because LabeledPicto fires the Selection event from itself.
			final LabeledPicto labeledPicto = (LabeledPicto)e.widget;
			final Picto picto = labeledPicto.getPicto();
			final DialogFactory factory = tutorView().dialogFactory(lang);
			final PictoDialog2 dialog = factory.createPictoDialog
					(labeledPicto.getShell(), 1, picto, pictoTag);
			dialog.setText(lang.getString("title_select_a_picto"));
			final Picto newPicto = (Picto)dialog.open();
			// A cancelled picker or the same picto leaves the option unchanged.
			if (newPicto != null && !newPicto.equals(picto)) {
				labeledPicto.setPicto(newPicto);
			}
		}
	}
}
