package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.Icon;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.ScrollPanel;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite for edition of a picto list.
 * 
 * <p>
 * This composite shows the selected pictos as icons.<br/>
 * The user may add, edit and remove pictos to change his selection, up to the
 * maximum number given by the parameter condition.
 * </p>
 */
public class PictoListComposite extends ParamComposite {
	/** The maximum number of pictos allowed (from the parameter condition) */
	private final int maxNumberOfPictos;
	
	/** The picto tag used to filter the available pictos */
	private final String appTag;
	
	/** The buttons add, edit and remove */
	private Button addBtn, editBtn, removeBtn;
	
	/** Holds the pictos, one icon for each selected picto */
	private final Composite pictosComposite;

	/** Handles the selection of picto icons */
	private final SelectedPictoController selectedPictoController;
	
	/** The reference to the selected picto */
	private Icon selectedPicto;
	
	/** Number of pictos currently added */
	private int numberOfPictos;

	/** 
	 * Constructs this composite
	 * @param tutorView
	 * @param parent parent
	 * @param param the parameter this ParamComposite will show.
	 * @param lang language bundle
	 * @param appTag the picto tag from which we gets the available pictos.
	 */
	public PictoListComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang, String appTag) {
		super(tutorView, parent, param, lang);
		this.appTag = appTag;
		// A referent that is not a number, including null, makes the list unbounded
		// (Integer.MAX_VALUE).
		this.maxNumberOfPictos = getMaxNumberOfPictos(param);
		// The controller must exist before any icon is added, since addPicto registers it on every
		// icon.
		this.selectedPictoController = new SelectedPictoController(this);

		// this composite
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		// picto
		this.pictosComposite = createPictosComposite(composite);

		// control Buttons
		createButtonsComposite(composite);

		// Runs last, after the pictos panel and the buttons exist, so values and button states can
		// be applied.
		update(param, null);
	}

	@Override
	public void refresh() {
		setValue(param.getValue());
	}

	@Override
	public String getValue() {
		// Picto names are joined with ';' in icon order, e.g. "a;b;c". With no icons the value is
		// "". Every child is expected to carry its Picto as data.
		StringBuffer sb = new StringBuffer();

		Control[] children = pictosComposite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Picto picto = (Picto) children[i].getData();
			sb.append(picto.getName()).append(';');
		}
		// delete the last separator
		if (children.length > 0) sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	@Override
	public void setValue(String value) {
		PictoBase pictoBase = PictoBase.getInstance();
		String[] pictoNames = Strings.split(value, ";");

		// An empty list, too many names or any unknown name clears every icon, and the cleared
		// value is pushed to the model.
		if (!checkValue(pictoNames)) {
			removeAllPictos();
			updateButtonsState();
			controller.updateModel();
			return;
		}

		Control[] children = pictosComposite.getChildren();
		int i;
		// reuse controls
		for (i = 0; i < pictoNames.length && i < children.length; i++) {
			setIconPicto((Icon) children[i], pictoBase.getPicto(pictoNames[i]));
		}
		// more addicions
		for (; i < pictoNames.length; i++) {
			addPicto(pictoBase.getPicto(pictoNames[i]));
		}
		// remove unused controls
		for (; i < children.length; i++) {
			children[i].dispose();
			if (children[i] == selectedPicto) selectedPicto = null;
		}
		// The count is set from the value, whatever addPicto counted along the way.
		numberOfPictos = pictoNames.length;
		// update the buttons
		updateButtonsState();

		updateScroll();
	}

	@Override
	protected boolean checkParameter(Parameter p) {
		if (p.getCondition("PICTOLIST") != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the maximum number of pictos allowed from the input parameter.
	 *
	 * @param param the input parameter to check.
	 * @return the maximum number of pictos allowed.
	 */
	private int getMaxNumberOfPictos(Parameter param) {
		Bound bound = (Bound) param.getCondition("PICTOLIST");
		try {
			return Integer.parseInt(bound.getReferent());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Creates the composite containing the selected pictos images,
	 * inside a scroll panel added to the parent.
	 * 
	 * @param parent parent composite
	 * @return the pictos composite.
	 */
	private Composite createPictosComposite(Composite parent) {
		ScrollPanel scrolled = new ScrollPanel(parent, SWT.H_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// as much as the picto's size plus 5px of margin
		gd.heightHint = 10 + SWTUtilities.PICTO_SIZE;
		scrolled.setLayoutData(gd);

		Composite pictosComposite = new Composite(scrolled, SWT.NONE);
		scrolled.setContent(pictosComposite);

		RowLayout layout = new RowLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginLeft = 5;
		layout.spacing = 5;
		// Without wrapping, icons stay on one row and the horizontal scroll bar handles overflow.
		layout.wrap = false;

		pictosComposite.setLayout(layout);

		return pictosComposite;
	}

	/**
	 * Creates the buttons composite with the add/edit/remove buttons
	 * 
	 * @param parent parent composite
	 * @return the buttons composite.
	 */
	private Composite createButtonsComposite(Composite parent) {
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		buttonsComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		addBtn = new Button(buttonsComposite, SWT.PUSH);
		addBtn.setText(lang.getString("label_button_add"));
		addBtn.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onAddButtonClicked();
			}
		});

		editBtn = new Button(buttonsComposite, SWT.PUSH);
		editBtn.setText(lang.getString("label_button_edit"));
		editBtn.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onEditButtonClicked();
			}
		});

		removeBtn = new Button(buttonsComposite, SWT.PUSH);
		removeBtn.setText(lang.getString("label_button_remove"));
		removeBtn.addSelectionListener(new ButtonSelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onRemoveButtonClicked();
			}
		});

		return buttonsComposite;
	}

	/**
	 * Reacts when the Add button is clicked, adds a new picto to the
	 * pictosComposite and recompute the composite's size.
	 */
	private void onAddButtonClicked() {
		// With no default picto, any picto the user picks is added.
		Picto newPicto = openPictoDialog(null);

		if (newPicto != null) {
			addPicto(newPicto);

			updateButtonsState();

			controller.updateModel();

			updateScroll();
		}
	}

	/**
	 * Reacts when the Edit button is clicked, replaces the selected picto in
	 * the panel.
	 */
	private void onEditButtonClicked() {
		// The edit button is enabled only while an icon is selected.
		Picto newPicto = openPictoDialog((Picto) selectedPicto.getData());

		if (newPicto != null) {
			// The same icon is updated in place, so its position and selection are kept.
			setIconPicto(selectedPicto, newPicto);
			controller.updateModel();
		}
	}

	/**
	 * Reacts when the Remove button is clicked, removes the selected picto from
	 * the panel and recompute the composite's size.
	 */
	private void onRemoveButtonClicked() {
		// The remove button is enabled only with a selection and more than one picto, so removing
		// never leaves the list empty.
		selectedPicto.dispose();
		selectedPicto = null;
		--numberOfPictos;

		controller.updateModel();

		updateButtonsState();
		updateScroll();
	}

	/**
	 * Enables/Disables the buttons according to the status of the panel.
	 */
	private void updateButtonsState() {
		// Add stops at the maximum, edit needs a selection, and remove needs a selection plus at
		// least two pictos.
		addBtn.setEnabled(numberOfPictos < maxNumberOfPictos);
		editBtn.setEnabled(selectedPicto != null);
		removeBtn.setEnabled(numberOfPictos > 1 && selectedPicto != null);
	}

	/**
	 * Adds an icon for the given picto to the panel.
	 *
	 * @param picto the new picto to add.
	 */
	private void addPicto(Picto picto) {
		Icon icon = new Icon(pictosComposite);
		icon.setLayoutData(new RowData(SWTUtilities.PICTO_SIZE, SWTUtilities.PICTO_SIZE));

		setIconPicto(icon, picto);
		icon.addMouseListener(selectedPictoController);
		++numberOfPictos;
	}

	/**
	 * Modify an icon with the given picto
	 *
	 * @param icon the icon to modify.
	 * @param picto the new picto.
	 */
	private void setIconPicto(Icon icon, Picto picto) {
		// picto must not be null. An icon that already holds an equal picto is left untouched and
		// not redrawn.
		if (!picto.equals(icon.getData())) {
			icon.setData(picto);
			icon.setImageData(SWTUtilities.loadImage(Utils.DIR_ICONS + picto.getImage()));
			icon.setBackgroundColor(picto.getColor());
			icon.redraw();
		}
	}

	/**
	 * Opens a PictoDialog and returns the selected picto.
	 *
	 * @param defaultPicto picto to be selected as default, if null there will be no picto selected as default.
	 * @return the picto chosen by the user, or null if none or the default one was chosen.
	 */
	private Picto openPictoDialog(Picto defaultPicto) {
		DialogFactory factory = getTutorView().dialogFactory(lang);
		PictoDialog2 dialog = factory.createPictoDialog(composite.getShell(), 1, defaultPicto, appTag);
		dialog.setDefaultSelection(defaultPicto);
		dialog.setPictoTag(appTag);
		Picto result = (Picto) dialog.open();
		// Choosing the default picto counts as no change, so callers see null and skip the update.
		if (result != null && result.equals(defaultPicto)) {
			result = null;
		}
		return result;
	}

	/**
	 * Disposes all child controls (pictos) of the pictos composite
	 */
	private void removeAllPictos() {
		Control[] children = pictosComposite.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		// The selected icon was one of the disposed children, so the selection is dropped too.
		numberOfPictos = 0;
		selectedPicto = null;
		updateScroll();
	}

	/**
	 * Checks if the value for this parameter is valid.<br/>
	 * This parameter can have 1 to maxNumberOfPictos values, and the picto names must 
	 * be in use in the picto base
	 * @param value the value to check.
	 * @return true if it is a valid value for this parameter and false if not.
	 */
	private boolean checkValue(String[] value) {
		PictoBase pictoBase = PictoBase.getInstance();
		// A valid value has 1 to maxNumberOfPictos names, and every name must be used in the picto
		// base.
		boolean result = value.length > 0 && value.length <= maxNumberOfPictos;

		for (int i = 0; result && i < value.length; i++) {
			if (!pictoBase.isNameUsed(value[i])) result = false;
		}
		return result;
	}

	/**
	 * Force the scroll to update its size.
	 */
	private void updateScroll() {
		// The pictos composite is always created as the content of a ScrollPanel, which makes this
		// cast hold.
		ScrollPanel scrolled = (ScrollPanel) pictosComposite.getParent();
		scrolled.updateContentSize();
	}

	/**
	 * Mouse listener that toggles the selection of the clicked picto icon
	 */
	private static class SelectedPictoController extends MouseAdapter {
		final PictoListComposite owner;

		private SelectedPictoController(PictoListComposite composite) {
			this.owner = composite;
		}
		@Override
		public void mouseUp(MouseEvent e) {
			// Only clicks on icons change the selection.
			if (e.widget instanceof Icon) {
				Icon icon = (Icon) e.widget;

				if (owner.selectedPicto != null) {
					owner.selectedPicto.setSelection(false);
					owner.selectedPicto.redraw();
				}
				// Clicking the selected icon again deselects it, and clicking another icon moves
				// the selection there.
				if (icon == owner.selectedPicto) {
					owner.selectedPicto = null;
				} else {
					owner.selectedPicto = icon;
					owner.selectedPicto.setSelection(true);
					owner.selectedPicto.redraw();
				}
				owner.updateButtonsState();
			}
		}
	}
}
